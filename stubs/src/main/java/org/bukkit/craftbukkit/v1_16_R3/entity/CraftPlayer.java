// Stand-in for the server's player: a person at the stand-in console; what reaches them is printed with their name.
package org.bukkit.craftbukkit.v1_16_R3.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R3.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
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
        PermissionAttachment attachment = new PermissionAttachment(plugin);
        attachment.setPermission(permission, value);
        attachments.add(attachment);
        return attachment;
    }
}
