// Stand-in for the Bukkit API (org.bukkit.inventory.Inventory): numbered slots of item stacks and their holder.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

public interface Inventory {
    int getSize();

    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    ItemStack[] getContents();

    /** Puts the items into free or matching slots; what did not fit comes back by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /** Whether the slots hold at least amount items of the kind in all. */
    boolean contains(Material material, int amount);

    void clear();

    InventoryHolder getHolder();
}
