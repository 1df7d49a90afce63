package drasano.inventory;

import drasano.api.Clan;
import drasano.api.ClanManager;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class StorageHolder implements InventoryHolder {

    public static final String DECOR_ITEM_TAG = "clans_decor_item";

    /**
     * Clans with an open storage session, keyed by clan name. The key alone marks the clan as
     * busy; MainHolder stores null as the value.
     */
    public static Map<String, Integer> actives = new HashMap<>();

    private Inventory inventory;

    public StorageHolder(String clan_name) {

    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    public void saveStorage(String clan_name) {

    }

    public void onInventoryClick(InventoryClickEvent e) {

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
