// Stand-in for the server's living entity: health that damage takes away.
package org.bukkit.craftbukkit.v1_16_R3.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class CraftLivingEntity extends CraftEntity implements LivingEntity {
    private double health = 20;
    private Player killer;

    public CraftLivingEntity(CraftServer server, EntityType type, UUID uuid, Location location) {
        super(server, type, uuid, location);
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double value) {
        // Values out of range are clamped here. Bukkit throws IllegalArgumentException for health
        // below zero or above the maximum.
        health = Math.max(0, Math.min(value, getMaxHealth()));
        setDead(health <= 0);
    }

    @Override
    public double getMaxHealth() {
        return 20;
    }

    @Override
    public void damage(double amount) {
        setHealth(health - amount);
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    public void setKiller(Player killer) {
        this.killer = killer;
    }
}
