/*
 * Moves a player's money into their clan's bank. A per-player cooldown is checked and stamped on
 * the calling thread before anything else. The remaining checks run on an asynchronous task in
 * order: membership, argument count, the ADDBALANCE permission, a positive whole number, the bank
 * cap of the clan's level, and the player's funds. On success it raises the clan balance,
 * withdraws the amount from the player and reports it.
 */
package drasano.command.player;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.configuration.Messages;
import drasano.enums.PermissionType;
import drasano.objects.Level;
import drasano.utils.Utils;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Команда пополнения
 */
public class InvestCmd {
    /**
     * Maps each player's UUID to the time in milliseconds when the player last started this
     * command.
     */
    private static final HashMap<UUID, Long> cooldowns = new HashMap<>();
    /**
     * The cooldown is 60 000 ms, which is 60 seconds.
     */
    private static final long COOLDOWN_TIME = 60000;

    public static void runCmd(final CommandSender sender, final Command cmd, final String label, final String[] args) {
        final Player player = (Player) sender;
        UUID playerId = player.getUniqueId();

        if (cooldowns.containsKey(playerId)) {
            // The stored time plus the cooldown, minus now. For example, a stamp at 0 checked at
            // 45 000 gives 15 000 ms left.
            long timeLeft = ((cooldowns.get(playerId) + COOLDOWN_TIME) - System.currentTimeMillis());
            if (timeLeft > 0) {
                // Integer division truncates, so 15 999 ms left is shown as 15 seconds.
                player.sendMessage("Вы сможете использовать эту команду снова через " + timeLeft / 1000 + " секунд.");
                return;
            }
        }

        // The stamp is set before the async checks, so an attempt that later fails a check still
        // starts a new 60-second wait.
        cooldowns.put(playerId, System.currentTimeMillis());

        Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {
            Clan clan = ClanManager.getClanPlayer(player);
            if (clan == null) {
                for (String s : Messages.no_in_clan) {
                    sender.sendMessage(s);
                }
                return;
            }
            if (args.length != 2) {
                for (String s : Messages.clan_usage) {
                    sender.sendMessage(s);
                }
                return;
            }
            if (!ClanManager.hasPermission(player, clan, PermissionType.ADDBALANCE)) {
                for (String s : Messages.not_access) {
                    sender.sendMessage(s);
                }
                return;
            }
            if (!Utils.isLong(args[1])) {
                for (String s : Messages.number_format_error) {
                    sender.sendMessage(s);
                }
                return;
            }
            // Utils.isLong has already accepted the text, so this parse is expected to succeed;
            // zero and negative values are rejected just below.
            long add = Long.parseLong(args[1]);
            if (add <= 0) {
                for (String s : Messages.number_format_error) {
                    sender.sendMessage(s);
                }
                return;
            }
            Level level = Utils.getClanLevel(clan.getExp());
            // The cap applies to the new total. For example, with a balance of 900, an amount of
            // 200 and a cap of 1000, the total of 1100 is over the cap and the deposit is refused.
            if ((add + clan.getBalance()) > level.getMax_bank()) {
                for (String s : Messages.limit_balance_in_clan) {
                    sender.sendMessage(s);
                }
                return;
            }
            if (Clans.getEconomy().getBalance(player) < add) {
                for (String s : Messages.no_money) {
                    sender.sendMessage(s);
                }
                return;
            }
            // The clan balance is raised first and the player's money is withdrawn afterwards,
            // both after every check has passed.
            clan.setBalance(add + clan.getBalance(), true);
            Clans.getEconomy().withdrawPlayer(player, add);
            for (String s : Messages.clan_invest_success) {
                sender.sendMessage(s.replace("{money}", String.valueOf(add)));
            }
        });
    }
}
