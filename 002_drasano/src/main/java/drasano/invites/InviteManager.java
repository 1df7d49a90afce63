package drasano.invites;

import drasano.objects.Invite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pending clan invites, in memory only. Keyed by the invited player's lowercased name; a player may
 * hold invites from several clans, and the newest one is the one answered.
 */
public class InviteManager {

    private static final Map<String, List<Invite>> invites = new HashMap<>();

    // Новое приглашение; прежнее приглашение того же клана заменяется
    public static synchronized void addInvite(String target, String inviter, String clan_name) {
        List<Invite> list = invites.computeIfAbsent(target.toLowerCase(), key -> new ArrayList<>());
        list.removeIf(invite -> invite.getClan_name().equalsIgnoreCase(clan_name));
        list.add(new Invite(inviter, clan_name));
    }

    public static synchronized boolean hasInvite(String target) {
        return invites.containsKey(target.toLowerCase());
    }

    // Последнее приглашение игрока, или null
    public static synchronized Invite getInvite(String target) {
        List<Invite> list = invites.get(target.toLowerCase());
        return list == null ? null : list.get(list.size() - 1);
    }

    public static synchronized void removeInvites(String target) {
        invites.remove(target.toLowerCase());
    }

    public static synchronized boolean hasInviteInviter(String inviter) {
        for (List<Invite> list : invites.values()) {
            for (Invite invite : list) {
                if (invite.getInviter().equalsIgnoreCase(inviter)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static synchronized void removeInvitesByInviter(String inviter) {
        invites.values().forEach(list -> list.removeIf(invite -> invite.getInviter().equalsIgnoreCase(inviter)));
        invites.values().removeIf(List::isEmpty);
    }

}
