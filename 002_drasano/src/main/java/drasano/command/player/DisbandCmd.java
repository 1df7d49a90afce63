/*
 * Disbands the caller's clan through a two-step confirmation, on an asynchronous task. Only the
 * owner, compared ignoring case, may proceed. With no second argument it sends the confirmation
 * text plus a JSON chat component delivered through the server's internal player handle. A second
 * argument of "yes" pays the clan balance to the owner and removes the clan, "no" only confirms
 * the cancellation, and anything else shows usage.
 */
package drasano.command.player;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.configuration.Messages;

import net.minecraft.server.v1_16_R3.IChatBaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;

public class DisbandCmd {
    public static void runCmd(CommandSender sender, Command cmd, String label, String[] args) {
        final Player player = (Player) sender;
        Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
            Clan clan = ClanManager.getClanPlayer(player);
            if (clan == null) {
                for (String s : Messages.no_in_clan)
                    sender.sendMessage(s);
                return;
            }
            // The owner name is compared ignoring case, so a difference in capitalization still
            // counts as the owner.
            if (!clan.getOwner().equalsIgnoreCase(player.getName())) {
                for (String s : Messages.not_access) {
                    sender.sendMessage(s);
                }
                return;
            }
            // Any argument count other than two, including extra arguments, shows the prompt
            // instead of acting.
            if (args.length != 2) {
                for (String s : Messages.clan_disband_confirm)
                    sender.sendMessage(s);
                ((CraftPlayer) player).getHandle().sendMessage(IChatBaseComponent.ChatSerializer.a(Messages.clan_disband_confirm_json), player.getUniqueId());
                return;
            }
            if (args[1].equalsIgnoreCase("yes")) {
                // The clan balance is deposited to the owner before the clan is removed, while the
                // balance can still be read.
                Clans.getEconomy().depositPlayer(player, clan.getBalance());
                clan.remove();
                for (String s : Messages.clan_disband_confirm_yes_success)
                    sender.sendMessage(s);
                return;
            }
            if (args[1].equalsIgnoreCase("no")) {
                for (String s : Messages.clan_disband_confirm_no_success)
                    sender.sendMessage(s);
                return;
            }
            for (String s : Messages.clan_usage)
                sender.sendMessage(s);
        });
    }
}
