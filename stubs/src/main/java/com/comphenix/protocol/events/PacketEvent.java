// Stand-in for ProtocolLib (com.comphenix.protocol.events.PacketEvent): one packet on its way to or from a player.
package com.comphenix.protocol.events;

import org.bukkit.entity.Player;

import com.comphenix.protocol.PacketType;

public class PacketEvent {
    private final Player player;
    private final boolean serverPacket;
    private PacketContainer packet;
    private boolean cancelled;

    public PacketEvent(Player player, PacketContainer packet, boolean serverPacket) {
        this.player = player;
        this.packet = packet;
        this.serverPacket = serverPacket;
    }

    public Player getPlayer() {
        return player;
    }

    public PacketContainer getPacket() {
        return packet;
    }

    public void setPacket(PacketContainer packet) {
        this.packet = packet;
    }

    public PacketType getPacketType() {
        return packet.getType();
    }

    public boolean isServerPacket() {
        return serverPacket;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * No read-only state here: ProtocolLib refuses changes from MONITOR listeners, but this stub
     * accepts them.
     */
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
