/*
 * Stores values in a TreeMap under strings derived from the caller's key: put and get each build a
 * SecretKeySpec and Cipher from decrypted text, run the key's bytes through the cipher in encrypt
 * mode, and key the map by the resulting string, or by a string built from a context result plus a
 * suffix when any step throws. Each library call on those paths goes through a site helper that
 * links once by invoking bootstrap through a method handle, then caches the call site, or its
 * LinkageError, in a CallSiteCache.cells slot. Slots 0 and 2–12 serve put, 13–24 serve get, and
 * slot 1 holds the bootstrap handle.
 */
package me.dradalia.aac.crypto;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import me.dradalia.aac.check.Check;
import me.dradalia.aac.dispatch.CheckContext;
import me.dradalia.aac.dispatch.CheckResult;

/**
 * Map whose keys are stored in encrypted form.
 */
public class EncryptedStringMap {
    /**
     * Holds only derived strings, never the caller's original keys, so iteration order follows the
     * derived strings and a lookup hits only when get derives exactly the string that put derived.
     */
    private Map<String, Object> entries = new TreeMap<>();
    /**
     * Static, so one counter is shared by every instance; only put changes it, and only while
     * Check.flag is nonzero.
     */
    public static int writeCount;

    /**
     * Derives the stored key in five steps (key bytes, key spec, cipher, plain bytes, cipher init,
     * cipher output), then stores value under the derived string; any exception in that chain
     * switches to the context-based key instead of failing the put.
     */
    public Object put(String key, Object value) {
        // Read before the cipher work, so the value written back later is this snapshot plus one.
        int count = EncryptedStringMap.writeCount;
        String encrypted;
        try {
            // The byte array comes from slot 0, fed with decrypted text and the caller's key; the
            // second decrypted text is passed to SecretKeySpec as the algorithm name.
            SecretKeySpec spec = new SecretKeySpec((byte[]) putKeyBytesSite(StringDecryptor.decrypt(""), key),
                    StringDecryptor.decrypt(""));
            Cipher cipher = putCipherSite(StringDecryptor.decrypt(""));
            byte[] plain = (byte[]) putPlainBytesSite(key);
            // Mode 1 is Cipher.ENCRYPT_MODE; get also initialises in encrypt mode, which is what
            // lets it reproduce the string stored here.
            putInitSite(cipher, 1, spec);
            byte[] sealed = (byte[]) putEncryptSite(cipher, plain);
            // Decodes the cipher bytes with the platform default charset; get performs the same
            // conversion, so both sides must run with the same default charset for keys to match.
            encrypted = new String(sealed);
        } catch (Exception e) {
            // fall back to a key built from the current context
            encrypted = putToStringSite(putAppendSuffixSite(putAppendResultSite(new StringBuilder(),
                    putResultTextSite(putResultSite(putContextSite()))), putSuffixSite()));
        }
        // Exceptions from the map write are rethrown unchanged, and writeCount is left untouched
        // in that case.
        try {
            entries.put(encrypted, value);
            if (Check.flag != 0) {
                count++;
                EncryptedStringMap.writeCount = count;
            }
            // Returns the map itself rather than the previous value TreeMap.put would have
            // reported.
            return this;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Mirrors put step for step but takes its texts from SecondaryStringDecryptor and links
     * through slots 13 to 24; a lookup finds put's entry only when both chains yield the same
     * string.
     */
    public Object get(String key) {
        String encrypted;
        try {
            SecretKeySpec spec = new SecretKeySpec(getKeyBytesSite(SecondaryStringDecryptor.decrypt(""), key),
                    SecondaryStringDecryptor.decrypt(""));
            Cipher cipher = getCipherSite(SecondaryStringDecryptor.decrypt(""));
            byte[] plain = getPlainBytesSite(key);
            // Mode 1 is Cipher.ENCRYPT_MODE here as well; get never decrypts, it recomputes the
            // forward transform of the caller's key.
            getInitSite(cipher, 1, spec);
            byte[] sealed = getEncryptSite(cipher, plain);
            encrypted = new String(sealed);
        } catch (Exception e) {
            // fall back to a key built from the current context
            encrypted = getToStringSite(getAppendSuffixSite(getAppendResultSite(new StringBuilder(),
                    getResultTextSite(getResultSite(getContextSite()))), getSuffixSite()));
        }
        // Returns null when no entry exists under the derived string, and also when the stored
        // value itself is null.
        return entries.get(encrypted);
    }

    /**
     * Resolves a call site from an encoded owner, name and descriptor, using a
     * keystream seeded from the call site name.
     */
    private static Object bootstrap(Object lookup, Object name, Object type, Object encoded) {
        char[] spareChars = (char[]) null;
        int spareA = 0;
        int spareB = 0;
        Object spareObject = null;
        // Set to 2 at the top of the first pass, so a single exception anywhere in resolution ends
        // the loop and surfaces as a BootstrapMethodError without a cause.
        int attempt = 0;
        Exception failure = null;
        while (attempt == 0) {
            MethodHandle handle;
            try {
                attempt = 2;
                int h0 = 0;
                int h1 = 0;
                int h2 = 0;
                int h3 = 0;
                int[] seed = new int[4];
                int nameAttempt = 0;
                Exception nameFailure = null;
                char[] nameChars;
                // Tries name as a char array first; a String fails that cast, and the retry pass
                // takes toCharArray, which hands back a fresh copy that can be modified freely.
                while (true) {
                    if (nameAttempt != 0) {
                        Exception previous = nameFailure;
                        nameChars = ((String) name).toCharArray();
                        break;
                    }
                    try {
                        nameAttempt = 2;
                        nameChars = (char[]) (char[]) name;
                    } catch (Exception e) {
                        nameFailure = e;
                        continue;
                    }
                    break;
                }
                // Packs the first eight name chars two per int, the higher-index char in the upper
                // half; names 'a','b' give 0x00620061. A name shorter than eight chars throws here
                // and ends in BootstrapMethodError.
                seed[0] = nameChars[1] << 16 | nameChars[0];
                seed[1] = nameChars[3] << 16 | nameChars[2];
                seed[2] = nameChars[5] << 16 | nameChars[4];
                seed[3] = nameChars[7] << 16 | nameChars[6];
                int encodedAttempt = 0;
                Exception encodedFailure = null;
                char[] chars;
                // Same fallback as for name; when encoded arrives as a char array, that caller's
                // array is decoded in place rather than copied.
                while (true) {
                    if (encodedAttempt != 0) {
                        Exception previous = encodedFailure;
                        chars = ((String) encoded).toCharArray();
                        break;
                    }
                    try {
                        encodedAttempt += 2;
                        chars = (char[]) (char[]) encoded;
                    } catch (Exception e) {
                        encodedFailure = e;
                        continue;
                    }
                    break;
                }
                int length = chars.length;
                // XORs each encoded char with 16 bits of running state h0 to h3, which start at
                // zero and are never reset, so every block depends on all blocks before it.
                for (int index = 0; index < length; index++) {
                    if (index % 8 == 0) {
                        // Runs 48 mixing steps before each group of eight chars; each step cycles
                        // through the four seed words, adding step so that repeated seed words
                        // still give different input.
                        for (int step = 0; step <= 47; step++) {
                            h1 += h0 + (h0 << 6 ^ h0 >> 8) + (seed[step % 4] + step);
                            h0 += h1 + (h1 << 6 ^ h1 >> 8) + (seed[step % 4] + step);
                            h3 += h2 + (h2 << 6 ^ h2 >> 8) + (seed[step % 4] + step);
                            h2 += h3 + (h3 << 6 ^ h3 >> 8) + (seed[step % 4] + step);
                        }
                    }
                    // Positions 0 and 4 take the upper half of h0, 1 and 5 the lower 16 bits of
                    // h1, 2 and 6 the upper half of h2, 3 and 7 the lower half of h3; the char
                    // cast drops the other bits.
                    switch (index % 8) {
                        case 0:
                            chars[index] = (char) (h0 >> 16 ^ chars[index]);
                            break;
                        case 1:
                            chars[index] = (char) (h1 ^ chars[index]);
                            break;
                        case 2:
                            chars[index] = (char) (h2 >> 16 ^ chars[index]);
                            break;
                        case 3:
                            chars[index] = (char) (h3 ^ chars[index]);
                            break;
                        case 4:
                            chars[index] = (char) (h0 >> 16 ^ chars[index]);
                            break;
                        case 5:
                            chars[index] = (char) (h1 ^ chars[index]);
                            break;
                        case 6:
                            chars[index] = (char) (h2 >> 16 ^ chars[index]);
                            break;
                        case 7:
                            chars[index] = (char) (h3 ^ chars[index]);
                            break;
                        default:
                            break;
                    }
                }
                // decoded layout: kind, owner length, owner, name length, name, descriptor
                Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
                MethodHandle resolved;
                switch (chars[0]) {
                    case '\u00b8':
                        // With owner length L in chars[1] and name length N in chars[L+2], the
                        // name starts at L+3 and the descriptor runs from L+N+3 to the end; for
                        // L=16 and N=3 that is name 19–21, descriptor from 22.
                        resolved = ((MethodHandles.Lookup) lookup)
                                .findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                                chars.length - (chars[1] + chars[chars[1] + 2] + 3)), EncryptedStringMap.class.getClassLoader()));
                        break;
                    default:
                        resolved = ((MethodHandles.Lookup) lookup)
                                .findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]),
                                MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3,
                                chars.length - (chars[1] + chars[chars[1] + 2] + 3)), EncryptedStringMap.class.getClassLoader()));
                        break;
                }
                // Adapts the resolved handle to the requested call-site type, for example
                // (Object,Object)byte[], inserting casts; an impossible conversion throws and
                // lands in the catch below.
                handle = resolved.asType((MethodType) type);
            } catch (Exception e) {
                failure = e;
                continue;
            }
            // A ConstantCallSite fixes the target permanently, so the site helpers can cache it
            // and never relink.
            return new ConstantCallSite(handle);
        }
        Exception previous = failure;
        throw new BootstrapMethodError();
    }

    /**
     * Slot 0 helper for put's key bytes; every site helper follows this pattern of reading the
     * slot, linking on first use and invoking the cached target.
     */
    private static byte[] putKeyBytesSite(Object first, Object second) {
        // An empty slot means no link attempt has completed yet; a filled slot holds either the
        // call site or the error from linking.
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                // Passes lookup, name, call-site type and encoded text to bootstrap in that order;
                // linkSite relies on the type sitting at argument index 2.
                linked = CallSiteCache.keep(0,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", twoArgsBytesType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                // Caches the failure so every later call rethrows the same LinkageError instead of
                // repeating bootstrap.
                linked = CallSiteCache.keep(0, null, error);
            }
        }
        try {
            // invokeExact demands that the static argument and return types here match
            // twoArgsBytesType exactly; a mismatched cast throws WrongMethodTypeException.
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            // Rethrows whatever the target threw, checked or not, without wrapping it.
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 1 caches the handle used by every site helper to run bootstrap, so the reflective
     * lookup happens at most once per slot winner.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                // findStatic must match bootstrapType exactly, because Object parameters are the
                // declared types of bootstrap.
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(EncryptedStringMap.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflection failures are turned into the matching LinkageError so they can be
                // cached and rethrown like link failures.
                linked = CallSiteCache.keep(1, null, CallSiteCache.asLinkageError(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Four Object parameters and an Object result, matching the declared signature of bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Call-site type for slots 0 and 13: two Object arguments returning byte[].
     */
    private static MethodType twoArgsBytesType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(byte[].class, parameters);
    }

    /**
     * Slot 2 helper in put returning the Cipher for one text argument; the matching get slot is
     * 14.
     */
    private static Cipher putCipherSite(Object transformation) {
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", oneArgCipherType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }
        try {
            return (Cipher) ((CallSite) linked.get()).getTarget().invokeExact(transformation);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Call-site type for slots 2 and 14; changing it needs the same change to the Cipher cast in
     * both helpers.
     */
    private static MethodType oneArgCipherType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Cipher.class, parameters);
    }

    /**
     * Slot 3 helper in put turning the caller's key into the plain bytes fed to the cipher.
     */
    private static byte[] putPlainBytesSite(Object text) {
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", oneArgBytesType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Call-site type for slots 3 and 15: one Object argument returning byte[].
     */
    private static MethodType oneArgBytesType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(byte[].class, parameters);
    }

    /**
     * Slot 4 helper in put that initialises the cipher; the mode stays a primitive int through
     * invokeExact, so no boxing happens.
     */
    private static void putInitSite(Object cipher, int mode, Object key) {
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", initType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(cipher, mode, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Call-site type for slots 4 and 16: receiver, int mode and key, returning nothing.
     */
    private static MethodType initType() {
        Class<?>[] parameters = {Object.class, int.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /**
     * Slot 5 helper in put producing the cipher output from the plain bytes.
     */
    private static byte[] putEncryptSite(Object cipher, byte[] input) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", encryptType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(cipher, input);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Call-site type for slots 5 and 17; the input is typed byte[] rather than Object, so callers
     * must pass a byte array statically.
     */
    private static MethodType encryptType() {
        Class<?>[] parameters = {Object.class, byte[].class};
        return MethodType.methodType(byte[].class, parameters);
    }

    /**
     * Slot 6 helper in put's fallback path, turning the finished builder into the derived key
     * string.
     */
    private static String putToStringSite(Object builder) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", oneArgStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Shared by slots 6, 9, 18 and 21: one Object argument returning String.
     */
    private static MethodType oneArgStringType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 7 helper in put's fallback path, appending the suffix text to the builder as the last
     * step before conversion.
     */
    private static StringBuilder putAppendSuffixSite(Object builder, Object text) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(7, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Shared by slots 7, 8, 19 and 20: builder and text as Object, returning the StringBuilder so
     * calls can nest.
     */
    private static MethodType appendType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    /**
     * Slot 8 helper in put's fallback path, appending the result text to the fresh builder first.
     */
    private static StringBuilder putAppendResultSite(Object builder, Object text) {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(8, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 9 helper in put's fallback path, turning the CheckResult into text.
     */
    private static String putResultTextSite(Object result) {
        CallSiteCache linked = CallSiteCache.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(9,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", oneArgStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(result);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 10 helper in put's fallback path, producing a CheckResult from the context.
     */
    private static CheckResult putResultSite(Object context) {
        CallSiteCache linked = CallSiteCache.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(10,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", resultType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(10, null, error);
            }
        }
        try {
            return (CheckResult) ((CallSite) linked.get()).getTarget().invokeExact(context);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Call-site type for slots 10 and 22: one Object argument returning CheckResult.
     */
    private static MethodType resultType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(CheckResult.class, parameters);
    }

    /**
     * Slot 11 helper in put's fallback path; it takes no arguments, so the context comes entirely
     * from the linked target.
     */
    private static CheckContext putContextSite() {
        CallSiteCache linked = CallSiteCache.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(11,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", contextType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(11, null, error);
            }
        }
        try {
            return (CheckContext) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Call-site type for slots 11 and 23: no arguments, returning CheckContext.
     */
    private static MethodType contextType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(CheckContext.class, parameters);
    }

    /**
     * Slot 12 helper in put's fallback path, supplying the suffix text with no arguments.
     */
    private static String putSuffixSite() {
        CallSiteCache linked = CallSiteCache.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(12,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Call-site type for slots 12 and 24: no arguments, returning String.
     */
    private static MethodType noArgStringType() {
        Class<?>[] parameters = {};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Slot 13 is get's counterpart of slot 0; using separate slots lets put and get link to
     * different targets.
     */
    private static byte[] getKeyBytesSite(Object first, Object second) {
        CallSiteCache linked = CallSiteCache.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(13,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", twoArgsBytesType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(13, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 14, get's counterpart of slot 2, returning a Cipher.
     */
    private static Cipher getCipherSite(Object transformation) {
        CallSiteCache linked = CallSiteCache.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(14,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", oneArgCipherType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(14, null, error);
            }
        }
        try {
            return (Cipher) ((CallSite) linked.get()).getTarget().invokeExact(transformation);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 15, get's counterpart of slot 3, producing the plain bytes of the caller's key.
     */
    private static byte[] getPlainBytesSite(Object text) {
        CallSiteCache linked = CallSiteCache.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(15,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", oneArgBytesType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(15, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(text);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 16, get's counterpart of slot 4, initialising the cipher.
     */
    private static void getInitSite(Object cipher, int mode, Object key) {
        CallSiteCache linked = CallSiteCache.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(16,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", initType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(16, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(cipher, mode, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 17, get's counterpart of slot 5, producing the cipher output.
     */
    private static byte[] getEncryptSite(Object cipher, byte[] input) {
        CallSiteCache linked = CallSiteCache.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(17,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", encryptType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(17, null, error);
            }
        }
        try {
            return (byte[]) ((CallSite) linked.get()).getTarget().invokeExact(cipher, input);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 18, get's counterpart of slot 6, finishing the fallback key.
     */
    private static String getToStringSite(Object builder) {
        CallSiteCache linked = CallSiteCache.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(18,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", oneArgStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 19, get's counterpart of slot 7, appending the suffix.
     */
    private static StringBuilder getAppendSuffixSite(Object builder, Object text) {
        CallSiteCache linked = CallSiteCache.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(19,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(19, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 20, get's counterpart of slot 8, appending the result text.
     */
    private static StringBuilder getAppendResultSite(Object builder, Object text) {
        CallSiteCache linked = CallSiteCache.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(20,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", appendType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(20, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 21, get's counterpart of slot 9, turning the result into text.
     */
    private static String getResultTextSite(Object result) {
        CallSiteCache linked = CallSiteCache.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(21,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", oneArgStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(result);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 22, get's counterpart of slot 10, producing the CheckResult.
     */
    private static CheckResult getResultSite(Object context) {
        CallSiteCache linked = CallSiteCache.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(22,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", resultType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(22, null, error);
            }
        }
        try {
            return (CheckResult) ((CallSite) linked.get()).getTarget().invokeExact(context);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 23, get's counterpart of slot 11, producing the context with no arguments.
     */
    private static CheckContext getContextSite() {
        CallSiteCache linked = CallSiteCache.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(23,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", contextType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(23, null, error);
            }
        }
        try {
            return (CheckContext) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 24, get's counterpart of slot 12, supplying the suffix text; it is the highest slot,
     * matching the array size of 25.
     */
    private static String getSuffixSite() {
        CallSiteCache linked = CallSiteCache.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(24,
                        CallSiteCache.linkSite(bootstrapHandle(), MethodHandles.lookup(), "", noArgStringType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * One immutable entry per slot, holding either a linked object or the LinkageError raised
     * while linking it.
     */
    private static final class CallSiteCache {
        /**
         * Sized 25 for slots 0 to 24; atomic access lets concurrent first calls agree on a single
         * entry per slot.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(25);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty slot, so when two threads link at once the first entry
         * wins and both return that entry, not necessarily the one they built.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the cached error on every call, so a failed link stays failed for the life of the
         * class.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with the given arguments and accepts the result only if it is a
         * CallSite whose target type equals the requested type.
         */
        static Object linkSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Index 2 is the call-site type because site helpers pass lookup, name, type and
                // encoded text in that order.
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap whose first of at least two parameters is a Lookup, runs it, and
         * converts its result to the class given at argument index 2.
         */
        static Object linkConstant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The identity handle for that class casts the bootstrap result, throwing
                // ClassCastException, wrapped below, when it does not fit.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Returns the cause directly when it already is a LinkageError; otherwise maps the
         * reflective exception to the closest LinkageError, defaulting to
         * IncompatibleClassChangeError.
         */
        static LinkageError asLinkageError(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // Attaches the original cause when one exists, otherwise the reflective exception
            // itself, so the stack trace leads back to the real failure.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The type parameter is inferred as RuntimeException at each call site, so checked
         * throwables escape undeclared; it never returns normally, and the return type only lets
         * callers write throw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
