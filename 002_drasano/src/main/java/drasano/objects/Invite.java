/*
 * Holds one clan invitation as two mutable strings, the inviting player's name and the clan's
 * name; the constructor and setters store whatever they are given, with no checks.
 */
package drasano.objects;

public class Invite {

    private String inviter; // Ник
    private String clan_name; // Клан

    // Приглашение клана
    public Invite(final String inviter, final String clan_name) {
        this.inviter = inviter;
        this.clan_name = clan_name;
    }

    public String getInviter() {
        return this.inviter;
    }

    public void setInviter(final String inviter) {
        this.inviter = inviter;
    }

    public String getClan_name() {
        return this.clan_name;
    }

    public void setClan_name(final String clan_name) {
        this.clan_name = clan_name;
    }

}
