// Stand-in for the Bukkit API (org.bukkit.entity.Player): a connected player, driven from the stand-in console.
package org.bukkit.entity;

public interface Player extends HumanEntity {
    String getDisplayName();

    boolean isOnline();

    void kickPlayer(String message);

    void chat(String message);

    boolean performCommand(String command);
}
