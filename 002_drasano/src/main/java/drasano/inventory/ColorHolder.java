/*
 * Builds and handles a clan-wide armor color menu. generateInventory fills the inventory from the
 * MenuColor config: decor, a back item, an on/off toggle, a custom-colors entry, and one dyed
 * leather chestplate per configured color, with the clan's current color marked. onInventoryClick
 * cancels the click and then dispatches by slot. The slot can open the per-member menu, go back to
 * the main menu, toggle the clan's armor color flag and message online members, or set the clan
 * color. Each branch looks up the clicker's clan in an asynchronous task and hands opening or
 * closing back to the main thread with runTask. After a state change, the same inventory is
 * regenerated in place so the open view shows the new state.
 */
package drasano.inventory;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.api.GlowManager;
import drasano.api.User;
import drasano.configuration.MenuColor;
import drasano.configuration.Messages;
import drasano.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class ColorHolder implements InventoryHolder {

    /**
     * NBT key under which each color chestplate stores its color as a decimal RGB string. The
     * click handler reads it back to get the chosen color.
     */
    public final static String COLOR_ITEM_TAG = "clans_color_item";

    private final Inventory inventory;

    /**
     * Creates the inventory with this object as holder, so getHolder on that inventory returns it,
     * then fills it for the named clan.
     */
    public ColorHolder(String clan_name) {
        this.inventory = Bukkit.createInventory(this, MenuColor.getSize(), MenuColor.getName());

        this.generateInventory(clan_name);
    }

    /**
     * Writes each configured item into the existing inventory without clearing it first. Writes go
     * in the order decor, back, toggle, custom colors, color items, so a later item wins where
     * configured slots overlap.
     */
    public void generateInventory(String clan_name) {
        Clan clan = ClanManager.getClan(clan_name);

        for (Map.Entry<Integer, ItemStack> entry : MenuColor.getDecor().entrySet()) {
            // Cloned so the inventory never holds the configured template instance itself.
            this.inventory.setItem(entry.getKey(), entry.getValue().clone());
        }

        this.inventory.setItem(MenuColor.getBackItemSlot(), MenuColor.getBackItem().clone());

        if (MenuColor.getEnableItem() != null) {
            // The label and dye show the current state. Enabled gives the red-coded label with
            // lime dye; disabled gives the green-coded label with red dye. The label replaces
            // {enable} in the configured name.
            String enable = clan.isArmor_color_enable() ? "§cВыключить" : "§2Включить";
            Material material = clan.isArmor_color_enable() ? Material.LIME_DYE : Material.RED_DYE;

            ItemStack item = new ItemStack(material, MenuColor.getEnableItem().getAmount());
            ItemMeta meta = item.getItemMeta();

            if (clan.isArmor_color_enable()) {
                // An enchantment hidden by HIDE_ENCHANTS only adds the glint, which marks the
                // enabled state.
                meta.addEnchant(Enchantment.ARROW_DAMAGE, 1, true);
            }

            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_POTION_EFFECTS, ItemFlag.HIDE_DYE, ItemFlag.HIDE_ENCHANTS);
            meta.setDisplayName(MenuColor.getEnableItem().getName().replace("{enable}", enable));
            meta.setLore(new ArrayList<>(MenuColor.getEnableItem().getLore()));
            item.setItemMeta(meta);
            this.inventory.setItem(MenuColor.getEnableItem().getSlot(), item);
        }

        if (MenuColor.getCustomColors() != null) {
            ItemStack item = new ItemStack(MenuColor.getCustomColors().getMaterial());
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(MenuColor.getCustomColors().getName());
            meta.setLore(new ArrayList<>(MenuColor.getCustomColors().getLore()));
            item.setItemMeta(meta);
            this.inventory.setItem(MenuColor.getCustomColors().getSlot(), item);
        }

        for (Map.Entry<Integer, Color> entry : MenuColor.getItems().entrySet()) {
            // asRGB packs the color into one int; for example, red 255, green 0, blue 0 gives
            // 16711680, which is stored as that decimal string.
            String str_color = String.valueOf(entry.getValue().asRGB());

            ItemStack item = new ItemStack(Material.LEATHER_CHESTPLATE);
            LeatherArmorMeta meta = (LeatherArmorMeta) item.getItemMeta();

            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_POTION_EFFECTS, ItemFlag.HIDE_DYE, ItemFlag.HIDE_ENCHANTS);
            meta.setColor(entry.getValue());

            // The chestplate whose color equals the clan's current armor color gets the select
            // name, lore and glint; every other one gets the unselect name and lore.
            if (!clan.getArmor_color().equals(entry.getValue())) {
                meta.setDisplayName(MenuColor.getUnselectItem().getName());
                meta.setLore(new ArrayList<>(MenuColor.getUnselectItem().getLore()));
            } else {
                meta.addEnchant(Enchantment.ARROW_DAMAGE, 1, true);
                meta.setDisplayName(MenuColor.getSelectItem().getName());
                meta.setLore(new ArrayList<>(MenuColor.getSelectItem().getLore()));
            }

            item.setItemMeta(meta);
            Utils.addItemNBT(item, COLOR_ITEM_TAG, str_color);
            this.inventory.setItem(entry.getKey(), item);
        }
    }

    @Override
    public Inventory getInventory() {
        return this.inventory;
    }

    /**
     * Checks run in order, so if configured slots overlap, custom colors beats back, which beats
     * enable, which beats the color items.
     */
    public void onInventoryClick(InventoryClickEvent event) {
        int slot = event.getSlot();
        // Cancelled before the inventory check, so clicks in the player's own inventory below this
        // menu are cancelled too.
        event.setCancelled(true);
        Player player = (Player) event.getWhoClicked();

        if (event.getClickedInventory() == null || event.getClickedInventory() != this.inventory) {
            return;
        }

        if (slot == MenuColor.getCustomColors().getSlot()) {
            // The clan is looked up from the clicking player, not from the name the menu was built
            // for. The next menu is built off the main thread and only opened or closed on it via
            // runTask.
            Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
                Clan clan = ClanManager.getClanPlayer(player);

                if (clan == null) {
                    Bukkit.getScheduler().runTask(Clans.getInstance(), () -> {
                        player.closeInventory();
                    });
                } else {
                    Inventory inv = (new ColorMembersHolder(clan.getClan_name())).getInventory();
                    Bukkit.getScheduler().runTask(Clans.getInstance(), () -> {
                        player.openInventory(inv);
                    });
                }
            });
        } else if (slot == MenuColor.getBackItemSlot()) {
            Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
                Clan clan = ClanManager.getClanPlayer(player);

                if (clan == null) {
                    Bukkit.getScheduler().runTask(Clans.getInstance(), () -> {
                        player.closeInventory();
                    });
                } else {
                    Inventory inv = (new MainHolder(clan.getClan_name())).getInventory();
                    Bukkit.getScheduler().runTask(Clans.getInstance(), () -> {
                        player.openInventory(inv);
                    });
                }
            });
        } else if (slot == MenuColor.getEnableItem().getSlot()) {
            Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
                Clan clan = ClanManager.getClanPlayer(player);

                if (clan == null) {
                    Bukkit.getScheduler().runTask(Clans.getInstance(), () -> {
                        player.closeInventory();
                    });
                } else {
                    // Holds the state before the toggle, and both the messages and the glow update
                    // depend on it. For example, if the flag is true, the disable messages are
                    // sent, the flag is set to false, and sendArmors gets false.
                    boolean enable = clan.isArmor_color_enable();

                    if (clan.isArmor_color_enable()) {
                        for (User user : clan.getMembers().values()) {
                            Player target = Bukkit.getPlayer(user.getPlayer_name());

                            // Only members whose name matches an online player receive the
                            // messages.
                            if (target != null && target.isOnline()) {
                                for (String msg : Messages.clan_glow_disable) {
                                    target.sendMessage(msg);
                                }
                            }
                        }
                    } else {
                        for (User user : clan.getMembers().values()) {
                            Player target = Bukkit.getPlayer(user.getPlayer_name());

                            if (target != null && target.isOnline()) {
                                for (String msg : Messages.clan_glow_enable) {
                                    target.sendMessage(msg);
                                }
                            }
                        }
                    }

                    clan.setArmor_color_enable(!clan.isArmor_color_enable(), true);

                    if (enable) {
                        GlowManager.sendArmors(clan, false);
                    } else {
                        GlowManager.sendArmors(clan, true);
                    }

                    // Rebuilds the same inventory in place so a viewer sees the new toggle state.
                    this.generateInventory(clan.getClan_name());
                }
            });
        } else if (MenuColor.getItems().containsKey(slot)) {
            Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
                // The color comes from the NBT tag on the item now in the clicked slot; for
                // example, "16711680" parses back to red 255, green 0, blue 0.
                Color color = Color.fromRGB(Integer.parseInt(Utils.getItemNBTValue(this.inventory.getItem(slot), COLOR_ITEM_TAG)));
                Clan clan = ClanManager.getClanPlayer(player);

                if (clan == null) {
                    Bukkit.getScheduler().runTask(Clans.getInstance(), () -> {
                        player.closeInventory();
                    });
                } else {
                    clan.setArmor_color(color, true);
                    this.generateInventory(clan.getClan_name());
                }
            });
        }
    }
}
