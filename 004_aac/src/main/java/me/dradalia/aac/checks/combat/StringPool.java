package me.dradalia.aac.checks.combat;

import me.dradalia.aac.check.material.HiddenStrings;

/** Holder of hidden strings: hands them on to the first commit's decoder. */
class StringPool {
    static class Decoder {
        static String key(String s) { return HiddenStrings.decode(s); }
    }
}
