// Stand-in for the Bukkit API (org.bukkit.Server): what the plug-ins ask of the host.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Declares only part of Bukkit's Server: there is nothing for whitelists, bans, boss bars, recipes
 * or creating worlds.
 */
public interface Server {
    Logger getLogger();

    String getName();

    String getVersion();

    String getBukkitVersion();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ConsoleCommandSender getConsoleSender();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(String name);

    Player getPlayer(UUID id);

    Player getPlayerExact(String name);

    List<World> getWorlds();

    World getWorld(String name);

    int broadcast(String message, String permission);

    int broadcastMessage(String message);

    boolean dispatchCommand(CommandSender sender, String commandLine);

    ServicesManager getServicesManager();

    Inventory createInventory(InventoryHolder owner, int size, String title);

    ItemFactory getItemFactory();

    OfflinePlayer getOfflinePlayer(String name);
}
