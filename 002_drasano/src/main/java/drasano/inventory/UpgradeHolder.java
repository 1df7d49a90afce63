/*
 * Builds one clan's upgrade menu and handles clicks in it. The menu holds configured decor, a
 * seller button, a back button and one item per level other than the lowest: reached levels use
 * the hasLevel template, and unreached ones use the noHasLevel template and carry a tag with the
 * level's exp threshold. Each click is cancelled and can lead to a new menu: the main menu, the
 * seller menu, or a buy menu for the tagged level. Each new menu is built in an async task and
 * then opened in a task on the main thread.
 */
package drasano.inventory;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.configuration.Config;
import drasano.configuration.MenuUpgrade;
import drasano.objects.Level;
import drasano.utils.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class UpgradeHolder implements InventoryHolder {
    /**
     * Key of the item tag set on unreached level items; its value is the level's exp threshold as
     * a decimal string, parsed back to a long in onInventoryClick.
     */
    public static final String BUY_ITEM_TAG = "clans_buy_item";

    private final Inventory inventory;

    /**
     * The name must resolve to a clan, because its colored name is read straight away to fill the
     * {clan_name} placeholder in the menu title.
     */
    public UpgradeHolder(String clan_name) {
        final Clan clan = ClanManager.getClan(clan_name);

        inventory = Bukkit.createInventory(this, MenuUpgrade.size, MenuUpgrade.name.replace("{clan_name}", clan.getClan_name_colored()));

        // Configured stacks are cloned so this menu never shares item instances with the config or
        // with other open menus.
        for (Map.Entry<Integer, ItemStack> entry : MenuUpgrade.decor.entrySet()) {
            inventory.setItem(entry.getKey(), entry.getValue().clone());
        }

        // The seller and back items are placed after the decor, so they win if a decor entry uses
        // the same slot.
        inventory.setItem(MenuUpgrade.sellerItemSlot, MenuUpgrade.sellerItem.clone());
        inventory.setItem(MenuUpgrade.backItemSlot, MenuUpgrade.backItem.clone());

        // The levels are copied, sorted by ascending level number, and the lowest is dropped so it
        // never gets a slot; with levels 1, 2 and 3, only 2 and 3 are shown.
        final List<Level> levels = new ArrayList<>(Config.levels.values());
        levels.sort(Comparator.comparingInt(Level::getLevel));
        levels.remove(0);

        // The configured slots are copied and used from the front, one per level. When they run
        // out, the loop stops: with 3 slots and 5 levels, only the first 3 levels after the lowest
        // appear.
        final List<Integer> slots = new LinkedList<>(MenuUpgrade.slots);

        for (int i = 0; i < levels.size(); i++) {
            if (slots.size() < 1) break;

            final int slot = slots.get(0);
            final Level level = levels.get(i);

            // A level counts as reached once the clan's exp is at least its threshold; with equal
            // values it is reached.
            if (clan.getExp() >= level.getExp()) {
                final ItemStack item = new ItemStack(MenuUpgrade.hasLevel.getMaterial(), MenuUpgrade.hasLevel.getAmount());
                final ItemMeta meta = item.getItemMeta();

                meta.setDisplayName(MenuUpgrade.hasLevel.getName().replace("{level}", String.valueOf(level.getLevel())));

                final ArrayList<String> lore = new ArrayList<>();

                // A lore line containing {rewards} is replaced as a whole by the level's reward
                // lines, so any other text on that line is dropped.
                for (String line : MenuUpgrade.hasLevel.getLore()) {
                    if (line.contains("{rewards}")) {
                        for (String reward : level.getRewards()) {
                            lore.add(reward);
                        }
                    } else {
                        lore.add(line);
                    }
                }

                meta.setLore(lore);

                item.setItemMeta(meta);

                inventory.setItem(slot, item);
            } else {
                final ItemStack item = new ItemStack(MenuUpgrade.noHasLevel.getMaterial(), MenuUpgrade.noHasLevel.getAmount());
                final ItemMeta meta = item.getItemMeta();

                meta.setDisplayName(MenuUpgrade.noHasLevel.getName().replace("{level}", String.valueOf(level.getLevel())));

                final ArrayList<String> lore = new ArrayList<>();

                for (String line : MenuUpgrade.noHasLevel.getLore()) {
                    if (line.contains("{rewards}")) {
                        for (String reward : level.getRewards()) {
                            lore.add(reward);
                        }
                    } else {
                        // Unreached levels fill in the clan's current exp, the exp the level needs
                        // and its buy price; the {rewards} line above gets none of these
                        // replacements.
                        lore.add(line.replace("{exp}", String.valueOf(clan.getExp())).replace("{need_exp}", String.valueOf(level.getExp())).replace("{up_price}", String.valueOf(level.getBuy_price())));
                    }
                }

                meta.setLore(lore);

                item.setItemMeta(meta);

                // Only unreached levels get the tag, so only they lead to the buy menu when
                // clicked.
                Utils.addItemNBT(item, BUY_ITEM_TAG, String.valueOf(level.getExp()));

                inventory.setItem(slot, item);
            }

            // Removing the head lets the next level take the next configured slot.
            slots.remove(0);
        }
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * The click is cancelled before any other check, so nothing can be taken or moved in this
     * view, even in slots that do nothing.
     */
    public void onInventoryClick(InventoryClickEvent event) {
        final int slot = event.getSlot();

        event.setCancelled(true);

        final Player player = (Player) event.getWhoClicked();

        // Clicks outside the window or in the player's own inventory stop here, after the cancel.
        if (event.getClickedInventory() == null) return;

        if (event.getClickedInventory() != inventory) return;

        final ItemStack item = inventory.getItem(slot);

        // Empty or air slots do nothing.
        if (item != null && !item.getType().isAir()) {
            if (slot == MenuUpgrade.backItemSlot) {
                // The clan is looked up again from the clicking player, not from the clan this
                // menu was built for. If the player has no clan, the view is just closed on the
                // main thread.
                Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
                    final Clan clan = ClanManager.getClanPlayer(player);

                    if (clan == null) {
                        Bukkit.getScheduler().runTask(Clans.getInstance(), () -> {
                            player.closeInventory();
                        });
                    } else {
                        final Inventory inv = new MainHolder(clan.getClan_name()).getInventory();
                        Bukkit.getScheduler().runTask(Clans.getInstance(), () -> {
                            player.openInventory(inv);
                        });
                    }
                });
            } else if (slot == MenuUpgrade.sellerItemSlot) {
                Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
                    final Inventory inv = new SellerHolder().getInventory();
                    Bukkit.getScheduler().runTask(Clans.getInstance(), () -> {
                        player.openInventory(inv);
                    });
                });
            } else {
                // Decor and level items without the tag are ignored here.
                if (Utils.hasItemNBT(item, BUY_ITEM_TAG)) {
                    Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
                        // The stored exp threshold is turned back into its level object, and that
                        // level sets up the buy menu.
                        final Level level = Utils.getClanLevel(Long.parseLong(Utils.getItemNBTValue(item, BUY_ITEM_TAG)));

                        final Inventory inv = new BuyHolder(level).getInventory();
                        Bukkit.getScheduler().runTask(Clans.getInstance(), () -> {
                            player.openInventory(inv);
                        });
                    });
                }
            }
        }
    }
}
