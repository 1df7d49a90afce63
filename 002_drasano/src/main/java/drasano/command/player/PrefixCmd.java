/*
 * Sets the chat prefix of a named clan member from a three-argument command, with all checks and
 * the update run on an asynchronous scheduler task. The sender must be in a clan, pass exactly
 * three arguments, hold the PREFIX clan permission, name a member of their own clan and use only
 * configured allowed characters. The first check that fails sends its message lines and ends the
 * task. On success the prefix is stored with ampersands turned into section signs.
 */
package drasano.command.player;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.configuration.Config;
import drasano.configuration.Messages;
import drasano.enums.PermissionType;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PrefixCmd {

    public static void runCmd(CommandSender sender, Command cmd, String label, String[] args) {

        final var player = (Player) sender;
        Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {


            Clan clan = ClanManager.getClanPlayer(player);
            if (clan == null) {
                for (String msg: Messages.no_in_clan) {
                    sender.sendMessage(msg);
                }
            } else {
                if (args.length != 3) {
                    for (String msg: Messages.clan_usage) {
                        sender.sendMessage(msg);
                    }
                } else if (!ClanManager.hasPermission(player, clan, PermissionType.PREFIX)) {
                    for (String  msg: Messages.not_access) {
                        sender.sendMessage(msg);
                    }
                } else {

                    final String target_name = args[1];
                    // Member keys are looked up in lower case, so "Steve" and "steve" find the
                    // same member.
                    if (!clan.getMembers().containsKey(target_name.toLowerCase())) {
                        for (String prefix: Messages.player_not_found) {
                            sender.sendMessage(prefix);
                        }
                        return;
                    }

                    final String prefix = args[2];
                    // Splitting on the empty string gives one-character strings, checked after
                    // lower-casing, so "AB" is tested as "a" and "b", and upper-case letters pass
                    // whenever their lower-case form is allowed.
                    for (String s : prefix.toLowerCase().split("")) {
                        if (!Config.prefix_allowed_chars.contains(s)) {
                            for (String  msg: Messages.not_valid_text) {
                                sender.sendMessage(msg);
                            }
                            return;
                        }
                    }

                    final var user = clan.getMembers().get(target_name.toLowerCase());
                    // The ampersand conversion runs after validation, so "&" must itself be an
                    // allowed character for colour codes to get through.
                    user.setPrefix(prefix.replace("&","§"), true);
                    for (String msg: Messages.clan_prefix_success) {
                        sender.sendMessage(msg.replace("{player}",user.getPlayer_name()));
                    }
                }
            }

        });
    }
}
