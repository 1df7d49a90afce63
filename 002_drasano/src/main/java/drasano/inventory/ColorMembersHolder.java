/*
 * Shows the members of one clan as books and routes clicks on them. The constructor titles the
 * inventory with the colored clan name and places decor and a tagged back item. generateInventory
 * then lays out the leader and the other members over the configured slot list. Member books carry
 * the member's name in an NBT tag; clicking one looks that name up in the clicker's clan and opens
 * ColorSelfHolder for that member. The back slot returns to ColorHolder. Clan lookups and menu
 * building run asynchronously, with opening and closing scheduled back on the main thread.
 */
package drasano.inventory;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.api.User;
import drasano.configuration.MenuColorMembers;
import drasano.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ColorMembersHolder implements InventoryHolder {

    public static final String USER_ITEM_TAG = "clans_user_item";
    public static final String BACK_ITEM_TAG = "clans_back_item";

    private final Inventory inventory;


    public ColorMembersHolder(String clan_name) {
        final Clan clan = ClanManager.getClan(clan_name);

        this.inventory = Bukkit.createInventory(this, MenuColorMembers.getSize(),
                MenuColorMembers.getName().replace("{clan_name}", clan.getClan_name_colored()));

        for (Map.Entry<Integer, ItemStack> entry : MenuColorMembers.getDecor().entrySet()) {
            this.inventory.setItem(entry.getKey(), entry.getValue().clone());
        }

        ItemStack back_item = MenuColorMembers.getBackItem().clone();
        Utils.addItemNBT(back_item, BACK_ITEM_TAG, "");
        this.inventory.setItem(MenuColorMembers.getBackItemSlot(), back_item);

        this.generateInventory(clan);
    }

    @Override
    public Inventory getInventory() {
        return this.inventory;
    }

    /**
     * Builds a member book whose configured name gets {player_name} and {prefix} filled in. The
     * book is tagged with the player's name so a click can find the member again.
     */
    public ItemStack getPlayerItem(User user) {
        ItemStack item = new ItemStack(Material.BOOK);

        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(MenuColorMembers.getMemberItem().getName().replace("{player_name}",
                user.getPlayer_name()).replace("{prefix}",
                user.getPrefix()));

        List<String> lore = new ArrayList<>(MenuColorMembers.getMemberItem().getLore());
        meta.setLore(lore);
        item.setItemMeta(meta);

        Utils.addItemNBT(item, USER_ITEM_TAG, user.getPlayer_name());
        return item;
    }

    public void generateInventory(Clan clan) {
        // Copied so that removing the owner below leaves the clan's own member map untouched. The
        // owner name is lowercased to match the member keys.
        Map<String, User> users = new HashMap<>(clan.getMembers());

        User owner = users.get(clan.getOwner().toLowerCase());
        int slot;

        // The first configured slot is reserved for the clan leader
        if (owner != null) {
            ItemStack item = new ItemStack(Material.BOOK);

            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(MenuColorMembers.getLeaderItem().getName().replace("{player_name}",
                    owner.getPlayer_name()).replace("{prefix}",
                    owner.getPrefix()));

            List<String> lore = new ArrayList<>(MenuColorMembers.getLeaderItem().getLore());
            meta.setLore(lore);
            item.setItemMeta(meta);

            // The leader book has no USER_ITEM_TAG, so the click handler ignores it.
            inventory.setItem(MenuColorMembers.getSlots().get(0), item);
            users.remove(clan.getOwner().toLowerCase());
        }

        List<Integer> slots = new ArrayList<>(MenuColorMembers.getSlots());
        // On this List of Integer, remove(0) takes out index 0, not the value 0. It drops the
        // leader slot whether or not an owner was found, so without an owner that slot stays
        // empty.
        slots.remove(0);

        // Members fill the remaining slots in HashMap order, which is not fixed, and any beyond
        // the slot count are left out. For example, 5 slots with a leader and 6 others shows the
        // leader and 4 of the others.
        for (User user : users.values()) {
            if (slots.size() < 1) {
                break;
            }

            slot = slots.get(0);
            ItemStack item = getPlayerItem(user);

            inventory.setItem(slot, item);
            slots.remove(0);
        }
    }

    public void onInventoryClick(InventoryClickEvent event) {
        int slot = event.getSlot();
        event.setCancelled(true);
        Player player = (Player) event.getWhoClicked();

        if (event.getClickedInventory() != this.inventory) {
            return;
        }

        if (MenuColorMembers.getBackItemSlot() == slot) {
            Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
                Clan clan = ClanManager.getClanPlayer(player);

                if (clan == null) {
                    Bukkit.getScheduler().runTask(Clans.getInstance(), () -> {
                        player.closeInventory();
                    });
                } else {
                    Inventory inv = (new ColorHolder(clan.getClan_name())).getInventory();
                    Bukkit.getScheduler().runTask(Clans.getInstance(), () -> {
                        player.openInventory(inv);
                    });
                }
            });
        } else if (MenuColorMembers.getSlots().contains(slot)) {
            // The item is read on the main thread before the async task, and only tagged member
            // books open anything.
            ItemStack item = inventory.getItem(slot);

            if (item != null && !item.getType().isAir() && Utils.hasItemNBT(item, USER_ITEM_TAG)) {
                Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
                    Clan clan = ClanManager.getClanPlayer(player);

                    if (clan == null) {
                        Bukkit.getScheduler().runTask(Clans.getInstance(), () -> {
                            player.closeInventory();
                        });
                    } else {
                        // The stored name is lowercased to match member keys; if that member is
                        // not in the clicker's clan, no menu opens.
                        String target_name_lower = Utils.getItemNBTValue(item, USER_ITEM_TAG).toLowerCase();

                        if (clan.getMembers().containsKey(target_name_lower)) {
                            User user = clan.getMembers().get(target_name_lower);
                            Inventory inv = (new ColorSelfHolder(clan, user)).getInventory();

                            Bukkit.getScheduler().runTask(Clans.getInstance(), () -> {
                                player.openInventory(inv);
                            });
                        }
                    }
                });
            }
        }
    }
}
