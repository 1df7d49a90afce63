package me.dradalia.aac.checks.combat;

import me.dradalia.aac.check.material.HiddenStrings;

/** Holder of hidden strings: hands them on to the first commit's decoder. */
class MessageText {
    static String decode(String s) { return HiddenStrings.decode(s); }
}
