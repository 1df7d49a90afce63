/*
 * Saves the sender's current position as a named clan home. The checks are: in a clan, exactly two
 * arguments, the SETHOME permission, a name of lower-case Latin letters and digits only, and fewer
 * homes than the clan's level allows. The home records the world name, coordinates, yaw and pitch,
 * and any earlier home with the same name is overwritten.
 */
package drasano.command.player;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.configuration.Messages;
import drasano.enums.PermissionType;
import drasano.objects.Home;
import drasano.objects.Level;
import drasano.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SethomeCmd {

    public static void runCmd(CommandSender sender, Command cmd, String label, String[] args) {

        final var player = (Player) sender;
        Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {


            final Clan clan = ClanManager.getClanPlayer(player);
            if (clan == null) {
                for (String msg : Messages.no_in_clan) {
                    sender.sendMessage(msg);
                }
            } else {
                if (args.length != 2) {
                    for (String msg : Messages.clan_usage) {
                        sender.sendMessage(msg);
                    }
                } else if (!ClanManager.hasPermission(player, clan, PermissionType.SETHOME)) {
                    for (String msg : Messages.not_access) {
                        sender.sendMessage(msg);
                    }
                } else {

                    final String home_name = args[1];


                    // Each one-character piece of the name must appear in this string; unlike
                    // prefixes the name is not lower-cased first, so "Base" is rejected while
                    // "base1" passes.
                    final String alf = "abcdefghijklmnopqrstuvwxyz1234567890";
                    for (String h : home_name.split("")) {
                        if (!alf.contains(h)) {
                            for (String msg: Messages.not_valid_text) {
                                sender.sendMessage(msg);
                            }
                            return;
                        }
                    }


                    final Level level = Utils.getClanLevel(clan.getExp());
                    // The count includes any home about to be overwritten, so at the limit even
                    // reusing a name is refused. Example: the level allows 2 and the clan has "a"
                    // and "b"; setting "a" again is rejected.
                    if (clan.getHomes().size() >= level.getMax_homes()) {
                        for (String msg: Messages.limit_homes_in_clan) {
                            sender.sendMessage(msg);
                        }
                    } else {

                        Location loc = player.getLocation();
                        final Home home = new Home(loc.getWorld().getName(), loc.getX(), loc.getY(), loc.getZ(), loc.getYaw(), loc.getPitch());
                        // A copy of the clan's homes is updated and handed to setHomes, so the
                        // clan's map is replaced rather than changed in place.
                        Map<String, Home> homes = new HashMap<>(clan.getHomes());
                        homes.put(home_name, home);
                        clan.setHomes(homes, true);
                        for (String msg: Messages.clan_sethome_success) {
                            sender.sendMessage(msg);
                        }
                    }

                }
            }

        });
    }
}
