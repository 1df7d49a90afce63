// Stand-in for the Bukkit API (org.bukkit.entity.Player): a connected player, driven from the stand-in console.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;

public interface Player extends HumanEntity, OfflinePlayer {
    String getDisplayName();

    boolean isOnline();

    void kickPlayer(String message);

    void chat(String message);

    boolean performCommand(String command);

    void playSound(Location location, Sound sound, float volume, float pitch);
}
