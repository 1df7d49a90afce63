/*
 * Lets a player who is in no clan accept a pending invite, with all checks running on an
 * asynchronous scheduler task. The steps run in order: clan membership, whether an invite exists,
 * whether the invited clan still exists, and whether that clan has room under its level's member
 * cap. Each failed check sends a configured message list and stops; the last two also drop the
 * player's invites. On success it creates and persists a member record with the default
 * permissions and prefix, adds it to the clan's member map, clears the invites, and notifies every
 * online member.
 */
package drasano.command.player;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.api.User;
import drasano.configuration.Config;
import drasano.configuration.Messages;
import drasano.invites.InviteManager;
import drasano.objects.Invite;
import drasano.objects.Level;
import drasano.utils.Utils;

import java.util.ArrayList;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Команда принятия заявки
 */
public class AcceptCmd {
    public static void runCmd(CommandSender sender, Command cmd, String label, String[] args) {
        // Precondition: the sender must be a Player, because the cast is unchecked.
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
            Clan clan = ClanManager.getClan(invite.getClan_name());
            // An invite can outlive its clan, so a missing clan is treated like having no invite,
            // and the stale invite is removed.
            if (clan == null) {
                InviteManager.removeInvites(player.getName());
                for (String s : Messages.not_has_invite)
                    sender.sendMessage(s);
                return;
            }
            // The member cap comes from the level derived from the clan's experience. For example,
            // with a cap of 10 and 10 members, the check 10 >= 10 rejects the join.
            Level level = Utils.getClanLevel(clan.getExp());
            if (clan.getMembers().size() >= level.getMax_members()) {
                InviteManager.removeInvites(player.getName());
                for (String s : Messages.limit_players_in_clan)
                    sender.sendMessage(s);
                return;
            }
            // The default permissions are copied into a new list, so later edits to this member's
            // permissions do not touch Config.default_perms.
            User user = new User(player.getName(), clan.getClan_name(), new ArrayList<>(Config.default_perms), Config.default_member_prefix, false, clan.getArmor_color());
            user.create();
            // The key is the lower-cased player name, the same key form CreateCmd uses for the
            // founder.
            clan.getMembers().put(user.getPlayer_name().toLowerCase(), user);
            InviteManager.removeInvites(player.getName());
            for (String s : Messages.clan_accept_success)
                sender.sendMessage(s.replace("{clan_name}", clan.getClan_name_colored()));

            // This runs after the put, so the player who just joined also receives the broadcast.
            for (User us : clan.getMembers().values()) {
                Player target = Bukkit.getPlayer(us.getPlayer_name());
                if (target != null && target.isOnline()) {
                    for (String s : Messages.clan_accept_success_all)
                        target.sendMessage(s.replace("{player}", player.getName())
                                .replace("{inviter}", invite.getInviter()));
                }
            }
        });
    }
}
