/*
 * Looks up the damager's clan and returns early when there is none or its pvp is on, then cancels
 * the hit only if the victim's clan equals it.
 */
package drasano.listeners;

import drasano.api.Clan;
import drasano.api.ClanManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Cancels damage between two members of one clan while that clan's pvp is off.
 */
public class PvpListener implements Listener {

    @EventHandler(ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        // A projectile is its own damager, not a Player, so only direct hits are checked.
        if (!(event.getEntity() instanceof Player) || !(event.getDamager() instanceof Player)) return;
        final Clan clan = ClanManager.getClanPlayer((Player) event.getDamager());
        if (clan == null || clan.isPvp()) return;
        if (clan.equals(ClanManager.getClanPlayer((Player) event.getEntity()))) {
            event.setCancelled(true);
        }
    }

}
