/*
 * Filters incoming packets of the registered types, dropping those from exempt players and
 * use-entity packets whose action is not an attack. It stamps each remaining packet with its
 * receive time in milliseconds. It then schedules a DelayedAttackCheck on the main thread five
 * ticks later, passing this listener, the plugin, the player and that time.
 */
package me.dradalia.aac.checks.interaction;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.EnumWrappers.EntityUseAction;

import me.dradalia.aac.AAC;
import me.dradalia.aac.packet.wrapper.ListenerSettings;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

class AttackPacketListener extends PacketAdapter {

    final CheckHolder check;

    /**
     * The packet types given here decide which packets reach onPacketReceiving; any other
     * registered type skips the attack-action filter.
     */
    AttackPacketListener(CheckHolder check, Plugin plugin, PacketType... types) {
        super(plugin, types);
        this.check = check;
    }

    @Override
    public void onPacketReceiving(PacketEvent event) {

        // Check if the player is exempt from checks
        if (((AAC) this.plugin).checkLoader.isExempt(event.getPlayer())) return;

        // Ignore use-entity packets that aren't attacks
        if (event.getPacketType() == ListenerSettings.TYPE) {
            PacketContainer packet = event.getPacket();
            ListenerSettings useEntity = new ListenerSettings(packet);
            if (useEntity.getAction() != EntityUseAction.ATTACK) return;
        }

        // Time the packet was received
        final long packetTime = System.currentTimeMillis();

        Player player = event.getPlayer();
        // Casting needs the plugin from construction to be an AAC instance, as the exemption check
        // already assumes.
        AAC aac = (AAC) this.plugin;

        // Run the check on the main thread five ticks later
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this.plugin, new DelayedAttackCheck(this, aac, player, packetTime), 5);
    }
}
