package me.dradalia.aac.bootstrap2;

import me.dradalia.aac.check.material.HiddenStrings;

/** Holder of hidden strings: hands them on to the first commit's decoder. */
class StringCipher {
    static String decode(String s) { return HiddenStrings.decode(s); }
}
