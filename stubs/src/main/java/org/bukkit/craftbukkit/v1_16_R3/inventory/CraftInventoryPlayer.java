// Stand-in for the server's player inventory: 41 slots (hotbar, storage, armour from boots to helmet, off hand).
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class CraftInventoryPlayer extends CraftInventory implements PlayerInventory {
    public CraftInventoryPlayer(HumanEntity player) {
        super((InventoryHolder) player, 41, "Inventory");
    }

    @Override
    protected int[] storageSlots() {
        int[] slots = new int[36];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = i;
        }
        return slots;
    }

    @Override
    public ItemStack getBoots() {
        return getItem(36);
    }

    @Override
    public ItemStack getLeggings() {
        return getItem(37);
    }

    @Override
    public ItemStack getChestplate() {
        return getItem(38);
    }

    @Override
    public ItemStack getHelmet() {
        return getItem(39);
    }
}
