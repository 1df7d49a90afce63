/*
 * Opens the clan menu for a clan member: the clan lookup and the building of the MainHolder
 * inventory run asynchronously, and only openInventory is handed back to the main thread.
 */
package drasano.command.player;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.configuration.Messages;
import drasano.inventory.MainHolder;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class MenuCmd {

    public static void runCmd(CommandSender sender, Command cmd, String label, String[] args) {
        Player player = (Player) sender;

        Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
            Clan clan = ClanManager.getClanPlayer(player);
            if (clan != null) {

                // The holder is built from the clan's plain name, not from the clan object.
                Inventory inv = new MainHolder(clan.getClan_name()).getInventory();

                Bukkit.getScheduler().runTask(Clans.getInstance(), () -> {
                    player.openInventory(inv);
                });

            } else {

                for (String msg : Messages.no_in_clan) {
                    sender.sendMessage(msg);
                }
            }
        });
    }
}
