// Stand-in for the Minecraft server's world: its chunk provider, whose player chunk map tracks entities.
package net.minecraft.server.v1_16_R3;

import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;

public class WorldServer {
    private final ChunkProviderServer chunkProvider;

    public WorldServer(CraftWorld world) {
        this.chunkProvider = new ChunkProviderServer(new PlayerChunkMap(world));
    }

    public ChunkProviderServer getChunkProvider() {
        return chunkProvider;
    }
}
