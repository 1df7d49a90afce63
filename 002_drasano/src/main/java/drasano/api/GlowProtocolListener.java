package drasano.api;

import drasano.Clans;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ConnectionSide;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.entity.Player;

/**
 * Hooks outgoing entity equipment packets for the plugin instance.
 */
public class GlowProtocolListener extends PacketAdapter {

    public GlowProtocolListener() {
        super(Clans.getInstance(), PacketType.Play.Server.ENTITY_EQUIPMENT);
        // Packets are handled on the server side, where equipment packets are sent.
        connectionSide = ConnectionSide.SERVER_SIDE;
    }

    private Player getById(int id) {
        return null;
    }

    @Override
    public void onPacketReceiving(PacketEvent event) {
    
    }

    @Override
    public void onPacketSending(PacketEvent event) {
        
    }
}
