/*
 * Deletes a named clan home on an asynchronous task. The caller must be in a clan, pass exactly
 * two arguments and hold the DELHOME permission, and the home name must exist as a key in the
 * clan's homes. The deletion is done on a copy of the map, which is then handed back through
 * setHomes.
 */
package drasano.command.player;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.configuration.Messages;
import drasano.enums.PermissionType;
import drasano.objects.Home;
import drasano.utils.ColorUtils;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DelhomeCmd {
    public static void runCmd(CommandSender sender, Command cmd, String label, String[] args) {
        final Player player = (Player) sender;
        Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
            Clan clan = ClanManager.getClanPlayer(player);
            if (clan == null) {
                for (String s : Messages.no_in_clan)
                    sender.sendMessage(s);
                return;
            }
            if (args.length != 2) {
                for (String s : Messages.clan_usage)
                    sender.sendMessage(s);
                return;
            }
            // The permission is checked only after the argument count, so a wrong argument count
            // shows the usage text even to members without access.
            if (!ClanManager.hasPermission(player, clan, PermissionType.DELHOME)) {
                for (String s : Messages.not_access)
                    sender.sendMessage(s);
                return;
            }
            String home_name = args[1];
            if (!clan.getHomes().containsKey(home_name)) {
                for (String s : Messages.home_not_found)
                    sender.sendMessage(s);
                return;
            }
            // The code removes the home from a copy and passes the whole map to setHomes with
            // true, rather than changing the clan's map in place.
            Map<String, Home> homes = new HashMap<>(clan.getHomes());
            homes.remove(home_name);
            clan.setHomes(homes, true);
            // Unlike most message lists in these commands, these lines go through
            // ColorUtils.toColor before sending.
            for (String s : Messages.clan_delhome_success)
                sender.sendMessage(ColorUtils.toColor(s));
        });
    }
}
