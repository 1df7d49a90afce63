package me.dradalia.aac;

import me.dradalia.aac.check.material.HiddenStrings;

/** Holder of hidden strings: hands them on to the first commit's decoder. */
class j$l {
    static String G(String s) { return HiddenStrings.decode(s); }
}
