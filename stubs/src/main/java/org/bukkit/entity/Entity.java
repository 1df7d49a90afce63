// Stand-in for the Bukkit API (org.bukkit.entity.Entity).
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Declares only part of Bukkit's Entity: there is no velocity, passenger or metadata handling.
 */
public interface Entity extends CommandSender {
    int getEntityId();

    UUID getUniqueId();

    EntityType getType();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    String getCustomName();

    void setCustomName(String name);

    boolean isDead();

    boolean isValid();

    void remove();

    PersistentDataContainer getPersistentDataContainer();
}
