// Stand-in for the Minecraft server's connection to a player: packets sent to them pass ProtocolLib's listeners and
// are recorded per receiver there.
package net.minecraft.server.v1_16_R3;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;

public class PlayerConnection {
    private final EntityPlayer player;

    public PlayerConnection(EntityPlayer player) {
        this.player = player;
    }

    public void sendPacket(Packet<?> packet) {
        PacketType type = packet instanceof PacketPlayOutEntityEquipment ? PacketType.Play.Server.ENTITY_EQUIPMENT : null;
        if (type == null) {
            throw new IllegalArgumentException("Unknown packet " + packet);
        }
        ProtocolLibrary.getProtocolManager().sendServerPacket(player.getBukkitEntity(), new PacketContainer(type, packet));
    }
}
