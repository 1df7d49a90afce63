/*
 * Takes the standard command arguments and performs no action when run.
 */
package drasano.command.player;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

public class GlowCmd {
    public static void runCmd(CommandSender sender, Command cmd, String label, String[] args) {
    }
}
