// Stand-in for the Minecraft server's equipment packet: what an entity wears and holds, by slot.
package net.minecraft.server.v1_16_R3;

import java.util.List;

import com.mojang.datafixers.util.Pair;

public class PacketPlayOutEntityEquipment implements Packet<Object> {
    private int a;
    private List<Pair<EnumItemSlot, ItemStack>> b;

    public PacketPlayOutEntityEquipment(int entityId, List<Pair<EnumItemSlot, ItemStack>> items) {
        this.a = entityId;
        this.b = items;
    }

    @Override
    public String toString() {
        return "EntityEquipment{entity=" + a + ", " + b + "}";
    }
}
