// Stand-in for the Bukkit API (org.bukkit.permissions.Permissible).
package org.bukkit.permissions;

import org.bukkit.plugin.Plugin;

/**
 * Bukkit inherits isOp and setOp from ServerOperator.
 */
public interface Permissible {
    boolean isOp();

    void setOp(boolean value);

    boolean isPermissionSet(String name);

    boolean hasPermission(String name);

    PermissionAttachment addAttachment(Plugin plugin, String name, boolean value);
}
