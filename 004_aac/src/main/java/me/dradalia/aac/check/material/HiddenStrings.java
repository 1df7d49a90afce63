package me.dradalia.aac.check.material;

/**
 * Public hand-on to StringDecoder.decode, for the holders of hidden strings in the other packages.
 */
public final class HiddenStrings {
    public static String decode(Object string) {
        return StringDecoder.decode(string);
    }
}
