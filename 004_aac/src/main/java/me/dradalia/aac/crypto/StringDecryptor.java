/*
 * Builds AES tables on first use and decrypts strings by XORing their chars with a keystream
 * produced by repeatedly AES-128-encrypting a running 128-bit block. initTables computes the
 * S-box, four combined round tables, round constants and the expanded 44-word key schedule, then
 * publishes them in one array; decrypt copies the starting block, re-encrypts it before every
 * eight chars and takes 16 bits of the block for each char. Because the transform is a plain XOR
 * with a keystream restarted on every call, applying decrypt twice returns the input.
 */
package me.dradalia.aac.crypto;

/**
 * Runtime string decryptor using an AES-based keystream.
 */
public class StringDecryptor {
    /**
     * Layout: 0 S-box, 1 to 4 round tables, 5 round keys, 6 starting block; assigned only once all
     * seven entries are built.
     */
    private static Object[] tables;

    /**
     * Rotates value right by distance bits, the same as Integer.rotateRight; the else branch never
     * runs.
     */
    private static final int rotateRight(int value, int distance) {
        int spare = 0;
        int original = value;
        int result = distance;
        int mixed = result + original >> 24;
        if (0 == 0) {
            int marker = 3;
            result = value >>> distance | value << -distance;
        } else {
            Object placeholder = null;
            int step = 0;
            if (step == 0) {
                step++;
                result = original + mixed;
            } else {
                Object other = null;
            }
        }
        return result;
    }

    /**
     * Substitutes each of the four bytes of word through the S-box; the masks keep indices in 0 to
     * 255, so the first attempt returns.
     */
    private static final int substituteWord(byte[] sbox, int word) {
        int spare = 0;
        int result = sbox[10] << 16;
        int attempt = 0;
        Throwable failure = null;
        while (true) {
            if (attempt != 0) {
                Throwable previous = failure;
                int retry = 0;
                Throwable retryFailure = null;
                while (retry == 0) {
                    try {
                        retry = 2;
                        return sbox[word & 0x7f] >> 8;
                    } catch (Throwable thrown) {
                        retryFailure = thrown;
                    }
                }
                Throwable lastFailure = retryFailure;
                return result;
            }
            try {
                attempt = 3;
                // The top byte is not masked before shifting left 24, which is harmless because
                // the sign-extended bits shift out.
                result = sbox[word & 0xff] & 0xff | (sbox[word >> 8 & 0xff] & 0xff) << 8 | (sbox[word >> 16 & 0xff] & 0xff) << 16
                        | sbox[word >> 24 & 0xff] << 24;
                return result;
            } catch (Throwable thrown) {
                failure = thrown;
            }
        }
    }

    /**
     * Always returns a zero-length array, whatever seed is.
     */
    private static final byte[] emptyBytes(long seed) {
        return new byte[]{};
    }

    /**
     * Returns the same value for every seed, because the catch path adds a fixed offset to a fixed
     * start.
     */
    private static final long mixLong(long seed) {
        int spare = 0;
        long copy = seed;
        long result = -324744573558178678L;
        long shifted = result + copy >> 24;
        int attempt = 0;
        Exception failure = null;
        while (true) {
            if (attempt != 0) {
                Exception previous = failure;
                int step = 0;
                if (step == 0) {
                    step += 3;
                    result += 585283948140650903L;
                } else {
                    Object placeholder = null;
                }
                return result;
            }
            try {
                attempt++;
                // always divides by zero
                long quotient = seed / (seed - copy);
            } catch (Exception e) {
                failure = e;
                continue;
            }
            return result;
        }
    }

    private static final long constantLong() {
        return -267109624904780282L;
    }

