/*
 * Routes the player clan command. It rejects non-players and senders lacking the drasano.player
 * permission. When no sub-command or an unknown one is given, it shows a usage text chosen by
 * whether the sender is in a clan. Otherwise it hands the whole call to the matching handler
 * class. Handlers receive the full args array, so args[0] is still the sub-command word and their
 * own parameters start at args[1]; the casts to Player in handlers such as KickCmd depend on the
 * non-player check here.
 */
package drasano.command.player;

import drasano.api.ClanManager;
import drasano.configuration.Messages;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PlayerCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        if (!(sender instanceof Player)) {

            for (String msg : Messages.only_for_players) {
                sender.sendMessage(msg);
            }
        } else {

            // Permission is checked before any argument handling, so a player without it sees only
            // the no-permission message, even when asking for usage.
            if (!sender.hasPermission("drasano.player")) {
                for (String msg : Messages.no_perms) {
                    sender.sendMessage(msg);
                }
            } else {

                if (args.length < 1) {

                    // This uses the name-based clan lookup; a player in no clan gets the no-clan
                    // usage text instead of the member usage.
                    if (ClanManager.getClanPlayer(sender.getName()) == null) {

                        for (String msg : Messages.no_clan_usage) {
                            sender.sendMessage(msg);
                        }
                    } else {

                        for (String msg : Messages.clan_usage) {
                            sender.sendMessage(msg);
                        }
                    }
                } else {

                    // Sub-commands match ignoring case, so /clan INVITE works like /clan invite;
                    // the order of the checks does not matter because no two names are equal.
                    if (args[0].equalsIgnoreCase("accept")) {
                        AcceptCmd.runCmd(sender, cmd, label, args);
                    } else if (args[0].equalsIgnoreCase("cancel")) {
                        CancelCmd.runCmd(sender, cmd, label, args);
                    } else if (args[0].equalsIgnoreCase("create")) {
                        CreateCmd.runCmd(sender, cmd, label, args);
                    } else if (args[0].equalsIgnoreCase("delhome")) {
                        DelhomeCmd.runCmd(sender, cmd, label, args);
                    } else if (args[0].equalsIgnoreCase("deny")) {
                        DenyCmd.runCmd(sender, cmd, label, args);
                    } else if (args[0].equalsIgnoreCase("disband")) {
                        DisbandCmd.runCmd(sender, cmd, label, args);
                    } else if (args[0].equalsIgnoreCase("home")) {
                        HomeCmd.runCmd(sender, cmd, label, args);
                    } else if (args[0].equalsIgnoreCase("invest")) {
                        InvestCmd.runCmd(sender, cmd, label, args);
                    } else if (args[0].equalsIgnoreCase("invite")) {
                        InviteCmd.runCmd(sender, cmd, label, args);
                    } else if (args[0].equalsIgnoreCase("kick")) {
                        KickCmd.runCmd(sender, cmd, label, args);
                    } else if (args[0].equalsIgnoreCase("leave")) {
                        LeaveCmd.runCmd(sender, cmd, label, args);
                    } else if (args[0].equalsIgnoreCase("menu")) {
                        MenuCmd.runCmd(sender, cmd, label, args);
                    } else if (args[0].equalsIgnoreCase("money")) {
                        MoneyCmd.runCmd(sender, cmd, label, args);
                    } else if (args[0].equalsIgnoreCase("prefix")) {
                        PrefixCmd.runCmd(sender, cmd, label, args);
                    } else if (args[0].equalsIgnoreCase("pvp")) {
                        PvpCmd.runCmd(sender, cmd, label, args);
                    } else if (args[0].equalsIgnoreCase("rename")) {
                        RenameCmd.runCmd(sender, cmd, label, args);
                    } else if (args[0].equalsIgnoreCase("storage")) {
                        StorageCmd.runCmd(sender, cmd, label, args);
                    } else if (args[0].equalsIgnoreCase("sethome")) {
                        SethomeCmd.runCmd(sender, cmd, label, args);

                    } else if (args[0].equalsIgnoreCase("top")) {
                        TopCmd.runCmd(sender, cmd, label, args);

                    } else if (args[0].equalsIgnoreCase("withdraw")) {
                        WithdrawCmd.runCmd(sender, cmd, label, args);
                    } else {
                        // An unknown word falls back to the same usage choice as a call with no
                        // arguments.
                        if (ClanManager.getClanPlayer(sender.getName()) == null) {

                            for (String msg : Messages.no_clan_usage) {
                                sender.sendMessage(msg);
                            }
                        } else {

                            for (String msg : Messages.clan_usage) {
                                sender.sendMessage(msg);
                            }
                        }
                    }
                }
            }
        }

        // Returning true in every branch keeps Bukkit from printing the command's own usage line,
        // so all feedback comes from the messages above.
        return true;
    }
}
