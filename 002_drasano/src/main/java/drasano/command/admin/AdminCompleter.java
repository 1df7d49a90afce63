/*
 * Suggests completions for the admin command: the five subcommand names for the first argument,
 * then a placeholder hint for each expected later argument. Past the last expected argument it
 * returns a list holding one empty string, so no real suggestion appears.
 */
package drasano.command.admin;

import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class AdminCompleter implements TabCompleter {
    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        // Non-player senders, such as the console, get null, which Bukkit treats as a request for
        // its default completion of online player names.
        if (!(sender instanceof Player)) return null;
        // The full list is returned whatever has been typed so far.
        if (args.length == 1) return Arrays.asList("reload", "addexp", "takeexp", "setbalance", "showbalance");
        if (args[0].equalsIgnoreCase("reload")) return Arrays.asList("");
        if (args[0].equalsIgnoreCase("addexp")) {
            if (args.length == 2) {
                return Arrays.asList("<название клана>");
            } else if (args.length == 3) {
                return Arrays.asList("<количество>");
            }
            return Arrays.asList("");
        }
        if (args[0].equalsIgnoreCase("takeexp")) {
            if (args.length == 2) {
                return Arrays.asList("<название клана>");
            } else if (args.length == 3) {
                return Arrays.asList("<количество>");
            }
            return Arrays.asList("");
        }
        if (args[0].equalsIgnoreCase("setbalance")) {
            if (args.length == 2) {
                return Arrays.asList("<название клана>");
            } else if (args.length == 3) {
                return Arrays.asList("<количество>");
            }
            return Arrays.asList("");
        }
        if (args[0].equalsIgnoreCase("showbalance")) {
            if (args.length == 2) {
                return Arrays.asList("<название клана>");
            }
            return Arrays.asList("");
        }
        // An unknown first argument also returns null, so the default completion applies.
        return null;
    }
}
