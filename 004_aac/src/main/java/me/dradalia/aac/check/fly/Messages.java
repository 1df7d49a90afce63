package me.dradalia.aac.check.fly;

import me.dradalia.aac.check.material.HiddenStrings;

/** Holder of hidden strings: hands them on to the first commit's decoder. */
class Messages {
    static class Text {
        static String decode(String s) { return HiddenStrings.decode(s); }
    }
}
