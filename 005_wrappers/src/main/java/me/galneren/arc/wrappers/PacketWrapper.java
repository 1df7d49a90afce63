/*
 * Defines a Bukkit plugin class whose enable callback does no work.
 */
package me.galneren.arc.wrappers;

import org.bukkit.plugin.java.JavaPlugin;

public class PacketWrapper extends JavaPlugin {

    @Override
    public void onEnable() {
    }
}