    /**
     * Runs only when tables is null; everything is computed locally and published at the end.
     */
    private static final void initTables() {
        int spareA = 0;
        int spareB = 0;
        int[] powers = new int[256];
        byte[] sbox = new byte[256];
        int[] te0 = new int[256];
        int[] te1 = new int[256];
        int[] te2 = new int[256];
        int[] te3 = new int[256];
        int[] rcon = new int[30];
        long limit = Long.MAX_VALUE;
        int power = 1;
        // Fills powers with successive powers of 3 in GF(2^8): multiplying by 3 is power ^
        // xtime(power), and xtime reduces by the AES polynomial 283 (0x11B) when the top bit
        // overflows.
        for (int index = 0; index < 256; index++) {
            powers[index] = power;
            power ^= power << 1 ^ (power >>> 7) * 283;
        }
        // Zero has no multiplicative inverse, so its S-box entry is set to the affine constant
        // 0x63 directly.
        sbox[0] = 99;
        int tableAttempt = 0;
        Exception tableFailure = null;
        while (true) {
            if (tableAttempt != 0) {
                Exception previous = tableFailure;
                break;
            }
            try {
                tableAttempt = 1;
                for (int index = 0; index < 255; index++) {
                    // powers[255 - index] is the inverse of powers[index] since 3 has order 255.
                    int inverse = powers[255 - index];
                    int doubled = inverse | inverse << 8;
                    // Duplicating the byte into bits 8 to 15 makes the right shifts by 4 to 7 act
                    // as 8-bit left rotations by 4 to 1, which, with 0x63, is the AES affine step.
                    sbox[powers[index]] = (byte) (doubled ^ (doubled >> 4 ^ doubled >> 5 ^ doubled >> 6 ^ doubled >> 7) ^ 0x63);
                }
                for (int index = 0; index < 256; index++) {
                    int substituted = sbox[index] & 0xff;
                    int times2 = substituted << 1 ^ (substituted >>> 7) * 283;
                    // Packs the MixColumns column 2s, s, s, 3s with 2s in the low byte, matching
                    // the little-endian word layout used by decrypt.
                    int word = ((substituted ^ times2) << 24 ^ substituted << 16 ^ substituted << 8 ^ times2) & ~0;
                    te0[index] = word;
                    // te1 to te3 are te0 rotated left by 8, 16 and 24 bits, since a shift of -8 is
                    // a shift of 24.
                    te1[index] = word << 8 | word >>> -8;
                    te2[index] = word << 16 | word >>> -16;
                    te3[index] = word << 24 | word >>> -24;
                }
                int roundConstant = 1;
                // Round constants are successive doublings in GF(2^8) starting at 1; AES-128 reads
                // only the first 10 of the 30.
                for (int index = 0; index < 30; index++) {
                    rcon[index] = roundConstant;
                    roundConstant = roundConstant << 1 ^ (roundConstant >>> 7) * 283;
                }
            } catch (Exception e) {
                tableFailure = e;
                continue;
            }
            break;
        }
        byte[] keyData = new byte[16];
        int keyAttempt = 0;
        Exception keyFailure = null;
        try {
            while (true) {
                if (keyAttempt != 0) {
                    Exception previous = keyFailure;
                    Exception earlier = previous;
                    // key bytes: placeholder values
                    keyData[8] = 0;
                    keyData[9] = 0;
                    keyData[10] = 0;
                    keyData[11] = 0;
                    break;
                }
                try {
                    keyAttempt = 1;
                    // copying from the empty array always fails, so the branch above fills the key
                    System.arraycopy(emptyBytes(mixLong(constantLong()) ^ limit - System.currentTimeMillis() >> 63 & 1L), 0, keyData, 0, 8);
                    keyData[16] = 6;
                    break;
                } catch (Exception e) {
                    keyFailure = e;
                }
            }
        } finally {
            // key bytes: placeholder values
            keyData[12] = 0;
            keyData[13] = 0;
            keyData[14] = 0;
            keyData[15] = 0;
        }
        int keyWords = 4;
        // A 4-word key gives 10 rounds and (10 + 1) * 4 = 44 round-key words.
        int rounds = keyWords + 6;
        int[] roundKeys = new int[(rounds + 1) * 4];
        int scheduleAttempt = 0;
        Exception scheduleFailure = null;
        schedule: while (true) {
            if (scheduleAttempt != 0) {
                Exception previous = scheduleFailure;
                break;
            }
            int word;
            int offset;
            try {
                scheduleAttempt++;
                word = 0;
                offset = 0;
            } catch (Exception e) {
                scheduleFailure = e;
                continue;
            }
            // Each pass loads one little-endian key word and restarts; once offset reaches 16 the
            // load is skipped and the same pass expands the schedule and leaves.
            expand: while (true) {
                int loadAttempt = 0;
                Exception loadFailure = null;
                try {
                    while (true) {
                        if (loadAttempt == 0) {
                            try {
                                loadAttempt = 2;
                                if (offset < 16) {
                                    // The index expression evaluates as ((word >> 2) * 4 + word) &
                                    // 3, which equals word for the four loaded words 0 to 3; the
                                    // unmasked top byte loses its sign bits in the shift.
                                    roundKeys[(word >> 2) * 4 + word & 3] = keyData[offset] & 0xff | (keyData[offset + 1] & 0xff) << 8
                                            | (keyData[offset + 2] & 0xff) << 16 | keyData[offset + 3] << 24;
                                    offset += 4;
                                    word++;
                                    break;
                                }
                            } catch (Exception e) {
                                loadFailure = e;
                                continue;
                            }
                        } else {
                            Exception previous = loadFailure;
                        }
                        // Equals 44, the last index filled being 43.
                        int total = rounds + 1 << 2;
                        for (int index = keyWords; index < total; index++) {
                            int temp = roundKeys[(index - 1 >> 2) * 4 + (index - 1 & 3)];
                            if (index % keyWords == 0) {
                                // Rotating right by 8 in this little-endian layout is AES RotWord;
                                // for index 4 this yields SubWord(RotWord(w3)) ^ rcon[0], then w4
                                // = w0 ^ temp.
                                temp = substituteWord(sbox, rotateRight(temp, 8)) ^ rcon[index / keyWords - 1];
                            } else if (keyWords > 6 && index % keyWords == 4) {
                                temp = substituteWord(sbox, temp);
                            }
                            // Since (i >> 2) * 4 + (i & 3) equals i, this is w[i] = w[i - 4] ^
                            // temp.
                            roundKeys[(index >> 2) * 4 + (index & 3)] = roundKeys[(index - keyWords >> 2) * 4 + (index - keyWords & 3)] ^ temp;
                        }
                        break expand;
                    }
                } catch (Exception e) {
                    scheduleFailure = e;
                    continue schedule;
                }
            }
            break;
        }
        // initial block: placeholder values
        int[] initialBlock = new int[4];
        initialBlock[0] = 0;
        initialBlock[1] = 0;
        initialBlock[2] = 0;
        initialBlock[3] = 0;
        Object[] built = new Object[7];
        built[0] = sbox;
        built[1] = te0;
        built[2] = te1;
        built[3] = te2;
        built[4] = te3;
        built[5] = roundKeys;
        built[6] = initialBlock;
        tables = built;
    }

