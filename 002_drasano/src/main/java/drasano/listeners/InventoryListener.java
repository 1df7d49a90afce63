/*
 * Sends clicks in the plugin's menus to each holder's own handler and throttles them per player. A
 * click within 500 ms of the last handled click is cancelled and dropped. The timestamps live in a
 * static map keyed by player name. Closing any inventory, quitting or being kicked removes the
 * player's entry, and storage menus also get their close, quit or kick callback.
 */
package drasano.listeners;

import drasano.inventory.BuyHolder;
import drasano.inventory.ColorHolder;
import drasano.inventory.ColorMembersHolder;
import drasano.inventory.ColorSelfHolder;
import drasano.inventory.MainHolder;
import drasano.inventory.MembersHolder;
import drasano.inventory.SellerHolder;
import drasano.inventory.StorageHolder;
import drasano.inventory.UpgradeHolder;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;

public class InventoryListener implements Listener {

    // Time of the last handled menu click per player name
    public static Map<String, Long> cooldowns = new HashMap<>();

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // A negative slot, such as a click outside the window, is skipped before any throttle
        // check.
        if (event.getSlot() < 0) return;

        final Player player = (Player) event.getWhoClicked();

        // The holder of the top inventory decides where the click goes, so clicks in the player's
        // lower inventory while a menu is open also reach that holder's handler.
        final Inventory inv = player.getOpenInventory().getTopInventory();

        if (inv.getHolder() == null) return;

        final long now = System.currentTimeMillis();

        // Example: a click handled at t=1000 sets the entry; a click at 1400 is cancelled because
        // 1500 > 1400; a click at 1500 is not, the stale entry is removed and the click goes on.
        if (cooldowns.containsKey(player.getName())) {
            if (cooldowns.get(player.getName()) + 500L > now) {
                event.setCancelled(true);
                return;
            } else {
                cooldowns.remove(player.getName());
            }
        }

        // The timestamp is written only when the holder is one of these nine menu types, just
        // before its handler runs, so clicks in other inventories never start a cooldown.
        if (inv.getHolder() instanceof BuyHolder) {
            cooldowns.put(player.getName(), now);
            ((BuyHolder) inv.getHolder()).onInventoryClick(event);
        } else if (inv.getHolder() instanceof ColorHolder) {
            cooldowns.put(player.getName(), now);
            ((ColorHolder) inv.getHolder()).onInventoryClick(event);
        } else if (inv.getHolder() instanceof ColorMembersHolder) {
            cooldowns.put(player.getName(), now);
            ((ColorMembersHolder) inv.getHolder()).onInventoryClick(event);
        } else if (inv.getHolder() instanceof ColorSelfHolder) {
            cooldowns.put(player.getName(), now);
            ((ColorSelfHolder) inv.getHolder()).onInventoryClick(event);
        } else if (inv.getHolder() instanceof MainHolder) {
            cooldowns.put(player.getName(), now);
            ((MainHolder) inv.getHolder()).onInventoryClick(event);
        } else if (inv.getHolder() instanceof MembersHolder) {
            cooldowns.put(player.getName(), now);
            ((MembersHolder) inv.getHolder()).onInventoryClick(event);
        } else if (inv.getHolder() instanceof SellerHolder) {
            cooldowns.put(player.getName(), now);
            ((SellerHolder) inv.getHolder()).onInventoryClick(event);
        } else if (inv.getHolder() instanceof StorageHolder) {
            cooldowns.put(player.getName(), now);
            ((StorageHolder) inv.getHolder()).onInventoryClick(event);
        } else if (inv.getHolder() instanceof UpgradeHolder) {
            cooldowns.put(player.getName(), now);
            ((UpgradeHolder) inv.getHolder()).onInventoryClick(event);
        }
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        final Player player = (Player) event.getPlayer();

        if (cooldowns.containsKey(player.getName())) {
            cooldowns.remove(player.getName());
        }

        final Inventory inv = event.getInventory();

        // Only storage menus react to closing; other holders get no close callback.
        if (inv != null) {
            if (inv.getHolder() != null) {
                if (inv.getHolder() instanceof StorageHolder) {
                    ((StorageHolder) inv.getHolder()).onClose(event);
                }
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        final Player player = event.getPlayer();

        if (cooldowns.containsKey(player.getName())) {
            cooldowns.remove(player.getName());
        }

        // The storage holder is notified on quit, as it may not get a close callback when the
        // player leaves.
        final Inventory inv = player.getOpenInventory().getTopInventory();

        if (inv.getHolder() != null) {
            if (inv.getHolder() instanceof StorageHolder) {
                ((StorageHolder) inv.getHolder()).onQuit(event);
            }
        }
    }

    @EventHandler
    public void onKick(PlayerKickEvent event) {
        final Player player = event.getPlayer();

        if (cooldowns.containsKey(player.getName())) {
            cooldowns.remove(player.getName());
        }

        final Inventory inv = player.getOpenInventory().getTopInventory();

        if (inv.getHolder() != null) {
            if (inv.getHolder() instanceof StorageHolder) {
                ((StorageHolder) inv.getHolder()).onKick(event);
            }
        }
    }
}
