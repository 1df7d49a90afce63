/*
 * Holds one executor and one tab completer for each of the plugin's two commands. The constructor
 * only creates the four handler objects. Nothing is attached to the commands until register()
 * runs, and it then sets the executor and completer on each command in turn.
 */
package drasano.command;

import drasano.Clans;
import drasano.command.admin.AdminCommand;
import drasano.command.admin.AdminCompleter;
import drasano.command.player.PlayerCommand;
import drasano.command.player.PlayerCompleter;

/**
 * Wires the admin command "drasano" and the player command "bclansft". Both must be declared
 * in plugin.yml, since getCommand returns null otherwise.
 */
public class CommandsManager {
    
    private final Clans plugin;
    private final AdminCommand adminCommand;
    private final AdminCompleter adminCompleter;
    private final PlayerCommand playerCommand;
    private final PlayerCompleter playerCompleter;
    public CommandsManager(Clans plugin) {
        this.plugin = plugin;
        adminCommand = new AdminCommand();
        adminCompleter = new AdminCompleter();
        playerCommand = new PlayerCommand();
        playerCompleter = new PlayerCompleter();
    }
    /**
     * Calling it again only assigns the same handler instances once more.
     */
    public void register() {
        plugin.getCommand("drasano").setExecutor(adminCommand);
        plugin.getCommand("drasano").setTabCompleter(adminCompleter);
        plugin.getCommand("bclansft").setExecutor(playerCommand);
        plugin.getCommand("bclansft").setTabCompleter(playerCompleter);
    }
}
