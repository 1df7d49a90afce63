package me.dradalia.aac.bootstrap;

import me.dradalia.aac.check.material.HiddenStrings;

/** Holder of hidden strings: hands them on to the first commit's decoder. */
class StringDecoder {
    static String decode(String s) { return HiddenStrings.decode(s); }
}
