// Stand-in for the Bukkit API (org.bukkit.block.Block): a block of some kind at a place.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();

    Location getLocation();

    World getWorld();
}
