package me.dradalia.aac.bootstrap;

import me.dradalia.aac.check.material.HiddenStrings;

/** Holder of hidden strings: hands them on to the first commit's decoder. */
class Bytes {
    static String decode(String s) { return HiddenStrings.decode(s); }
}
