/*
 * Builds the armor color menu for a single clan member and applies that member's choices. The
 * constructor keeps only the member's name and fills the inventory once. Each data-changing click
 * re-reads the clicker's clan and finds the member there by that name, so changes act on the User
 * held in the clan's member map. generateInventory lays out decor, back, a toggle for the member's
 * own flag, a reset item dyed in the clan color, the member's book, and one chestplate per
 * configured color with the member's current color marked. Handlers run in asynchronous tasks and
 * rebuild this inventory in place after a change; back reopens ColorMembersHolder.
 */
package drasano.inventory;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.api.GlowManager;
import drasano.api.User;
import drasano.configuration.MenuColorSelf;
import drasano.utils.Utils;

import java.util.ArrayList;
import java.util.List;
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

public class ColorSelfHolder implements InventoryHolder {

    /**
     * Same key string as in ColorHolder; the value is the decimal RGB int of the chestplate's
     * color.
     */
    public final static String COLOR_ITEM_TAG = "clans_color_item";

    private final Inventory inventory;
    private final String player_name; // Участник, которого показывает меню

    /**
     * Only the name is kept; the clan and user passed here serve just the first fill.
     */
    public ColorSelfHolder(Clan clan, User user) {
        this.player_name = user.getPlayer_name();
        this.inventory = Bukkit.createInventory(this, MenuColorSelf.getSize(),
                MenuColorSelf.getName().replace("{player_name}", user.getPlayer_name()));

        this.generateInventory(clan, user);
    }

    public void generateInventory(Clan clan, User user) {
        // Slots are overwritten, never cleared, in the order decor, back, toggle, reset, player
        // book, colors, so a later item wins where configured slots overlap.
        for (Map.Entry<Integer, ItemStack> entry : MenuColorSelf.getDecor().entrySet()) {
            this.inventory.setItem(entry.getKey(), entry.getValue().clone());
        }

        this.inventory.setItem(MenuColorSelf.getBackItemSlot(), MenuColorSelf.getBackItem().clone());

        if (MenuColorSelf.getEnableItem() != null) {
            // Same labeling as the clan toggle but driven by the member's own flag. Enabled shows
            // the red-coded label, lime dye and glint; disabled shows the green-coded label and
            // red dye.
            String enable = user.isArmor_color_enable() ? "§cВыключить" : "§2Включить";
            Material material = user.isArmor_color_enable() ? Material.LIME_DYE : Material.RED_DYE;

            ItemStack item = new ItemStack(material, MenuColorSelf.getEnableItem().getAmount());
            ItemMeta meta = item.getItemMeta();

            if (user.isArmor_color_enable()) {
                meta.addEnchant(Enchantment.ARROW_DAMAGE, 1, true);
            }

            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_POTION_EFFECTS, ItemFlag.HIDE_DYE, ItemFlag.HIDE_ENCHANTS);
            meta.setDisplayName(MenuColorSelf.getEnableItem().getName().replace("{enable}", enable));
            meta.setLore(new ArrayList<>(MenuColorSelf.getEnableItem().getLore()));
            item.setItemMeta(meta);
            this.inventory.setItem(MenuColorSelf.getEnableItem().getSlot(), item);
        }

