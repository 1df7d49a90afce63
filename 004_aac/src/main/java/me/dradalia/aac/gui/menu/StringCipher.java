package me.dradalia.aac.gui.menu;

import me.dradalia.aac.check.material.HiddenStrings;

/** Holder of hidden strings: hands them on to the first commit's decoder. */
class StringCipher {
    static String decrypt(String s) { return HiddenStrings.decode(s); }
}
