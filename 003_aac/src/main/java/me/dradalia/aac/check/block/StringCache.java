package me.dradalia.aac.check.block;

import me.dradalia.aac.check.material.HiddenStrings;

/** Holder of hidden strings: hands them on to the first commit's decoder. */
class StringCache {
    static String get(String s) { return HiddenStrings.decode(s); }
}
