// Stand-in for the server's persistent data container: values by key text (namespace:key), copied with items.
package org.bukkit.craftbukkit.v1_16_R3.persistence;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataAdapterContext;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class CraftPersistentDataContainer implements PersistentDataContainer, PersistentDataAdapterContext {
    /**
     * Values are held as plain Java objects of the type's primitive kind, where CraftBukkit
     * converts them to NBT tags.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    @Override
    public <T, Z> void set(NamespacedKey key, PersistentDataType<T, Z> type, Z value) {
        values.put(key.toString(), type.toPrimitive(value, this));
    }

    @Override
    public <T, Z> boolean has(NamespacedKey key, PersistentDataType<T, Z> type) {
        return type.getPrimitiveType().isInstance(values.get(key.toString()));
    }

    @Override
    public <T, Z> Z get(NamespacedKey key, PersistentDataType<T, Z> type) {
        Object value = values.get(key.toString());
        // A value stored under another primitive type gives null here. CraftBukkit throws
        // IllegalArgumentException for the mismatch.
        return type.getPrimitiveType().isInstance(value) ? type.fromPrimitive(type.getPrimitiveType().cast(value), this) : null;
    }

    @Override
    public void remove(NamespacedKey key) {
        values.remove(key.toString());
    }

    @Override
    public Set<NamespacedKey> getKeys() {
        Set<NamespacedKey> keys = new LinkedHashSet<>();
        values.keySet().forEach(key -> keys.add(NamespacedKey.fromString(key)));
        return keys;
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public PersistentDataContainer newPersistentDataContainer() {
        return new CraftPersistentDataContainer();
    }

    /** The raw values by key text, as saved in an item's tag (PublicBukkitValues). */
    public Map<String, Object> getRaw() {
        return values;
    }

    public CraftPersistentDataContainer copy() {
        CraftPersistentDataContainer copy = new CraftPersistentDataContainer();
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftPersistentDataContainer && ((CraftPersistentDataContainer) o).values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
