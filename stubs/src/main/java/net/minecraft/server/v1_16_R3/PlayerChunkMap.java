// Stand-in for the Minecraft server's player chunk map: for an entity id, the tracker of the players who see that
// entity. The stand-in world has no view distance: every other player in the world sees it.
package net.minecraft.server.v1_16_R3;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class PlayerChunkMap {
    private final CraftWorld world;
    public final Trackers trackedEntities = new Trackers();

    public PlayerChunkMap(CraftWorld world) {
        this.world = world;
    }

    public class EntityTracker {
        public final Set<EntityPlayer> trackedPlayers = new LinkedHashSet<>();
    }

    /** The trackers by entity id, worked out from the world's entities when asked. */
    public class Trackers extends AbstractMap<Integer, EntityTracker> {
        public EntityTracker get(int id) {
            for (Entity entity : world.getEntities()) {
                if (entity.getEntityId() == id) {
                    EntityTracker tracker = new EntityTracker();
                    for (Player player : world.getPlayers()) {
                        if (player.getEntityId() != id) {
                            tracker.trackedPlayers.add(((CraftPlayer) player).getHandle());
                        }
                    }
                    return tracker;
                }
            }
            return null;
        }

        @Override
        public EntityTracker get(Object key) {
            return key instanceof Integer ? get((int) (Integer) key) : null;
        }

        @Override
        public Set<Entry<Integer, EntityTracker>> entrySet() {
            Set<Entry<Integer, EntityTracker>> entries = new HashSet<>();
            for (Entity entity : world.getEntities()) {
                entries.add(new SimpleImmutableEntry<>(entity.getEntityId(), get(entity.getEntityId())));
            }
            return entries;
        }
    }
}
