// Stand-in for the server's block: a kind at a place (the stand-in world keeps no blocks).
package org.bukkit.craftbukkit.v1_16_R3.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;

public class CraftBlock implements Block {
    private final Material type;
    private final Location location;

    public CraftBlock(Material type, Location location) {
        this.type = type;
        this.location = location.clone();
    }

    @Override
    public Material getType() {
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
}
