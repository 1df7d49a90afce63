/*
 * Immutable clan home: the constructor sets all six fields once and the getters only return them.
 */
package drasano.objects;

/**
 * A clan home: world name, position and view direction.
 */
public class Home {

    /**
     * Kept as a world name, not a World object, so turning a home into a location needs a lookup
     * by this name.
     */
    private final String world; // Мир
    private final double x;
    private final double y;
    private final double z;
    private final float yaw;
    private final float pitch;

    public Home(final String world, final double x, final double y, final double z, final float yaw, final float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public String getWorld() {
        return this.world;
    }

    public double getX() {
        return this.x;
    }

    public double getY() {
        return this.y;
    }

    public double getZ() {
        return this.z;
    }

    public float getYaw() {
        return this.yaw;
    }

    public float getPitch() {
        return this.pitch;
    }

}
