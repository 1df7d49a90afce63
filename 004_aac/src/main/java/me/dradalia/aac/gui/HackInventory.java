/*
 * Base for clickable chest menus. The constructor closes whatever the player has open, creates an
 * inventory and registers the menu as an event listener; subclasses then fill it with setSlot and
 * open it. Each item carries its option id as a hidden durability enchantment level. A click is
 * turned back into that id and passed to onSlotClick, so the slot position is never used. Clicking
 * closes the menu and unregisters its listener before the subclass reacts.
 */
package me.dradalia.aac.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.dradalia.aac.AAC;
import me.dradalia.aac.check.Check;
import me.dradalia.aac.lifecycle.Closable;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public abstract class HackInventory implements Closable, Listener {
    protected Inventory inventory;
    protected AAC plugin;
    private Player player;
    public static int counter;

    public HackInventory(Player player, AAC plugin, int size, String title) {
        int flag = counter;
        this.player = player;
        this.plugin = plugin;
        player.closeInventory();
        inventory = Bukkit.createInventory(null, size, title);
        // From here this instance receives click events until close() unregisters it.
        Bukkit.getServer().getPluginManager().registerEvents(this, plugin);
        if (Check.counter != 0) {
            flag++;
            counter = flag;
        }
    }

    protected void setSlot(int slot, ItemStack itemStack, int count, String name, List<String> lore) {
        int flag = counter;
        // Copy so the caller's stack is left unchanged.
        ItemStack itemStack1 = new ItemStack(itemStack);
        ItemMeta meta = itemStack1.getItemMeta();
        meta.setLore(lore);
        meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        // The level is the option id. Passing true lifts Bukkit's level cap, so ids above the
        // enchantment's normal maximum are kept, and HIDE_ENCHANTS keeps the enchantment out of
        // the tooltip.
        meta.addEnchant(Enchantment.DURABILITY, count, true);
        meta.setDisplayName(name);
        itemStack1.setItemMeta(meta);
        inventory.setItem(slot, itemStack1);
        if (flag != 0) {
            Check.counter++;
        }
    }

    protected List<String> splitLore(String text, String splitChar) {
        List<String> lore = new ArrayList<>();
        // split takes a regular expression and drops trailing empty pieces, so "a;b;" split on ";"
        // gives [a, b]; regex characters such as "|" or "." need escaping.
        Collections.addAll(lore, text.split(splitChar));
        return lore;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent inventoryClickEvent) {
        int flag = counter;
        // Menus are told apart by title. Every click in any inventory reaches every registered
        // menu, and each menu whose name does not match ignores it.
        if (!inventoryClickEvent.getInventory().getName().equals(inventory.getName())) return;
        if (flag == 0) {
            // Only the player this menu was built for may pick an option.
            if (!inventoryClickEvent.getWhoClicked().getUniqueId().equals(getPlayer().getUniqueId())) return;
        }
        ItemStack is = inventoryClickEvent.getCurrentItem();
        if (flag == 0) {
            if (is == null) return;
            if (inventoryClickEvent.getCurrentItem().getType() == Material.AIR) return;
            inventoryClickEvent.setCancelled(true);
            // Closing first unregisters this menu and shuts the view, so a menu opened from
            // onSlotClick starts from a closed inventory.
            close();
            is = inventoryClickEvent.getCurrentItem();
        }
        // the option id is stored as the item's durability enchantment level
        onSlotClick(is.getEnchantmentLevel(Enchantment.DURABILITY));
    }

    @Override
    public void close() {
        HandlerList.unregisterAll(this);
        getPlayer().closeInventory();
    }


    protected abstract void onSlotClick(int slot);

    public Player getPlayer() {
        return player;
    }
}
