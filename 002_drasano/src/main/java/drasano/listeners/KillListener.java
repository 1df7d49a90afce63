package drasano.listeners;

import drasano.api.Clan;
import drasano.api.ClanManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

/**
 * Counts each player killed by a clan member as a kill of the killer's clan.
 */
public class KillListener implements Listener {

    @EventHandler
    public void onKill(PlayerDeathEvent event) {
        final Player killer = event.getEntity().getKiller();
        if (killer == null) return;
        final Clan clan = ClanManager.getClanPlayer(killer);
        if (clan == null) return;
        clan.setKills(clan.getKills() + 1, true);
    }

}
