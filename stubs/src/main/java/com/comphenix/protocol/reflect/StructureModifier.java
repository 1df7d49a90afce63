// Stand-in for ProtocolLib (com.comphenix.protocol.reflect.StructureModifier): the fields of one Java type of a
// packet object, by index in declaration order (superclass fields last).
package com.comphenix.protocol.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class StructureModifier<T> {
    private final Object target;
    private final List<Field> fields = new ArrayList<>();

    public StructureModifier(Object target, Class<?> fieldType) {
        this.target = target;
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && fieldType.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
    }

    public int size() {
        return fields.size();
    }

    @SuppressWarnings("unchecked")
    public T read(int index) {
        try {
            // An index at or past size() throws IndexOutOfBoundsException here, where ProtocolLib
            // throws its FieldAccessException.
            return (T) fields.get(index).get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public StructureModifier<T> write(int index, T value) {
        try {
            fields.get(index).set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }
}
