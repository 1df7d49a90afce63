/*
 * Rewrites outgoing entity-equipment packets through ProtocolLib so that clan mates see a glowing
 * member in the dyed armour from GlowManager.getItems. The adapter listens only for that server
 * packet type. It maps the packet's entity id back to an online player, then checks
 * ClanManager.glows and the clan's member map before changing the item list.
 */
package drasano.api;

import drasano.Clans;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ConnectionSide;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.v1_16_R3.EnumItemSlot;
import net.minecraft.server.v1_16_R3.ItemStack;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class GlowProtocolListener extends PacketAdapter {

    public GlowProtocolListener() {
        super(Clans.getInstance(), PacketType.Play.Server.ENTITY_EQUIPMENT);
        connectionSide = ConnectionSide.SERVER_SIDE;
    }

    /**
     * Linear scan of online players; returns null when the id belongs to no online player, such as
     * a mob.
     */
    private Player getById(int id) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getEntityId() == id) {
                return player;
            }
        }
        return null;
    }

    @Override
    public void onPacketReceiving(PacketEvent event) {
    
    }

    /**
     * A member of a clan in ClanManager.glows is shown to clan mates in the armour of
     * GlowManager.getItems; the other slots of the packet and every other viewer stay as sent.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onPacketSending(PacketEvent event) {
        Player owner = getById(event.getPacket().getIntegers().read(0));
        if (owner == null || !ClanManager.glows.containsKey(owner.getName())) return;
        Clan clan = ClanManager.clans.get(ClanManager.glows.get(owner.getName()));
        // event.getPlayer() is the viewer receiving the packet. The clan member map is keyed by
        // lower-cased names, while glows is looked up by the exact name.
        if (clan == null || !clan.getMembers().containsKey(event.getPlayer().getName().toLowerCase())) return;
        User user = clan.getMembers().get(owner.getName().toLowerCase());
        if (user == null) return;

        List<Pair<EnumItemSlot, ItemStack>> armor = GlowManager.getItems(clan, user);
        List<Pair<EnumItemSlot, ItemStack>> items = new ArrayList<>();
        // Keeps only pairs whose slot is not one of the four armour slots. For example, a packet
        // holding a MAINHAND sword and a HEAD iron helmet becomes the MAINHAND sword plus the four
        // leather pieces.
        for (Pair<EnumItemSlot, ItemStack> pair : (List<Pair<EnumItemSlot, ItemStack>>) event.getPacket().getSpecificModifier(List.class).read(0)) {
            if (armor.stream().noneMatch(a -> a.getFirst() == pair.getFirst())) items.add(pair);
        }
        items.addAll(armor);
        event.getPacket().getSpecificModifier(List.class).write(0, items);
    }
}
