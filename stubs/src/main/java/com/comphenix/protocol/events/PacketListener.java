// Stand-in for ProtocolLib (com.comphenix.protocol.events.PacketListener).
package com.comphenix.protocol.events;

import java.util.Set;

import org.bukkit.plugin.Plugin;

import com.comphenix.protocol.PacketType;

public interface PacketListener {
    void onPacketSending(PacketEvent event);

    void onPacketReceiving(PacketEvent event);

    /**
     * ProtocolLib uses sending and receiving whitelists instead.
     */
    Set<PacketType> getTypes();

    ListenerPriority getPriority();

    Plugin getPlugin();
}
