// Stand-in for the Bukkit API (org.bukkit.Material): the 1.16 item and block kinds the plug-ins and their configs name.
package org.bukkit;

public enum Material {
    AIR,
    CAVE_AIR,
    VOID_AIR,
    STONE,
    COBBLESTONE,
    DIRT,
    GRASS_BLOCK,
    SAND,
    OAK_LOG,
    OAK_PLANKS,
    COAL_ORE,
    IRON_ORE,
    GOLD_ORE,
    DIAMOND_ORE,
    EMERALD_ORE,
    OBSIDIAN,
    CHEST,
    COAL,
    IRON_INGOT,
    GOLD_INGOT,
    DIAMOND,
    EMERALD,
    GOLD_BLOCK,
    DIAMOND_BLOCK,
    EMERALD_BLOCK,
    NETHER_STAR,
    EXPERIENCE_BOTTLE,
    PAPER,
    BOOK,
    ENCHANTED_BOOK,
    WRITABLE_BOOK,
    ARROW,
    BARRIER,
    LEATHER,
    LEATHER_HELMET,
    LEATHER_CHESTPLATE,
    LEATHER_LEGGINGS,
    LEATHER_BOOTS,
    DIAMOND_HELMET,
    DIAMOND_CHESTPLATE,
    DIAMOND_LEGGINGS,
    DIAMOND_BOOTS,
    PLAYER_HEAD,
    WITHER_SKELETON_SKULL,
    LIME_DYE,
    RED_DYE,
    GRAY_DYE,
    BLACK_STAINED_GLASS_PANE,
    GRAY_STAINED_GLASS_PANE,
    WHITE_WOOL,
    ORANGE_WOOL,
    MAGENTA_WOOL,
    LIGHT_BLUE_WOOL,
    YELLOW_WOOL,
    LIME_WOOL,
    PINK_WOOL,
    GRAY_WOOL,
    LIGHT_GRAY_WOOL,
    CYAN_WOOL,
    PURPLE_WOOL,
    BLUE_WOOL,
    BROWN_WOOL,
    GREEN_WOOL,
    RED_WOOL,
    BLACK_WOOL;

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    /** The material of that name, or null. */
    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    /** The namespaced id, as item stacks are saved: minecraft:stone. */
    public NamespacedKey getKey() {
        return NamespacedKey.fromString("minecraft:" + name().toLowerCase());
    }
}
