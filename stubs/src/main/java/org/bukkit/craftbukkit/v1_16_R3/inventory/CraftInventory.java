// Stand-in for the server's inventory: a title, numbered slots and a holder; stacks of one kind pile up to 64.
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import java.util.HashMap;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class CraftInventory implements Inventory {
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] items;

    public CraftInventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        ItemStack item = items[index];
        return item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() ? null : item;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) {
            contents[i] = getItem(i);
        }
        return contents;
    }

    /** The slots addItem fills, in order. */
    protected int[] storageSlots() {
        int[] slots = new int[items.length];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = i;
        }
        return slots;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            ItemStack item = add[i].clone();
            int rest = item.getAmount();
            for (int slot : storageSlots()) {
                ItemStack here = getItem(slot);
                if (rest > 0 && here != null && here.isSimilar(item) && here.getAmount() < 64) {
                    // Every material stacks to 64 here. CraftBukkit uses the material's own
                    // maximum stack size, such as 16 for snowballs or 1 for a sword.
                    int moved = Math.min(rest, 64 - here.getAmount());
                    here.setAmount(here.getAmount() + moved);
                    rest -= moved;
                }
            }
            for (int slot : storageSlots()) {
                if (rest > 0 && getItem(slot) == null) {
                    ItemStack put = item.clone();
                    put.setAmount(Math.min(rest, 64));
                    setItem(slot, put);
                    rest -= put.getAmount();
                }
            }
            if (rest > 0) {
                item.setAmount(rest);
                left.put(i, item);
            }
        }
        return left;
    }

    @Override
    public boolean contains(Material material, int amount) {
        if (amount <= 0) {
            return true;
        }
        int found = 0;
        for (ItemStack item : getContents()) {
            if (item != null && item.getType() == material) {
                found += item.getAmount();
            }
        }
        return found >= amount;
    }

    @Override
    public void clear() {
        java.util.Arrays.fill(items, null);
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }

    /** One line per filled slot: slot, kind, amount, name and lore. */
    public String describe() {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = getItem(i);
            if (item != null) {
                out.append(System.lineSeparator()).append("  ").append(i).append(": ").append(item.getType())
                        .append(" x").append(item.getAmount());
                if (item.hasItemMeta()) {
                    var meta = item.getItemMeta();
                    if (meta.hasDisplayName()) {
                        out.append(" '").append(meta.getDisplayName()).append('\'');
                    }
                    if (meta.hasLore()) {
                        out.append(" ").append(meta.getLore());
                    }
                }
            }
        }
        return out.toString();
    }
}
