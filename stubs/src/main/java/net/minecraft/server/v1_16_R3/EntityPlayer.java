// Stand-in for the Minecraft server's player entity: the handle of a CraftPlayer (its connection, its equipment).
package net.minecraft.server.v1_16_R3;

import java.util.UUID;

import org.bukkit.craftbukkit.v1_16_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftItemStack;

public class EntityPlayer {
    private final CraftPlayer bukkit;
    public PlayerConnection playerConnection;

    public EntityPlayer(CraftPlayer bukkit) {
        this.bukkit = bukkit;
        this.playerConnection = new PlayerConnection(this);
    }

    public CraftPlayer getBukkitEntity() {
        return bukkit;
    }

    public String getName() {
        return bukkit.getName();
    }

    public int getId() {
        return bukkit.getEntityId();
    }

    /** A copy of what the player wears or holds in the slot. */
    public ItemStack getEquipment(EnumItemSlot slot) {
        int index = slot.getInventorySlot();
        return CraftItemStack.asNMSCopy(bukkit.getInventory().getItem(index < 0 ? 0 : index));
    }

    /** A chat message to the player: they read its plain text. */
    public void sendMessage(IChatBaseComponent component, UUID sender) {
        bukkit.sendMessage(component.getString());
    }
}