        if (MenuColorSelf.getRestartItem() != null) {
            ItemStack item = new ItemStack(Material.LEATHER_CHESTPLATE);
            LeatherArmorMeta meta = (LeatherArmorMeta) item.getItemMeta();

            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_POTION_EFFECTS, ItemFlag.HIDE_DYE, ItemFlag.HIDE_ENCHANTS);
            // Dyed with the clan's current color, which is the color a reset click gives the
            // member.
            meta.setColor(clan.getArmor_color());
            meta.setDisplayName(MenuColorSelf.getRestartItem().getName());
            meta.setLore(new ArrayList<>(MenuColorSelf.getRestartItem().getLore()));
            item.setItemMeta(meta);
            this.inventory.setItem(MenuColorSelf.getRestartItem().getSlot(), item);
        }

        if (MenuColorSelf.getPlayerItem() != null) {
            // Uses the configured amount, unlike the color chestplates, which are single items.
            ItemStack item = new ItemStack(Material.BOOK, MenuColorSelf.getPlayerItem().getAmount());
            ItemMeta meta = item.getItemMeta();

            meta.setDisplayName(MenuColorSelf.getPlayerItem().getName().replace("{player_name}",
                    user.getPlayer_name()).replace("{prefix}",
                    user.getPrefix()));

            List<String> lore = new ArrayList<>(MenuColorSelf.getPlayerItem().getLore());
            meta.setLore(lore);
            item.setItemMeta(meta);

            this.inventory.setItem(MenuColorSelf.getPlayerItem().getSlot(), item);
        }

        for (Map.Entry<Integer, Color> entry : MenuColorSelf.getItems().entrySet()) {
            String str_color = String.valueOf(entry.getValue().asRGB());

            ItemStack item = new ItemStack(Material.LEATHER_CHESTPLATE);
            LeatherArmorMeta meta = (LeatherArmorMeta) item.getItemMeta();

            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_POTION_EFFECTS, ItemFlag.HIDE_DYE, ItemFlag.HIDE_ENCHANTS);
            meta.setColor(entry.getValue());

            // Selection compares against the member's color, not the clan's, so the marked
            // chestplate can differ from the one in ColorHolder.
            if (!user.getArmor_color().equals(entry.getValue())) {
                meta.setDisplayName(MenuColorSelf.getUnselectItem().getName());
                meta.setLore(new ArrayList<>(MenuColorSelf.getUnselectItem().getLore()));
            } else {
                meta.addEnchant(Enchantment.ARROW_DAMAGE, 1, true);
                meta.setDisplayName(MenuColorSelf.getSelectItem().getName());
                meta.setLore(new ArrayList<>(MenuColorSelf.getSelectItem().getLore()));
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
     * Cancels the click first, then dispatches by slot in order: back, reset, toggle, colors.
     * Where configured slots overlap, the earlier check wins.
     */
    public void onInventoryClick(InventoryClickEvent event) {
        int slot = event.getSlot();
        event.setCancelled(true);
        Player player = (Player) event.getWhoClicked();

        if (event.getClickedInventory() == null || event.getClickedInventory() != this.inventory) {
            return;
        }

        if (slot == MenuColorSelf.getBackItemSlot()) {
            Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
                // The clan is the clicker's; the member shown here is looked up in it by name only
                // in the branches that change data.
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
        } else if (slot == MenuColorSelf.getRestartItem().getSlot()) {
            Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
                Clan clan = ClanManager.getClanPlayer(player);

                if (clan == null) {
                    Bukkit.getScheduler().runTask(Clans.getInstance(), () -> {
                        player.closeInventory();
                    });
                } else {
                    // The user changed here is the member this menu shows, lowercased to match
                    // member keys. If no member matches, nothing changes.
                    User user = clan.getMembers().get(this.player_name.toLowerCase());

                    if (user != null) {
                        // Reset the personal color back to the clan color
                        user.setArmor_color(clan.getArmor_color(), true);

                        this.generateInventory(clan, user);
                    }
                }
            });
        } else if (slot == MenuColorSelf.getEnableItem().getSlot()) {
            Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
                Clan clan = ClanManager.getClanPlayer(player);

                if (clan == null) {
                    Bukkit.getScheduler().runTask(Clans.getInstance(), () -> {
                        player.closeInventory();
                    });
                } else {
                    User user = clan.getMembers().get(this.player_name.toLowerCase());

                    if (user != null) {
                        // The old state is read first. The flag becomes its negation and
                        // sendArmors receives that new value; for example, true becomes false and
                        // sendArmors gets false. Unlike the clan toggle, no chat messages are
                        // sent.
                        boolean enable = user.isArmor_color_enable();
                        user.setArmor_color_enable(!enable, true);
                        GlowManager.sendArmors(clan, !enable);

                        this.generateInventory(clan, user);
                    }
                }
            });
        } else if (MenuColorSelf.getItems().containsKey(slot)) {
            Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
                // Parsed from the tag that generateInventory wrote on the clicked slot's current
                // item; for example, blue 255 alone gives "255".
                Color color = Color.fromRGB(Integer.parseInt(Utils.getItemNBTValue(this.inventory.getItem(slot), COLOR_ITEM_TAG)));
                Clan clan = ClanManager.getClanPlayer(player);

                if (clan == null) {
                    Bukkit.getScheduler().runTask(Clans.getInstance(), () -> {
                        player.closeInventory();
                    });
                } else {
                    User user = clan.getMembers().get(this.player_name.toLowerCase());

                    // The member gets the color, then the menu is rebuilt so the glint moves to
                    // the chosen chestplate.
                    if (user != null) {
                        user.setArmor_color(color, true);
                        this.generateInventory(clan, user);
                    }
                }
            });
        }
    }
}
