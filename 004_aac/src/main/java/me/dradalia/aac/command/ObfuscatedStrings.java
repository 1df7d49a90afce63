package me.dradalia.aac.command;

import me.dradalia.aac.check.material.HiddenStrings;

/** Holder of hidden strings: hands them on to the first commit's decoder. */
class ObfuscatedStrings {
    static String A(String s) { return HiddenStrings.decode(s); }
    static String decode(String s) { return HiddenStrings.decode(s); }
}
