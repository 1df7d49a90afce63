/*
 * Immutable holder for one configured sound: the constructor stores the Sound, volume and pitch
 * once and the getters return them unchanged, with no range checks.
 */
package drasano.objects;

import org.bukkit.Sound;

/**
 * A configured sound with its volume and pitch.
 */
public class SoundData {

    private final Sound sound; // Звук
    private final float volume; // Громкость
    private final float pitch; // Высота

    public SoundData(final Sound sound, final float volume, final float pitch) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    public Sound getSound() {
        return this.sound;
    }

    public float getVolume() {
        return this.volume;
    }

    public float getPitch() {
        return this.pitch;
    }

}