    /**
     * Returns the input with each char XORed against the keystream; a zero-length input returns an
     * empty string without encrypting any block.
     */
    static final String decrypt(Object input) {
        int spareA = 0;
        int spareB = 0;
        // Builds the tables on first use; later calls reuse the published array.
        if (tables == null) {
            initTables();
        }
        // Copies the starting block into locals, so every call restarts the keystream from the
        // same point and no call affects another.
        int[] initialBlock = (int[]) (int[]) tables[6];
        int s0 = initialBlock[0];
        int s1 = initialBlock[1];
        int s2 = initialBlock[2];
        int s3 = initialBlock[3];
        int[] roundKeys = (int[]) (int[]) tables[5];
        int[] te0 = (int[]) (int[]) tables[1];
        int[] te1 = (int[]) (int[]) tables[2];
        int[] te2 = (int[]) (int[]) tables[3];
        int[] te3 = (int[]) (int[]) tables[4];
        byte[] sbox = (byte[]) (byte[]) tables[0];
        // A null input throws NullPointerException and a non-String input ClassCastException, both
        // before any transform.
        char[] chars = ((String) input).toCharArray();
        int attempt = 0;
        Exception failure = null;
        while (true) {
            if (attempt == 0) {
                try {
                    attempt += 2;
                    int length = chars.length;
                    int index = 0;
                    while (index < length) {
                        // every 8 chars, encrypt the running block to get the next keystream
                        if (index % 8 == 0) {
                            int spareC = 0;
                            int spareD = 0;
                            int spareE = 0;
                            int spareF = 0;
                            int x0 = s0 ^ roundKeys[0];
                            int x1 = s1 ^ roundKeys[1];
                            int x2 = s2 ^ roundKeys[2];
                            int x3 = s3 ^ roundKeys[3];
                            int round;
                            int next;
                            // Each iteration performs two full rounds, using round keys 4–7 and
                            // 8–11 first; starting at 4 and stopping below 36 gives eight rounds
                            // and leaves round at 36.
                            for (round = 4; round < 36; round = next + 4) {
                                int y0 = te0[x0 & 0xff] ^ te1[x1 >> 8 & 0xff] ^ te2[x2 >> 16 & 0xff]
                                        ^ te3[x3 >>> 24] ^ roundKeys[round];
                                int y1 = te0[x1 & 0xff] ^ te1[x2 >> 8 & 0xff] ^ te2[x3 >> 16 & 0xff]
                                        ^ te3[x0 >>> 24] ^ roundKeys[round + 1];
                                int y2 = te0[x2 & 0xff] ^ te1[x3 >> 8 & 0xff] ^ te2[x0 >> 16 & 0xff]
                                        ^ te3[x1 >>> 24] ^ roundKeys[round + 2];
                                int y3 = te0[x3 & 0xff] ^ te1[x0 >> 8 & 0xff] ^ te2[x1 >> 16 & 0xff]
                                        ^ te3[x2 >>> 24] ^ roundKeys[round + 3];
                                next = round + 4;
                                x0 = te0[y0 & 0xff] ^ te1[y1 >> 8 & 0xff] ^ te2[y2 >> 16 & 0xff] ^ te3[y3 >>> 24]
                                        ^ roundKeys[next];
                                x1 = te0[y1 & 0xff] ^ te1[y2 >> 8 & 0xff] ^ te2[y3 >> 16 & 0xff] ^ te3[y0 >>> 24]
                                        ^ roundKeys[next + 1];
                                x2 = te0[y2 & 0xff] ^ te1[y3 >> 8 & 0xff] ^ te2[y0 >> 16 & 0xff] ^ te3[y1 >>> 24]
                                        ^ roundKeys[next + 2];
                                x3 = te0[y3 & 0xff] ^ te1[y0 >> 8 & 0xff] ^ te2[y1 >> 16 & 0xff] ^ te3[y2 >>> 24]
                                        ^ roundKeys[next + 3];
                            }
                            // The ninth full round uses round keys 36 to 39, and the final round
                            // below uses 40 to 43.
                            int y0 = te0[x0 & 0xff] ^ te1[x1 >> 8 & 0xff] ^ te2[x2 >> 16 & 0xff] ^ te3[x3 >>> 24]
                                    ^ roundKeys[round];
                            int y1 = te0[x1 & 0xff] ^ te1[x2 >> 8 & 0xff] ^ te2[x3 >> 16 & 0xff] ^ te3[x0 >>> 24]
                                    ^ roundKeys[round + 1];
                            int y2 = te0[x2 & 0xff] ^ te1[x3 >> 8 & 0xff] ^ te2[x0 >> 16 & 0xff] ^ te3[x1 >>> 24]
                                    ^ roundKeys[round + 2];
                            int y3 = te0[x3 & 0xff] ^ te1[x0 >> 8 & 0xff] ^ te2[x1 >> 16 & 0xff] ^ te3[x2 >>> 24]
                                    ^ roundKeys[round + 3];
                            int last = round + 4;
                            // final round: substitute bytes only
                            s0 = sbox[y0 & 0xff] & 0xff ^ (sbox[y1 >> 8 & 0xff] & 0xff) << 8
                                    ^ (sbox[y2 >> 16 & 0xff] & 0xff) << 16 ^ sbox[y3 >>> 24] << 24 ^ roundKeys[last + 0];
                            s1 = sbox[y1 & 0xff] & 0xff ^ (sbox[y2 >> 8 & 0xff] & 0xff) << 8
                                    ^ (sbox[y3 >> 16 & 0xff] & 0xff) << 16 ^ sbox[y0 >>> 24] << 24 ^ roundKeys[last + 1];
                            s2 = sbox[y2 & 0xff] & 0xff ^ (sbox[y3 >> 8 & 0xff] & 0xff) << 8
                                    ^ (sbox[y0 >> 16 & 0xff] & 0xff) << 16 ^ sbox[y1 >>> 24] << 24 ^ roundKeys[last + 2];
                            s3 = sbox[y3 & 0xff] & 0xff ^ (sbox[y0 >> 8 & 0xff] & 0xff) << 8
                                    ^ (sbox[y1 >> 16 & 0xff] & 0xff) << 16 ^ sbox[y2 >>> 24] << 24 ^ roundKeys[last + 3];
                        }
                        int xorAttempt = 0;
                        Exception xorFailure = null;
                        while (true) {
                            if (xorAttempt == 0) {
                                try {
                                    xorAttempt = 2;
                                    // Eight chars consume the 128-bit block: even positions take
                                    // the upper 16 bits of a word, odd positions the lower 16, so
                                    // index 9 uses the low half of s0 from the second block.
                                    switch (index % 8) {
                                        case 0:
                                            chars[index] = (char) (s0 >> 16 ^ chars[index]);
                                            break;
                                        case 1:
                                            chars[index] = (char) (s0 ^ chars[index]);
                                            break;
                                        case 2:
                                            chars[index] = (char) (s1 >> 16 ^ chars[index]);
                                            break;
                                        case 3:
                                            chars[index] = (char) (s1 ^ chars[index]);
                                            break;
                                        case 4:
                                            chars[index] = (char) (s2 >> 16 ^ chars[index]);
                                            break;
                                        case 5:
                                            chars[index] = (char) (s2 ^ chars[index]);
                                            break;
                                        case 6:
                                            chars[index] = (char) (s3 >> 16 ^ chars[index]);
                                            break;
                                        case 7:
                                            chars[index] = (char) (s3 ^ chars[index]);
                                            break;
                                        default:
                                            break;
                                    }
                                } catch (Exception e) {
                                    xorFailure = e;
                                    continue;
                                }
                            } else {
                                Exception previous = xorFailure;
                            }
                            index++;
                            break;
                        }
                    }
                } catch (Exception e) {
                    failure = e;
                    continue;
                }
            } else {
                Exception previous = failure;
            }
            // Builds a new String from the transformed array; the input string is never modified.
            return new String(chars);
        }
    }
}
