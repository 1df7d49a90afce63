/*
 * Builds and sends fake armour for clan members over the network, touching only the equipment
 * packets other players receive and never the real inventory. getItems makes the four dyed leather
 * pieces. sendArmors either pushes them to clan mates who currently track a member or, when turned
 * off, sends each member's real equipment again to those same viewers so their clients redraw it.
 * The single-player overload sends a prepared item list for one entity to one viewer. Packets are
 * built from NMS item stacks, so this class depends on the v1_16_R3 server internals.
 */
package drasano.api;

import drasano.utils.Utils;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.v1_16_R3.EntityPlayer;
import net.minecraft.server.v1_16_R3.EnumItemSlot;
import net.minecraft.server.v1_16_R3.ItemStack;
import net.minecraft.server.v1_16_R3.PacketPlayOutEntityEquipment;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_16_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.LeatherArmorMeta;

public class GlowManager {
    
    /**
     * Returns four slot/item pairs in the order HEAD, CHEST, LEGS, FEET, built as a fresh list on
     * every call. The colour is the user's own armour colour when the user has enabled it,
     * otherwise the clan's. For example, a user with armor_color_enable false in a red clan gets
     * four red pieces. Each piece is tagged through Utils.addItemNBT under the key clans_protocol.
     */
    public static List<Pair<EnumItemSlot, ItemStack>> getItems(Clan clan, User user) {
        Color color = user.isArmor_color_enable() ? user.getArmor_color() : clan.getArmor_color();
        List<Pair<EnumItemSlot, ItemStack>> items = new ArrayList<>();
        org.bukkit.inventory.ItemStack head = new org.bukkit.inventory.ItemStack(Material.LEATHER_HELMET);
        LeatherArmorMeta headmeta = (LeatherArmorMeta) head.getItemMeta();
        headmeta.setColor(color);
        head.setItemMeta(headmeta);
        Utils.addItemNBT(head, "clans_protocol", "");
        // asNMSCopy is taken after the colour and tag are applied, so the NMS copy carries both.
        items.add(new Pair<>(EnumItemSlot.HEAD, CraftItemStack.asNMSCopy(head)));
        org.bukkit.inventory.ItemStack chest = new org.bukkit.inventory.ItemStack(Material.LEATHER_CHESTPLATE);
        LeatherArmorMeta chestmeta = (LeatherArmorMeta) chest.getItemMeta();
        chestmeta.setColor(color);
        chest.setItemMeta(chestmeta);
        Utils.addItemNBT(chest, "clans_protocol", "");
        items.add(new Pair<>(EnumItemSlot.CHEST, CraftItemStack.asNMSCopy(chest)));
        org.bukkit.inventory.ItemStack legs = new org.bukkit.inventory.ItemStack(Material.LEATHER_LEGGINGS);
        LeatherArmorMeta legsmeta = (LeatherArmorMeta) legs.getItemMeta();
        legsmeta.setColor(color);
        legs.setItemMeta(legsmeta);
        Utils.addItemNBT(legs, "clans_protocol", "");
        items.add(new Pair<>(EnumItemSlot.LEGS, CraftItemStack.asNMSCopy(legs)));
        org.bukkit.inventory.ItemStack boots = new org.bukkit.inventory.ItemStack(Material.LEATHER_BOOTS);
        LeatherArmorMeta bootsmeta = (LeatherArmorMeta) boots.getItemMeta();
        bootsmeta.setColor(color);
        boots.setItemMeta(bootsmeta);
        Utils.addItemNBT(boots, "clans_protocol", "");
        items.add(new Pair<>(EnumItemSlot.FEET, CraftItemStack.asNMSCopy(boots)));
        return items;
    }
    public static void sendArmors(Clan clan, boolean enable) {
        if (enable) {
            for (User user : clan.getMembers().values()) {
                Player player = Bukkit.getPlayer(user.getPlayer_name());
                if (player == null || !player.isOnline()) continue;
                // Built once per member and reused for every viewer of that member.
                final List<Pair<EnumItemSlot, ItemStack>> items = getItems(clan, user);
                // Viewers are the players the server tracks as seeing this member's entity. Only
                // those whose lower-cased name is a key of the clan's member map get the packet,
                // so players outside the clan keep seeing the real armour.
                for (EntityPlayer pl : ((CraftWorld) player.getWorld()).getHandle().getChunkProvider().playerChunkMap.trackedEntities.get(player.getEntityId()).trackedPlayers) {
                    if (clan.getMembers().containsKey(pl.getName().toLowerCase())) {
                        pl.playerConnection.sendPacket(new PacketPlayOutEntityEquipment(player.getEntityId(), items));
                    }
                }
            }
        } else {
            for (User user : clan.getMembers().values()) {
                Player player = Bukkit.getPlayer(user.getPlayer_name());
                if (player == null || !player.isOnline()) continue;
                // The NMS handle supplies the member's current real equipment, which the disable
                // branch sends back so viewers drop the fake armour.
                EntityPlayer hplayer = ((CraftPlayer) player).getHandle();
                for (EntityPlayer pl : ((CraftWorld) player.getWorld()).getHandle().getChunkProvider().playerChunkMap.trackedEntities.get(player.getEntityId()).trackedPlayers) {
                    if (clan.getMembers().containsKey(pl.getName().toLowerCase())) {
                        List<Pair<EnumItemSlot, ItemStack>> items = new ArrayList<>();
                        items.add(new Pair<>(EnumItemSlot.HEAD, hplayer.getEquipment(EnumItemSlot.HEAD)));
                        items.add(new Pair<>(EnumItemSlot.CHEST, hplayer.getEquipment(EnumItemSlot.CHEST)));
                        items.add(new Pair<>(EnumItemSlot.LEGS, hplayer.getEquipment(EnumItemSlot.LEGS)));
                        items.add(new Pair<>(EnumItemSlot.FEET, hplayer.getEquipment(EnumItemSlot.FEET)));
                        pl.playerConnection.sendPacket(new PacketPlayOutEntityEquipment(player.getEntityId(), items));
                    }
                }
            }
        }
    }
    /**
     * Sends one equipment packet to player, showing the entity of sender wearing items, with no
     * clan or tracking check.
     */
    public static void sendArmors(Player player, Player sender, List<Pair<EnumItemSlot, ItemStack>> items) {
        ((CraftPlayer) player).getHandle().playerConnection.sendPacket(new PacketPlayOutEntityEquipment(sender.getEntityId(), items));
    }
}
