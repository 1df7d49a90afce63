package me.dradalia.aac.d.menu;

import me.dradalia.aac.check.material.HiddenStrings;

/** Holder of hidden strings: hands them on to the first commit's decoder. */
class Strings {
    static String get(String s) { return HiddenStrings.decode(s); }
}
