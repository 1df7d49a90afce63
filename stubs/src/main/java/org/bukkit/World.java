// Stand-in for the Bukkit API (org.bukkit.World): a named world holding entities.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public interface World {
    String getName();

    List<Player> getPlayers();

    List<Entity> getEntities();

    Location getSpawnLocation();

    Entity spawnEntity(Location location, EntityType type);
}
