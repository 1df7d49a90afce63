/*
 * Holds one java.lang.reflect.Field behind the empty FieldAccessor interface.
 */
package me.dradalia.aac.bootstrap;

import java.lang.reflect.Field;

final class ReflectedField implements FieldAccessor {
    final Field field;

    ReflectedField(Field field) {
        this.field = field;
    }
}
