// Stand-in for ProtocolLib (com.comphenix.protocol.events.PacketAdapter).
package com.comphenix.protocol.events;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.plugin.Plugin;

import com.comphenix.protocol.PacketType;

public abstract class PacketAdapter implements PacketListener {
    protected Plugin plugin;
    protected ConnectionSide connectionSide;
    protected ListenerPriority listenerPriority;
    private final Set<PacketType> types;

    public PacketAdapter(Plugin plugin, PacketType... types) {
        this(plugin, ListenerPriority.NORMAL, types);
    }

    public PacketAdapter(Plugin plugin, ListenerPriority priority, PacketType... types) {
        this.plugin = plugin;
        this.listenerPriority = priority;
        // Both directions share this one set, while ProtocolLib's adapter keeps separate sending
        // and receiving whitelists.
        this.types = new LinkedHashSet<>(List.of(types));
        boolean server = this.types.stream().anyMatch(PacketType::isServer);
        boolean client = this.types.stream().anyMatch(PacketType::isClient);
        this.connectionSide = server && client ? ConnectionSide.BOTH
                : server ? ConnectionSide.SERVER_SIDE : ConnectionSide.CLIENT_SIDE;
    }

    @Override
    public void onPacketSending(PacketEvent event) {
    }

    @Override
    public void onPacketReceiving(PacketEvent event) {
    }

    @Override
    public Set<PacketType> getTypes() {
        return types;
    }

    @Override
    public ListenerPriority getPriority() {
        return listenerPriority;
    }

    @Override
    public Plugin getPlugin() {
        return plugin;
    }

    public ConnectionSide getConnectionSide() {
        return connectionSide;
    }
}
