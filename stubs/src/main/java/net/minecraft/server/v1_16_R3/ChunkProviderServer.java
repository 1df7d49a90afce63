// Stand-in for the Minecraft server's chunk provider: holds the player chunk map.
package net.minecraft.server.v1_16_R3;

public class ChunkProviderServer {
    public final PlayerChunkMap playerChunkMap;

    public ChunkProviderServer(PlayerChunkMap playerChunkMap) {
        this.playerChunkMap = playerChunkMap;
    }
}
