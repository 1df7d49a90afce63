// Stand-in for the server's item factory: leather armour gets a leather armour meta, every other item a plain one.
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.inventory.meta.ItemMeta;

public final class CraftItemFactory implements ItemFactory {
    private static final CraftItemFactory INSTANCE = new CraftItemFactory();

    private CraftItemFactory() {
    }

    public static CraftItemFactory instance() {
        return INSTANCE;
    }

    @Override
    public ItemMeta getItemMeta(Material material) {
        if (material.isAir()) {
            return null;
        }
        return material.name().startsWith("LEATHER_") && material != Material.LEATHER ? new CraftMetaLeatherArmor()
                : new CraftMetaItem();
    }
}
