/*
 * Lists the clan permissions and converts them to and from text, plus a fixed cycle through them
 * and a full listing. getNext hard-codes the declaration order, so its switch has to change
 * whenever the constants do.
 */
package drasano.enums;

import java.util.ArrayList;
import java.util.List;

public enum PermissionType {
	SHOWBALANCE,
	ADDBALANCE,
	TAKEBALANCE,
	INVITE,
	KICK,
	PVP,
	RENAME,
	SETHOME,
	HOME,
	DELHOME,
	STORAGE,
	PERMS,
	PREFIX;

	/**
	 * Returns the constant's own name. Each constant has a case, so the SHOWBALANCE default is
	 * never reached.
	 */
	public static String parsePermission(PermissionType perm) {
		switch (perm) {
		case ADDBALANCE:
			return "ADDBALANCE";
		case DELHOME:
			return "DELHOME";
		case HOME:
			return "HOME";
		case INVITE:
			return "INVITE";
		case KICK:
			return "KICK";
		case PERMS:
			return "PERMS";
		case PREFIX:
			return "PREFIX";
		case PVP:
			return "PVP";
		case RENAME:
			return "RENAME";
		case SETHOME:
			return "SETHOME";
		case SHOWBALANCE:
			return "SHOWBALANCE";
		case STORAGE:
			return "STORAGE";
		case TAKEBALANCE:
			return "TAKEBALANCE";
		default:
			return "SHOWBALANCE";
		}
	}

	/**
	 * Upper-cases the input first, so "sethome" gives SETHOME. Unknown text falls back to
	 * SHOWBALANCE, and null throws NullPointerException.
	 */
	public static PermissionType parsePermission(String perm) {
		switch (perm.toUpperCase()) {
		case "SHOWBALANCE":
			return SHOWBALANCE;
		case "ADDBALANCE":
			return ADDBALANCE;
		case "TAKEBALANCE":
			return TAKEBALANCE;
		case "INVITE":
			return INVITE;
		case "KICK":
			return KICK;
		case "PVP":
			return PVP;
		case "RENAME":
			return RENAME;
		case "SETHOME":
			return SETHOME;
		case "HOME":
			return HOME;
		case "DELHOME":
			return DELHOME;
		case "STORAGE":
			return STORAGE;
		case "PERMS":
			return PERMS;
		case "PREFIX":
			return PREFIX;
		default:
			return SHOWBALANCE;
		}
	}

	/**
	 * Steps to the following constant and wraps from PREFIX back to SHOWBALANCE. For example,
	 * PERMS gives PREFIX, and PREFIX gives SHOWBALANCE.
	 */
	public static PermissionType getNext(PermissionType perm) {
		switch (perm) {
		case ADDBALANCE:
			return TAKEBALANCE;
		case DELHOME:
			return STORAGE;
		case HOME:
			return DELHOME;
		case INVITE:
			return KICK;
		case KICK:
			return PVP;
		case PERMS:
			return PREFIX;
		case PREFIX:
			return SHOWBALANCE;
		case PVP:
			return RENAME;
		case RENAME:
			return SETHOME;
		case SETHOME:
			return HOME;
		case SHOWBALANCE:
			return ADDBALANCE;
		case STORAGE:
			return PERMS;
		case TAKEBALANCE:
			return INVITE;
		default:
			return SHOWBALANCE;
		}
	}

	/**
	 * Builds a fresh mutable list in declaration order, so callers may edit it without affecting
	 * one another.
	 */
	public static List<PermissionType> getAll() {
		List<PermissionType> perms = new ArrayList<>();
		for (PermissionType perm : values())
			perms.add(perm);
		return perms;
	}
}
