package drasano.inventory;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.configuration.MenuStorage;
import drasano.objects.Level;
import drasano.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class StorageHolder implements InventoryHolder {

    public static final String DECOR_ITEM_TAG = "clans_decor_item";

    /**
     * Clans with an open storage session, keyed by clan name. The key alone marks the clan as
     * busy; MainHolder stores null as the value.
     */
    public static Map<String, Integer> actives = new HashMap<>();

    private Inventory inventory;
    private final List<Integer> open = new ArrayList<>(); // Слоты, доступные по уровню клана
    private final List<ItemStack> hidden = new ArrayList<>(); // Предметы сверх доступных слотов

    /**
     * Decor, the back item and the blocked item carry DECOR_ITEM_TAG. Of MenuStorage's slots the
     * first max_storage of the clan's level are open and show the stored items in order; the rest
     * hold the blocked item. Items beyond the open slots stay stored, unseen.
     */
    public StorageHolder(String clan_name) {
        Clan clan = ClanManager.getClan(clan_name);
        Level level = Utils.getClanLevel(clan.getExp());
        this.inventory = Bukkit.createInventory(this, MenuStorage.getSize(), MenuStorage.getName());

        MenuStorage.getDecor().forEach((slot, item) -> inventory.setItem(slot, decor(item)));
        if (MenuStorage.getBackItem() != null) {
            inventory.setItem(MenuStorage.getBackItemSlot(), decor(MenuStorage.getBackItem()));
        }

        List<ItemStack> storage = clan.getStorage();
        for (int slot : MenuStorage.getSlots()) {
            if (open.size() < level.getMax_storage()) {
                inventory.setItem(slot, open.size() < storage.size() ? storage.get(open.size()).clone() : null);
                open.add(slot);
            } else if (MenuStorage.getBlockedItem() != null) {
                inventory.setItem(slot, decor(MenuStorage.getBlockedItem()));
            }
        }
        for (int i = open.size(); i < storage.size(); i++) {
            hidden.add(storage.get(i));
        }
    }

    private static ItemStack decor(ItemStack item) {
        ItemStack copy = item.clone();
        Utils.addItemNBT(copy, DECOR_ITEM_TAG, "");
        return copy;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Stores what the open slots hold (and the unseen rest) and releases the clan's one-editor
     * lock.
     */
    public void saveStorage(String clan_name) {
        Clan clan = ClanManager.getClan(clan_name);
        if (clan != null) {
            List<ItemStack> items = new ArrayList<>();
            for (int slot : open) {
                ItemStack item = inventory.getItem(slot);
                if (item != null && !item.getType().isAir() && !Utils.hasItemNBT(item, DECOR_ITEM_TAG)) {
                    items.add(item.clone());
                }
            }
            items.addAll(hidden);
            clan.setStorage(items, true);
        }
        actives.remove(clan_name);
    }

    /**
     * Open slots and the player's own inventory take and give items; every other slot of the menu
     * is fixed, and the back item returns to the main menu.
     */
    public void onInventoryClick(InventoryClickEvent e) {
        if (e.getClickedInventory() != this.inventory || open.contains(e.getSlot())) {
            return;
        }
        e.setCancelled(true);
        Player player = (Player) e.getWhoClicked();
        if (MenuStorage.getBackItem() != null && e.getSlot() == MenuStorage.getBackItemSlot()) {
            Clan clan = ClanManager.getClanPlayer(player);
            if (clan == null) {
                player.closeInventory();
            } else {
                Inventory inv = new MainHolder(clan.getClan_name()).getInventory();
                Bukkit.getScheduler().runTask(Clans.getInstance(), () -> player.openInventory(inv));
            }
        }
    }

    /**
     * Close, quit and kick all save the storage of the player's current clan. A player without a
     * clan saves nothing.
     */
    public void onClose(InventoryCloseEvent e) {
        Player player = (Player) e.getPlayer();

        Clan clan = ClanManager.getClanPlayer(player);

        if (clan != null) {
            saveStorage(clan.getClan_name());
        }
    }

    public void onQuit(PlayerQuitEvent e) {
        Player player = e.getPlayer();

        Clan clan = ClanManager.getClanPlayer(player);

        if (clan != null) {
            saveStorage(clan.getClan_name());
        }
    }

    public void onKick(PlayerKickEvent e) {
        Player player = e.getPlayer();

        Clan clan = ClanManager.getClanPlayer(player);

        if (clan != null) {
            saveStorage(clan.getClan_name());
        }
    }

}
