/*
 * Cancels every invite the calling clan member has sent, on an asynchronous task. Invites are
 * looked up and removed by inviter name, so invites addressed to this player are left alone.
 */
package drasano.command.player;

import drasano.Clans;
import drasano.api.ClanManager;
import drasano.configuration.Messages;
import drasano.invites.InviteManager;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CancelCmd {
    public static void runCmd(final CommandSender sender, final Command cmd, final String label, final String[] args) {
        Player player = (Player) sender;
        Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
            if (ClanManager.getClanPlayer(player) == null) {
                for (String s : Messages.no_in_clan)
                    sender.sendMessage(s);
                return;
            }
            // Invites are matched by who sent them, not by who received them.
            if (!InviteManager.hasInviteInviter(player.getName())) {
                for (String s : Messages.no_send_invites)
                    sender.sendMessage(s);
                return;
            }
            InviteManager.removeInvitesByInviter(player.getName());
            for (String s : Messages.clan_cancel_success)
                sender.sendMessage(s);
        });
    }
}
