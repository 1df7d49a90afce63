// Stand-in for the Bukkit API (org.bukkit.permissions.PermissionDefault): who holds a permission nobody set.
package org.bukkit.permissions;

public enum PermissionDefault {
    TRUE, FALSE, OP, NOT_OP;

    public boolean getValue(boolean op) {
        switch (this) {
            case TRUE:
                return true;
            case FALSE:
                return false;
            case OP:
                return op;
            default:
                return !op;
        }
    }

    public static PermissionDefault getByName(String name) {
        switch (name.toLowerCase().replace("-", "").replace("_", "")) {
            case "true":
                return TRUE;
            case "false":
                return FALSE;
            case "notop":
            case "!op":
                return NOT_OP;
            // Any other name gives OP here, unlike Bukkit, which gives null for a name it does not
            // know.
            default:
                return OP;
        }
    }
}
