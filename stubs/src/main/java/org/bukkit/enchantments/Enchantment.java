// Stand-in for the Bukkit API (org.bukkit.enchantments.Enchantment): enchantments by their Bukkit name and key.
package org.bukkit.enchantments;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class Enchantment {
    private static final Map<String, Enchantment> BY_KEY = new LinkedHashMap<>();

    public static final Enchantment ARROW_DAMAGE = new Enchantment("ARROW_DAMAGE", "minecraft:power");
    public static final Enchantment DURABILITY = new Enchantment("DURABILITY", "minecraft:unbreaking");
    public static final Enchantment DAMAGE_ALL = new Enchantment("DAMAGE_ALL", "minecraft:sharpness");

    private final String name;
    private final String key;

    private Enchantment(String name, String key) {
        this.name = name;
        this.key = key;
        BY_KEY.put(key, this);
    }

    public String getName() {
        return name;
    }

    /** The namespaced id, as item stacks save it. */
    public NamespacedKey getKey() {
        return NamespacedKey.fromString(key);
    }

    /**
     * A null key throws here, where Bukkit gives null; only the three constants above can be
     * found.
     */
    public static Enchantment getByKey(NamespacedKey key) {
        return BY_KEY.get(key.toString());
    }

    @Override
    public String toString() {
        return "Enchantment[" + key + ", " + name + "]";
    }
}
