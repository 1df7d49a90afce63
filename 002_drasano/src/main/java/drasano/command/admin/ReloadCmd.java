package drasano.command.admin;

import drasano.configuration.Messages;
import drasano.utils.Utils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class ReloadCmd {

    /**
     * Rereads config.yml, the menu files and the messages, and closes open clan menus.
     */
    public static void runCmd(CommandSender sender, Command cmd, String label, String[] args) {
        Utils.reload();
        for (final String msg : Messages.admin_command_reload_success) {
            sender.sendMessage(msg);
        }
    }

}
