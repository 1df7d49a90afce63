/*
 * Declines a pending clan invite on an asynchronous task for a player who is in no clan. It clears
 * the player's invites, confirms to the player, and tells the inviter by name if the inviter is
 * online.
 */
package drasano.command.player;

import drasano.Clans;
import drasano.api.ClanManager;
import drasano.configuration.Messages;
import drasano.invites.InviteManager;
import drasano.objects.Invite;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DenyCmd {
    public static void runCmd(CommandSender sender, Command cmd, String label, String[] args) {
        final Player player = (Player) sender;
        Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
            if (ClanManager.getClanPlayer(player) != null) {
                for (String s : Messages.already_in_clan)
                    sender.sendMessage(s);
                return;
            }
            if (!InviteManager.hasInvite(player.getName())) {
                for (String s : Messages.not_has_invite)
                    sender.sendMessage(s);
                return;
            }
            Invite invite = InviteManager.getInvite(player.getName());
            // The inviter is resolved from the invite that was read before the removal; the notice
            // is skipped when no online player is found.
            Player inviter = Bukkit.getPlayer(invite.getInviter());
            // This clears the player's invites the same way AcceptCmd does, so one denial discards
            // every pending invite for this player.
            InviteManager.removeInvites(player.getName());
            for (String s : Messages.clan_deny_success)
                sender.sendMessage(s);

            if (inviter != null && inviter.isOnline()) {
                for (String s : Messages.clan_deny_success_inviter)
                    inviter.sendMessage(s.replace("{player}", player.getName()));
            }
        });
    }
}
