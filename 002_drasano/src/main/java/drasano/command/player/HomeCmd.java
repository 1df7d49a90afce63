/*
 * Teleports a clan member to a clan home. Checks run on an asynchronous task, and the teleport
 * itself is scheduled back onto the main server thread. With no home name, a clan with exactly one
 * home teleports there; otherwise the command lists the home names. With a name, it checks that
 * the clan has homes and that the name exists, then teleports.
 */
package drasano.command.player;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.configuration.Messages;
import drasano.enums.PermissionType;
import drasano.objects.Home;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Команда телепортации на дом клана
 */
public class HomeCmd {
    public static void runCmd(final CommandSender sender, final Command cmd, final String label, final String[] args) {
        final Player player = (Player) sender;
        Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
            Clan clan = ClanManager.getClanPlayer(player);
            if (clan == null) {
                for (String s : Messages.no_in_clan) {
                    sender.sendMessage(s);
                }
                return;
            }
            if (!ClanManager.hasPermission(player, clan, PermissionType.HOME)) {
                for (String s : Messages.not_access) {
                    sender.sendMessage(s);
                }
                return;
            }
            // The no-name branch also covers a clan with zero homes, which gets the list message
            // with an empty list.
            if (args.length != 2) {
                if (clan.getHomes().size() == 1) {
                    Home home = clan.getHomes().values().iterator().next();
                    // The world is looked up by its stored name, and the position and facing are
                    // rebuilt from the home's saved fields.
                    Location loc = new Location(Bukkit.getWorld(home.getWorld()), home.getX(), home.getY(), home.getZ(), home.getYaw(), home.getPitch());
                    // The teleport is handed to runTask so that it runs on the main thread; the
                    // success message below is sent right away, before the teleport has run.
                    Bukkit.getScheduler().runTask(Clans.getInstance(), () -> player.teleport(loc));
                    for (String s : Messages.clan_home_success) {
                        sender.sendMessage(s);
                    }
                } else {
                    // Each name is followed by a space, so homes named base and farm produce "base
                    // farm ", in the map's iteration order.
                    String home_list = "";
                    for (String home_name : clan.getHomes().keySet()) {
                        home_list += home_name + " ";
                    }
                    for (String s : Messages.clan_home_list) {
                        sender.sendMessage(s.replace("{list}", home_list));
                    }
                }
                return;
            }
            String home_name = args[1];
            // This is reached only when a name was given, so the message about having no homes
            // replaces the usual not-found reply.
            if (clan.getHomes().size() < 1) {
                for (String s : Messages.no_homes_in_clan) {
                    sender.sendMessage(s);
                }
                return;
            }
            if (!clan.getHomes().containsKey(home_name)) {
                for (String s : Messages.home_not_found) {
                    sender.sendMessage(s);
                }
                return;
            }
            Home home = clan.getHomes().get(home_name);
            Location loc = new Location(Bukkit.getWorld(home.getWorld()), home.getX(), home.getY(), home.getZ(), home.getYaw(), home.getPitch());
            Bukkit.getScheduler().runTask(Clans.getInstance(), () -> player.teleport(loc));
            for (String s : Messages.clan_home_success) {
                sender.sendMessage(s);
            }
        });
    }
}
