// Stand-in for the server's offline player: a name and the id an offline-mode server gives it.
package org.bukkit.craftbukkit.v1_16_R3;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;

public class CraftOfflinePlayer implements OfflinePlayer {
    private final String name;

    public CraftOfflinePlayer(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return CraftPlayer.offlineId(name);
    }
}
