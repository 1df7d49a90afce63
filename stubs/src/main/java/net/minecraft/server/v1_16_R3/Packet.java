// Stand-in for the Minecraft server's packet type.
package net.minecraft.server.v1_16_R3;

public interface Packet<T> {
}
