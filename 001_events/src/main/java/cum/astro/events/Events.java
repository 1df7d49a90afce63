/*
 * Registers one new PlayerListener with the server's plugin manager on enable.
 */
package cum.astro.events;

import org.bukkit.plugin.java.JavaPlugin;

public class Events extends JavaPlugin {

    @Override
    public void onEnable() {
        getServer().getPluginManager().registerEvents(new PlayerListener(), this);
    }
}
