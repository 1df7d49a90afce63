/*
 * Moves money from the clan bank to the sender's economy account, no more than once a minute per
 * player. The cooldown is recorded before any other check, so a rejected attempt also starts the
 * wait. Validation and the balance change run on an asynchronous task. The deposit and the success
 * message are scheduled back on the main thread.
 */
package drasano.command.player;

import drasano.Clans;
import drasano.api.Clan;
import drasano.api.ClanManager;
import drasano.configuration.Messages;
import drasano.enums.PermissionType;
import drasano.utils.Utils;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class WithdrawCmd {

    /**
     * Maps each player id to the millisecond time of their last attempt that passed the cooldown;
     * no entry is removed here.
     */
    private static final HashMap<UUID, Long> cooldowns = new HashMap<>();
    /**
     * One minute in milliseconds.
     */
    private static final long COOLDOWN_TIME = 60 * 1000;

    public static void runCmd(CommandSender sender, Command cmd, String label, String[] args) {

        final var player = (Player) sender;

        final UUID playerId = player.getUniqueId();
        if (cooldowns.containsKey(playerId)) {
            // Example: last use at t and now t+45000 leaves 15000 ms, shown as 15 seconds; integer
            // division rounds down, so 999 ms left shows as 0.
            long timeLeft = (cooldowns.get(playerId) + COOLDOWN_TIME) - System.currentTimeMillis();
            if (timeLeft > 0) {
                player.sendMessage("§x§F§F§C§4§0§0ᴇ§x§F§F§C§5§0§0x§x§F§F§C§7§0§0ᴀ§x§F§F§C§8§0§0ᴍ§x§F§F§C§A§0§0ᴘ§x§F§F§C§B§0§0ʟ§x§F§F§C§C§0§0ᴇ§x§F§F§C§E§0§0ᴍ§x§F§F§C§F§0§0ᴄ " +"§7» §fВы сможете использовать эту команду через " + (timeLeft / 1000) + " секунд.");
                return;
            }
        }


        cooldowns.put(playerId, System.currentTimeMillis());
        Bukkit.getScheduler().runTaskAsynchronously(Clans.getInstance(), () -> {

            Clan clan = ClanManager.getClanPlayer(player);
            if (clan == null) {
                for (String msg: Messages.no_in_clan) {
                    sender.sendMessage(msg);
                }
            } else if (args.length != 2) {
                for (String msg: Messages.clan_usage) {
                    sender.sendMessage(msg);
                }
            } else if (!ClanManager.hasPermission(player, clan, PermissionType.TAKEBALANCE)) {
                for (String msg: Messages.not_access) {
                    sender.sendMessage(msg);
                }
            } else if (!Utils.isLong(args[1])){
                for (String msg: Messages.number_format_error) {
                    sender.sendMessage(msg);
                }
            }  else {

                final long take = Long.parseLong(args[1]);
                if (take <= 0) {
                    for (String msg: Messages.number_format_error) {
                        sender.sendMessage(msg);
                    }
                } else {

                    // Locking the clan makes the balance check and subtraction one step for any
                    // code synchronized on the same clan, so two parallel withdrawals cannot both
                    // pass against one balance.
                    synchronized(clan) {
                        // Overdrawing is refused, while a withdrawal equal to the balance leaves
                        // it at zero.
                        if(clan.getBalance()-take<0) {
                            for (String msg : Messages.no_money_in_bank) {
                                sender.sendMessage(msg);
                            }
                            return;
                        }
                        // The bank is debited before the deposit is scheduled, so the clan balance
                        // drops before the player is credited.
                        clan.setBalance(clan.getBalance() - take, true);
                        Bukkit.getScheduler().runTask(Clans.getInstance(), () -> {
                            // выдаём деньги
                            Clans.getEconomy().depositPlayer(player, take);

                            for (String msg: Messages.clan_withdraw_success) {
                                sender.sendMessage(msg.replace("{money}", String.valueOf(take)));
                            }
                        });
                    }
                }
            }

        });
    }
}
