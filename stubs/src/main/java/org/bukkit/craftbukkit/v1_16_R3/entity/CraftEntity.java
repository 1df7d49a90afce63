// Stand-in for the server's entity: an id, a place, a name; messages to it go nowhere.
package org.bukkit.craftbukkit.v1_16_R3.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R3.persistence.CraftPersistentDataContainer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;

public class CraftEntity implements Entity {
    private static final AtomicInteger IDS = new AtomicInteger();

    protected final CraftServer server;
    private final int id = IDS.incrementAndGet();
    private final UUID uuid;
    private final EntityType type;
    private Location location;
    private String customName;
    private boolean dead;

    public CraftEntity(CraftServer server, EntityType type, UUID uuid, Location location) {
        this.server = server;
        this.type = type;
        this.uuid = uuid;
        this.location = location.clone();
    }

    @Override
    public int getEntityId() {
        return id;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location target) {
        // This always moves the entity and returns true. The real server refuses, returning false,
        // for an entity that is dead or carries passengers.
        location = target.clone();
        return true;
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    @Override
    public void setCustomName(String name) {
        customName = name;
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    protected void setDead(boolean value) {
        dead = value;
    }

    @Override
    public boolean isValid() {
        return !dead;
    }

    @Override
    public void remove() {
        dead = true;
        ((CraftWorld) getWorld()).removeEntity(this);
    }

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public void sendMessage(String[] messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    @Override
    public String getName() {
        return customName != null ? customName : type.name();
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("Only players can be op");
    }

    @Override
    public boolean isPermissionSet(String name) {
        return false;
    }

    @Override
    public boolean hasPermission(String name) {
        // This is always false. A real entity, even without op, still holds permissions whose
        // default is true.
        return false;
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value) {
        // This throws here, whereas a real entity accepts permission attachments as any
        // permissible does.
        throw new UnsupportedOperationException("Only players hold permissions");
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getName() + "#" + id + "}";
    }

    private final CraftPersistentDataContainer persistentData = new CraftPersistentDataContainer();

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return persistentData;
    }
}
