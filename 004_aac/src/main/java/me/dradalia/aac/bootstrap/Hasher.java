package me.dradalia.aac.bootstrap;

import java.security.MessageDigest;
import java.util.concurrent.ThreadLocalRandom;
import me.dradalia.aac.core.Check;

public class Hasher {
    /**
     * Hash a string and convert the result to a hex digest
     * @param algorithm    Algorithm to use
     * @param str String to hash
     * @return Hex digest
     */

    public static String hexDigest(String algorithm, String str) {
        try {
            int counter = FlowState.counter;
            HashState.randomValue = ThreadLocalRandom.current().nextInt(-1000, -10);
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.reset();
            md.update(str.getBytes(EncodedStrings.decode("")));
            byte[] digest = md.digest();
            String hexStr = "";
            for (int i = 0; i < digest.length; i++) {
                hexStr += (Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
                // A non-zero counter stops after the first byte
                if (counter != 0) {
                    break;
                }
            }
            if (Check.flag != 0) {
                counter++;
                FlowState.counter = counter;
            }
            return hexStr;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static byte[] digestBytes(String algorithm, String str) {
        try {
            HashState.randomValue = ThreadLocalRandom.current().nextInt(-1000, -10);
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.reset();
            md.update(str.getBytes(EncodedText.decode("")));
            return md.digest();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
