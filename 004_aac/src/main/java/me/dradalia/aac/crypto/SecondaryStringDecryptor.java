package me.dradalia.aac.crypto;

import me.dradalia.aac.check.material.HiddenStrings;

/** Holder of hidden strings: hands them on to the first commit's decoder. */
class SecondaryStringDecryptor {
    static String decrypt(String s) { return HiddenStrings.decode(s); }
}
