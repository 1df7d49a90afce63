/*
 * Opens the clan's shared storage inventory for one member at a time. The checks run on an
 * asynchronous task. Before the inventory is built, the clan name is put into
 * StorageHolder.actives as a marker, so a second member who asks meanwhile gets the
 * already-editing message. Opening the inventory is handed back to the main thread with runTask.
 */
package drasano.command.player;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.configuration.Messages;
import drasano.enums.PermissionType;
import drasano.inventory.StorageHolder;

import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class StorageCmd {

    public static void runCmd(CommandSender sender, Command cmd, String label, String[] args) {
        // Console and other non-player senders are turned away here, before the cast below.
        if (!(sender instanceof Player)) {
            sender.sendMessage("This command can only be executed by a player.");
            return;
        }

        final Player player = (Player) sender;
        Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {

            final Clan clan = ClanManager.getClanPlayer(player);
            if (clan == null) {
                sendMessages(sender, Messages.no_in_clan);
            } else if (!ClanManager.hasPermission(player, clan, PermissionType.STORAGE)) {
                sendMessages(sender, Messages.not_access);
            } else if (StorageHolder.actives.containsKey(clan.getClan_name())) {
                sendMessages(player, Messages.menus_storage_already_edit);
            } else {
                // Only the key matters to the check above; the value stored is null.
                StorageHolder.actives.put(clan.getClan_name(), null);
                final Inventory inv = new StorageHolder(clan.getClan_name()).getInventory();
                Bukkit.getScheduler().runTask(Clans.getInstance(), () -> player.openInventory(inv));
            }
        });
    }

    private static void sendMessages(CommandSender sender, Iterable<String> messages) {
        // requireNonNull throws on a null message list rather than sending nothing.
        Objects.requireNonNull(messages).forEach(sender::sendMessage);
    }
}
