// Stand-in for the Bukkit API (org.bukkit.inventory.PlayerInventory): 0-8 hotbar, 9-35 storage, 36-39 boots to
// helmet, 40 off hand.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    ItemStack getHelmet();

    ItemStack getChestplate();

    ItemStack getLeggings();

    ItemStack getBoots();
}
