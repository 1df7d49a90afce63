// Stand-in for ProtocolLib's packet manager: packets pass the registered listeners by priority, and every packet
// that reaches a player is recorded for that player.
package com.comphenix.protocol.injector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;
import com.comphenix.protocol.utility.MinecraftVersion;

public class PacketFilterManager implements ProtocolManager {
    private final List<PacketListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<UUID, List<PacketContainer>> sent = new ConcurrentHashMap<>();

    @Override
    public void addPacketListener(PacketListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removePacketListener(PacketListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void removePacketListeners(Plugin plugin) {
        listeners.removeIf(listener -> listener.getPlugin() == plugin);
    }

    public void removeAll() {
        listeners.clear();
        sent.clear();
    }

    @Override
    public MinecraftVersion getMinecraftVersion() {
        String version = Bukkit.getServer().getVersion();
        int start = version.indexOf("(MC: ");
        return new MinecraftVersion(start < 0 ? version : version.substring(start + 5, version.indexOf(')', start)));
    }

    private List<PacketListener> listenersFor(PacketContainer packet) {
        List<PacketListener> result = new ArrayList<>();
        for (PacketListener listener : listeners) {
            if (listener.getTypes().contains(packet.getType())) {
                result.add(listener);
            }
        }
        result.sort(Comparator.comparing(PacketListener::getPriority));
        return result;
    }

    @Override
    public void sendServerPacket(Player receiver, PacketContainer packet) {
        PacketEvent event = new PacketEvent(receiver, packet, true);
        for (PacketListener listener : listenersFor(packet)) {
            listener.onPacketSending(event);
        }
        // An uncancelled packet is only recorded for getSentPackets and nothing goes to a client,
        // unlike ProtocolLib, which writes it to the player's connection.
        if (!event.isCancelled()) {
            sent.computeIfAbsent(receiver.getUniqueId(), id -> new CopyOnWriteArrayList<>()).add(event.getPacket());
        }
    }

    @Override
    public void receiveClientPacket(Player sender, PacketContainer packet) {
        PacketEvent event = new PacketEvent(sender, packet, false);
        // Only the listeners run: the packet never reaches the server even when uncancelled,
        // whereas ProtocolLib passes it to the server's packet handling.
        for (PacketListener listener : listenersFor(packet)) {
            listener.onPacketReceiving(event);
        }
    }

    /** The packets that reached a player, oldest first. */
    public List<PacketContainer> getSentPackets(Player receiver) {
        return sent.getOrDefault(receiver.getUniqueId(), List.of());
    }
}
