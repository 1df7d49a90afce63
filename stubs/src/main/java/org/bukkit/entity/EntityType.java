// Stand-in for the Bukkit API (org.bukkit.entity.EntityType): the kinds the plug-ins name.
package org.bukkit.entity;

public enum EntityType {
    PLAYER(true),
    ARMOR_STAND(true),
    PIG_ZOMBIE(true),
    SKELETON(true),
    VILLAGER(true),
    WITCH(true),
    ZOMBIE(true),
    PIG(true),
    BOAT(false),
    ARROW(false);

    private final boolean alive;

    EntityType(boolean alive) {
        this.alive = alive;
    }

    public boolean isAlive() {
        return alive;
    }
}
