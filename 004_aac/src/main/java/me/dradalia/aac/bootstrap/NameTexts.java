package me.dradalia.aac.bootstrap;

import me.dradalia.aac.check.material.HiddenStrings;

/** Holder of hidden strings: hands them on to the first commit's decoder. */
class NameTexts {
    static String get(String s) { return HiddenStrings.decode(s); }
}
