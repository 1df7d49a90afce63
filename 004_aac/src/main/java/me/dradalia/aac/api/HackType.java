package me.dradalia.aac.api;

/**
 * The cheats that the checks detect. getId is the slot of the type's button in the menus, getName the name that the
 * type's keys in config.yml start with.
 */
public enum HackType {
    FASTBREAK, IMPOSSIBLEINTERACT, NOSWING, NUKER, ANGLE, KILLAURA, KNOCKBACK, SPAM, REACH, FORCEFIELD, FASTBOW, FLY;

    public String getName() {
        return name().toLowerCase();
    }

    public int getId() {
        return ordinal();
    }
}
