package me.dradalia.aac.dispatch;

import me.dradalia.aac.check.material.HiddenStrings;

/** Holder of hidden strings: hands them on to the first commit's decoder. */
class Messages {
    static String decode(String s) { return HiddenStrings.decode(s); }
}
