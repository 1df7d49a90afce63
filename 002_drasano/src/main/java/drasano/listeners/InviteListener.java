/*
 * Removes every pending invite stored under a player's name when that player leaves the server,
 * whether by quitting or by being kicked.
 */
package drasano.listeners;

import drasano.invites.InviteManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class InviteListener implements Listener {

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        InviteManager.removeInvites(event.getPlayer().getName());
    }

    @EventHandler
    public void onKick(PlayerKickEvent event) {
        InviteManager.removeInvites(event.getPlayer().getName());
    }
}
