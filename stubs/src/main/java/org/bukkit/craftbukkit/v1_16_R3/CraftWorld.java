// Stand-in for the server's world: a flat, empty world that holds entities.
package org.bukkit.craftbukkit.v1_16_R3;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.v1_16_R3.WorldServer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftLivingEntity;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class CraftWorld implements World {
    private final CraftServer server;
    private final String name;
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public CraftWorld(CraftServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player) {
                players.add((Player) entity);
            }
        }
        return players;
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    @Override
    public Location getSpawnLocation() {
        // This is always the same fixed point. The real world returns its own stored spawn, which
        // can be moved.
        return new Location(this, 0.5, 64, 0.5);
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        Location at = location.clone();
        at.setWorld(this);
        CraftEntity entity = type.isAlive() ? new CraftLivingEntity(server, type, UUID.randomUUID(), at)
                : new CraftEntity(server, type, UUID.randomUUID(), at);
        entities.add(entity);
        return entity;
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    private WorldServer handle;

    /** The Minecraft side of this world. */
    public synchronized WorldServer getHandle() {
        if (handle == null) {
            handle = new WorldServer(this);
        }
        return handle;
    }
}
