// Stand-in for the server's player: a person at the stand-in console; what reaches them is printed with their name.
package org.bukkit.craftbukkit.v1_16_R3.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.v1_16_R3.EntityPlayer;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_16_R3.inventory.CraftInventoryPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

public class CraftPlayer extends CraftLivingEntity implements Player {
    private final String name;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final List<PermissionAttachment> attachments = new ArrayList<>();
    private boolean online = true;

    public CraftPlayer(CraftServer server, String name, Location location) {
        super(server, EntityType.PLAYER, offlineId(name), location);
        this.name = name;
    }

    /** The id an offline-mode server gives a name. */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        received.add(message);
        server.deliver(name, message);
    }

    /** Every message that reached this player, oldest first. */
    public List<String> getReceivedMessages() {
        return received;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean value) {
        online = value;
    }

    @Override
    public void kickPlayer(String message) {
        server.kick(this, message);
    }

    @Override
    public void chat(String message) {
        server.chat(this, message);
    }

    @Override
    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    @Override
    public boolean isOp() {
        return server.isOp(name);
    }

    @Override
    public void setOp(boolean value) {
        server.setOp(name, value);
    }

    @Override
    public boolean isPermissionSet(String permission) {
        String key = permission.toLowerCase();
        return attachments.stream().anyMatch(attachment -> attachment.getPermissions().containsKey(key));
    }

    @Override
    public boolean hasPermission(String permission) {
        String key = permission.toLowerCase();
        // Child permissions are not expanded here. Bukkit also grants or denies the registered
        // children of a permission that an attachment sets.
        for (int i = attachments.size() - 1; i >= 0; i--) {
            Map<String, Boolean> set = attachments.get(i).getPermissions();
            if (set.containsKey(key)) {
                return set.get(key);
            }
        }
        return server.permissionDefault(key).getValue(isOp());
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, String permission, boolean value) {
        // A disabled plugin is accepted here. Bukkit throws IllegalArgumentException when the
        // plugin is null or disabled.
        PermissionAttachment attachment = new PermissionAttachment(plugin);
        attachment.setPermission(permission, value);
        attachments.add(attachment);
        return attachment;
    }

    private EntityPlayer handle;
    private final CraftInventoryPlayer inventory = new CraftInventoryPlayer(this);
    private final CraftInventory crafting = new CraftInventory(this, 5, "Crafting");
    private volatile InventoryView openView;
    private ItemStack cursor;
    private final List<String> sounds = new CopyOnWriteArrayList<>();

    /** The Minecraft side of this player: its connection and equipment. */
    public synchronized EntityPlayer getHandle() {
        if (handle == null) {
            handle = new EntityPlayer(this);
        }
        return handle;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** The open inventory over the player's own; with none open, the player's crafting grid. */
    @Override
    public InventoryView getOpenInventory() {
        InventoryView view = openView;
        return view != null ? view : new InventoryView(crafting, inventory, this, "Crafting");
    }

    /** Opens an inventory (closing the one open) and shows its title and items to the player. */
    @Override
    public InventoryView openInventory(Inventory top) {
        // No inventory open event is fired, so nothing can cancel the opening. CraftBukkit fires
        // one, and a cancelled event leaves the inventory unopened.
        closeInventory();
        String title = top instanceof CraftInventory ? ((CraftInventory) top).getTitle() : "Inventory";
        InventoryView view = new InventoryView(top, inventory, this, title);
        openView = view;
        server.deliver(name, "[open] " + title + (top instanceof CraftInventory ? ((CraftInventory) top).describe() : ""));
        return view;
    }

    @Override
    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) {
            return;
        }
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
        openView = null;
        if (cursor != null) {
            inventory.addItem(cursor);
            cursor = null;
        }
        server.deliver(name, "[close] " + view.getTitle());
    }

    /** What the player holds on the cursor while an inventory is open. */
    public ItemStack getItemOnCursor() {
        return cursor;
    }

    public void setItemOnCursor(ItemStack item) {
        cursor = item;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Location, volume and pitch are ignored, and only the sound's name is recorded and
        // printed. Bukkit plays the sound at that place with that volume and pitch.
        sounds.add(sound.name());
        server.deliver(name, "[sound] " + sound.name());
    }

    /** Every sound played to this player, oldest first. */
    public List<String> getPlayedSounds() {
        return sounds;
    }
}
