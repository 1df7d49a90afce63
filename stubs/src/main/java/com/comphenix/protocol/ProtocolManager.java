// Stand-in for ProtocolLib (com.comphenix.protocol.ProtocolManager).
package com.comphenix.protocol;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketListener;
import com.comphenix.protocol.utility.MinecraftVersion;

public interface ProtocolManager {
    void addPacketListener(PacketListener listener);

    void removePacketListener(PacketListener listener);

    void removePacketListeners(Plugin plugin);

    MinecraftVersion getMinecraftVersion();

    /** Sends a packet to a player: the sending listeners see it first. */
    void sendServerPacket(Player receiver, PacketContainer packet);

    /** Hands a packet to the server as if the player's client had sent it: the receiving listeners see it first. */
    void receiveClientPacket(Player sender, PacketContainer packet);
}
