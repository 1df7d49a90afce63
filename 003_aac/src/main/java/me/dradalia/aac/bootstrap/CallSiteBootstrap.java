/*
 * Compares two strings, finds where the AAC class was loaded from, and runs a two-string check,
 * all through helper calls whose targets are linked at run time. Each linkedCallN method owns one
 * slot of CallSiteCell.cells. On first use it builds a call site by invoking the handle from
 * bootstrapHandle with a lookup, a seed, the expected MethodType and a key, and caches either the
 * site or the LinkageError. bootstrapHandle looks up a static method of this class with the same
 * four-Object shape as resolveCallSite, which turns a seed and key into a class, method name and
 * descriptor with a keyed XOR stream. Later calls reuse the cached slot, so a failed link is
 * rethrown on every call rather than retried.
 */
package me.dradalia.aac.bootstrap;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.concurrent.atomic.AtomicReferenceArray;

import me.dradalia.aac.AAC;

import org.bukkit.Bukkit;

/**
 * Holds only static members; the public entry points compareStrings, getPluginPath and
 * verifyPlugin are built from linkedCallN helpers whose targets are not named in the source.
 */
public class CallSiteBootstrap {

    // Equal strings match at once; otherwise both need at least 3 characters, must not be
    // empty after transformation, and are compared in their transformed form.
    public static boolean compareStrings(String a, String b) {
        // A true result from the two-argument call in slot 0 accepts the pair before any of the
        // gates below run, so short strings can still match here.
        if (linkedCall0(a, b)) {
            return true;
        }
        // Slots 2 and 3 each map a string to an int; a value below 3 on either side rejects the
        // pair, e.g. 2 for a returns false without looking at b.
        if (linkedCall1(a) < 3) {
            return false;
        }
        if (linkedCall2(b) < 3) {
            return false;
        }
        // a goes through slot 6, then through slot 5 with a decoded argument and a literal, and
        // slot 4 tests the result against a literal; true rejects the pair. The same pattern
        // repeats for b with slots 9, 8 and 7.
        if (linkedCall3(linkedCall4(linkedCall5(a), EncodedStrings.decode(""), ""), "")) {
            return false;
        }
        if (linkedCall6(linkedCall7(linkedCall8(b), EncodedStrings.decode(""), ""), "")) {
            return false;
        }
        // a goes through slots 12 then 11, b through slots 14 then 13, and slot 10 compares the
        // two results; the transforms are recomputed here rather than reused from the checks
        // above.
        return linkedCall9(linkedCall10(linkedCall11(a), EncodedStrings.decode(""), ""),
                linkedCall12(linkedCall13(b), EncodedStrings.decode(""), ""));
    }

    // Resolves the location of the plugin's code source; on failure the plugin is disabled.
    public static String getPluginPath() {
        // path stays unassigned if the first try fails, but that catch returns, so the second try
        // only runs with a resolved value.
        String path;
        try {
            // the linked calls may throw URISyntaxException without declaring it
            if (false) {
                throw (URISyntaxException) null;
            }
            // Read inside-out: slot 19 maps AAC.class to a ProtectionDomain, slot 18 to a
            // CodeSource, slot 17 to a URL, slot 16 to a URI and slot 15 to a String, matching the
            // return types those helpers declare.
            path = linkedCall14(linkedCall15(linkedCall16(linkedCall17(linkedCall18(AAC.class)))));
        } catch (URISyntaxException e) {
            // Two log calls through slots 20 and 21, each given the server logger and a decoded
            // message.
            linkedCall19(Bukkit.getLogger(),
                    EncodedStrings.decode(""));
            linkedCall20(Bukkit.getLogger(),
                    EncodedStrings.decode(""));
            // A DisableTask is scheduled 2 server ticks ahead, and the plugin, looked up by a
            // decoded name, is disabled immediately afterwards in this order.
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Bukkit.getServer().getPluginManager().getPlugin(EncodedStrings.decode("")), new DisableTask(), 2L);
            Bukkit.getServer().getPluginManager().disablePlugin(Bukkit.getServer().getPluginManager().getPlugin(EncodedStrings.decode("")));
            // Callers receive a decoded fallback string instead of an exception.
            return EncodedStrings.decode("");
        }
        // Slot 22 post-processes the path; unlike the first block this catch takes any Exception,
        // and the exception is handed to slot 23 before logging.
        try {
            return linkedCall21(path);
        } catch (Exception e) {
            linkedCall22(e);
            linkedCall23(Bukkit.getLogger(),
                    EncodedStrings.decode(""));
            linkedCall24(Bukkit.getLogger(),
                    EncodedStrings.decode(""));
            // Same sequence as the first failure path, but it schedules a ShutdownTask instead of
            // a DisableTask.
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Bukkit.getServer().getPluginManager().getPlugin(EncodedStrings.decode("")), new ShutdownTask(), 2L);
            Bukkit.getServer().getPluginManager().disablePlugin(Bukkit.getServer().getPluginManager().getPlugin(EncodedStrings.decode("")));
            return EncodedStrings.decode("");
        }
    }

    /**
     * Calls getPluginPath only for its side effects, so a path failure logs and disables the
     * plugin before the slot 26 check runs; the returned path is discarded and both arguments go
     * to slot 26 unchanged.
     */
    public static boolean verifyPlugin(String jarPath, String sourceString) {
        getPluginPath();
        return linkedCall25(jarPath, sourceString);
    }

    // Decodes the owner class, method name and descriptor from key, using initial as the seed,
    // and binds a constant call site to the resolved static or virtual method.
    private static Object resolveCallSite(Object lookup, Object initial, Object type, Object key) {
        MethodHandle target;
        try {
            char[] keys;
            // Seed and key may each arrive as char[] or String; a failed cast falls back to
            // toCharArray. A char[] key is decoded in place, so the caller's array is changed.
            try {
                keys = (char[]) initial;
            } catch (Exception exception) {
                keys = ((String) initial).toCharArray();
            }
            // Packs the first eight seed chars into four 32-bit words, low char first: keys[0]
            // gives bits 0-15 and keys[1] bits 16-31 of nonce[0]. A seed shorter than 8 chars
            // throws here, which the outer catch turns into BootstrapMethodError.
            int[] nonce = new int[]{keys[0] | keys[1] << 16, keys[2] | keys[3] << 16, keys[4] | keys[5] << 16, keys[6] | keys[7] << 16};
            char[] cs;
            try {
                cs = (char[]) key;
            } catch (Exception exception) {
                cs = ((String) key).toCharArray();
            }
            // The four state words start at zero and are never reset, so the stream for each
            // 8-char block depends on all blocks before it.
            int h1 = 0;
            int h2 = 0;
            int h3 = 0;
            int h4 = 0;
            int count = cs.length;
            for (int i = 0; i < count; i++) {
                int j = i % 8;
                // At i = 0, 8, 16 and so on, the state is stirred by 48 rounds mixing the pairs
                // h1/h2 and h3/h4 with the nonce words in turn (k % 4 cycles 0 to 3) plus the
                // round index.
                if (j == 0) {
                    for (int k = 0; k <= 47; k++) {
                        h2 += h1 + (h1 << 6 ^ h1 >> 8) + (nonce[k % 4] + k);
                        h1 += h2 + (h2 << 6 ^ h2 >> 8) + (nonce[k % 4] + k);
                        h4 += h3 + (h3 << 6 ^ h3 >> 8) + (nonce[k % 4] + k);
                        h3 += h4 + (h4 << 6 ^ h4 >> 8) + (nonce[k % 4] + k);
                    }
                }
                char c = cs[i];
                // Each block position XORs with 16 bits of one state word: positions 0 and 4 take
                // the high half of h1, 1 and 5 the low half of h2, 2 and 6 the high half of h3, 3
                // and 7 the low half of h4. XOR undoes itself, so the same seed applied to the
                // output restores the input.
                switch (j) {
                    case 0:
                        // The (char) cast keeps only the low 16 bits, so h1 >> 16 yields bits
                        // 16-31 whatever the sign extension.
                        c = (char) (c ^ (char) (h1 >> 0x10));
                        break;
                    case 1:
                        c = (char) (c ^ (char) h2);
                        break;
                    case 2:
                        c = (char) (c ^ (char) (h3 >> 0x10));
                        break;
                    case 3:
                        c = (char) (c ^ (char) h4);
                        break;
                    case 4:
                        c = (char) (c ^ (char) (h1 >> 0x10));
                        break;
                    case 5:
                        c = (char) (c ^ (char) h2);
                        break;
                    case 6:
                        c = (char) (c ^ (char) (h3 >> 0x10));
                        break;
                    case 7:
                        c = (char) (c ^ (char) h4);
                        break;
                }
                cs[i] = c;
            }
            // Decoded layout: cs[0] picks the lookup kind, cs[1] is the class-name length, and the
            // class name starts at index 2. Example: with cs[1] = 5 the name is cs[2..6], cs[7]
            // holds the method-name length n, the method name starts at 8, and the descriptor
            // fills the rest from 8 + n.
            Class<?> clazz = Class.forName(new String(cs, 2, cs[1]));
            // One specific tag in cs[0] selects findStatic; every other value falls to
            // findVirtual, whose handle takes the receiver as an extra leading parameter.
            switch (cs[0]) {
                default: {
                    // The descriptor is parsed with this class's loader, so every type named in it
                    // must be visible from that loader.
                    target = ((MethodHandles.Lookup) lookup).findVirtual(clazz,
                            new String(cs, cs[1] + 3, cs[cs[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(cs, cs[1] + cs[cs[1] + 2] + 3, cs.length - (cs[1] + cs[cs[1] + 2] + 3)),
                                    CallSiteBootstrap.class.getClassLoader()));
                    break;
                }
                case ('¸'): {
                    target = ((MethodHandles.Lookup) lookup).findStatic(clazz,
                            new String(cs, cs[1] + 3, cs[cs[1] + 2]),
                            MethodType.fromMethodDescriptorString(new String(cs, cs[1] + cs[cs[1] + 2] + 3, cs.length - (cs[1] + cs[cs[1] + 2] + 3)),
                                    CallSiteBootstrap.class.getClassLoader()));
                }
            }
            // asType adapts the found handle to the call-site type, boxing or casting as needed;
            // an incompatible type throws WrongMethodTypeException, which is caught below.
            target = target.asType((MethodType) type);
        } catch (final Exception exception) {
            // Every failure, from a short seed to a missing class or method, surfaces as a
            // BootstrapMethodError with no cause attached, so the specific reason is not kept.
            throw new BootstrapMethodError();
        }
        // A ConstantCallSite fixes the target, so the handle is resolved once per call site.
        return new ConstantCallSite(target);
    }

    /**
     * Slot 0, type (Object, Object)boolean. On first use it calls the bootstrap handle with a
     * fresh lookup, a literal seed, methodType1() and a literal key; a LinkageError during linking
     * is cached too, so each later call rethrows the same error.
     */
    private static boolean linkedCall0(Object owner, Object plugin) {
        // A null slot means not linked yet; two threads can both get here, and store keeps
        // whichever cell lands first.
        CallSiteCell cell = CallSiteCell.cells.get(0);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(0,
                        CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                methodType1(), ""), null);
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(0, null, thrown);
            }
        }
        try {
            // invokeExact needs exact static types: Object arguments and the boolean cast match
            // methodType1(), which createSite has already checked against the target's type.
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(owner, plugin);
        } catch (Throwable throwable) {
            // rethrow passes any Throwable from the target up unchanged, including checked
            // exceptions this method does not declare.
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 1 caches the bootstrap MethodHandle itself: a static method of this class with
     * methodType0(). If the lookup fails, the cached error is thrown from cell.get(), caught by
     * the calling linkedCall's LinkageError handler and cached in its slot as well.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCell cell = CallSiteCell.cells.get(1);
        if (cell == null) {
            try {
                cell = CallSiteCell
                        .store(1,
                                MethodHandles.lookup().findStatic(CallSiteBootstrap.class, "",
                                        methodType0()),
                                null);
            } catch (ReflectiveOperationException thrown) {
                // Reflection exceptions are checked, so toError turns them into the matching
                // LinkageError to fit the cell's error field.
                cell = CallSiteCell.store(1, null, CallSiteCell.toError(thrown));
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(1, null, thrown);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Bootstrap shape: lookup, seed, call-site type and key all passed as Object, returning the
     * call site as Object, in the order createSite passes them.
     */
    private static MethodType methodType0() {
        Class<?>[] ptypes = { Object.class, Object.class, Object.class, Object.class };
        return MethodType.methodType(Object.class, ptypes);
    }

    /**
     * (Object, Object)boolean, shared by slots 0, 4, 7, 10 and 26.
     */
    private static MethodType methodType1() {
        Class<?>[] ptypes = { Object.class, Object.class };
        return MethodType.methodType(boolean.class, ptypes);
    }

    /**
     * Slot 2, (Object)int, with the same lazy link-and-cache steps as linkedCall0; gives the value
     * compared with 3 for the first string in compareStrings.
     */
    private static int linkedCall1(Object modifiedSha) {
        CallSiteCell cell = CallSiteCell.cells.get(2);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(2,
                        CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                methodType2(), ""), null);
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(2, null, thrown);
            }
        }
        try {
            return (int) ((CallSite) cell.get()).getTarget().invokeExact(modifiedSha);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * (Object)int, used by slots 2 and 3.
     */
    private static MethodType methodType2() {
        Class<?>[] ptypes = { Object.class };
        return MethodType.methodType(int.class, ptypes);
    }

    /**
     * Slot 3, (Object)int; gives the value compared with 3 for the second string in
     * compareStrings.
     */
    private static int linkedCall2(Object mock) {
        CallSiteCell cell = CallSiteCell.cells.get(3);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(3,
                        CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                methodType2(), ""), null);
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(3, null, thrown);
            }
        }
        try {
            return (int) ((CallSite) cell.get()).getTarget().invokeExact(mock);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 4; a true result rejects the transformed first string in compareStrings.
     */
    private static boolean linkedCall3(Object nonIntegerSha, Object modifiedSha) {
        CallSiteCell cell = CallSiteCell.cells.get(4);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(4,
                        CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                methodType1(), ""), null);
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(4, null, thrown);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(nonIntegerSha, modifiedSha);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 5, three Object arguments returning String; in compareStrings it receives slot 6's
     * output plus a decoded argument and a literal.
     */
    private static java.lang.String linkedCall4(Object notBinary, Object regex, Object replacement) {
        CallSiteCell cell = CallSiteCell.cells.get(5);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(5,
                        CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                methodType3(), ""), null);
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(5, null, thrown);
            }
        }
        try {
            return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact(notBinary, regex, replacement);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * (Object, Object, Object)String, for slots 5, 8, 11 and 13.
     */
    private static MethodType methodType3() {
        Class<?>[] ptypes = { Object.class, Object.class, Object.class };
        return MethodType.methodType(String.class, ptypes);
    }

    /**
     * Slot 6, (Object)String; the first step applied to the first string in compareStrings.
     */
    private static java.lang.String linkedCall5(Object obfuscatedSha) {
        CallSiteCell cell = CallSiteCell.cells.get(6);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(6,
                        CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                methodType4(), ""), null);
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(6, null, thrown);
            }
        }
        try {
            return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact(obfuscatedSha);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * (Object)String, for slots 6, 9, 12, 14, 15 and 22.
     */
    private static MethodType methodType4() {
        Class<?>[] ptypes = { Object.class };
        return MethodType.methodType(String.class, ptypes);
    }

    /**
     * Slot 7; the counterpart of slot 4 for the second string.
     */
    private static boolean linkedCall6(Object nonIntegerPattern, Object integerPattern) {
        CallSiteCell cell = CallSiteCell.cells.get(7);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(7,
                        CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                methodType1(), ""), null);
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(7, null, thrown);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(nonIntegerPattern, integerPattern);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 8; the counterpart of slot 5 for the second string.
     */
    private static java.lang.String linkedCall7(Object nonDigitPattern, Object binaryPattern, Object hexPattern) {
        CallSiteCell cell = CallSiteCell.cells.get(8);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(8,
                        CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                methodType3(), ""), null);
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(8, null, thrown);
            }
        }
        try {
            return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact(nonDigitPattern, binaryPattern, hexPattern);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 9; the counterpart of slot 6 for the second string.
     */
    private static java.lang.String linkedCall8(Object binaryPattern) {
        CallSiteCell cell = CallSiteCell.cells.get(9);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(9,
                        CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                methodType4(), ""), null);
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(9, null, thrown);
            }
        }
        try {
            return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact(binaryPattern);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 10; its boolean is the answer of compareStrings once both strings pass the earlier
     * gates.
     */
    private static boolean linkedCall9(Object realBinary, Object viableBinary) {
        CallSiteCell cell = CallSiteCell.cells.get(10);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(10,
                        CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                methodType1(), ""), null);
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(10, null, thrown);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(realBinary, viableBinary);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 11; transforms slot 12's output for the first string's side of the final comparison.
     */
    private static java.lang.String linkedCall10(Object realBinary, Object notBinary2, Object replacement2) {
        CallSiteCell cell = CallSiteCell.cells.get(11);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(11,
                        CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                methodType3(), ""), null);
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(11, null, thrown);
            }
        }
        try {
            return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact(realBinary, notBinary2, replacement2);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 12; the first step for the first string in the final comparison.
     */
    private static java.lang.String linkedCall11(Object realBinary2) {
        CallSiteCell cell = CallSiteCell.cells.get(12);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(12,
                        CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                methodType4(), ""), null);
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(12, null, thrown);
            }
        }
        try {
            return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact(realBinary2);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 13; transforms slot 14's output for the second string's side of the final comparison.
     */
    private static java.lang.String linkedCall12(Object broken, Object replacement3, Object segment) {
        CallSiteCell cell = CallSiteCell.cells.get(13);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(13,
                        CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                methodType3(), ""), null);
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(13, null, thrown);
            }
        }
        try {
            return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact(broken, replacement3, segment);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 14; the first step for the second string in the final comparison.
     */
    private static java.lang.String linkedCall13(Object broken2) {
        CallSiteCell cell = CallSiteCell.cells.get(14);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(14,
                        CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                methodType4(), ""), null);
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(14, null, thrown);
            }
        }
        try {
            return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact(broken2);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 15; the last step of the path chain, turning the URI from slot 16 into a String.
     */
    private static java.lang.String linkedCall14(Object x) {
        CallSiteCell cell = CallSiteCell.cells.get(15);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(15,
                        CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                methodType4(), ""), null);
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(15, null, thrown);
            }
        }
        try {
            return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact(x);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 16, typed by methodType5; maps the URL from slot 17 to a URI.
     */
    private static java.net.URI linkedCall15(Object x) {
        CallSiteCell cell = CallSiteCell.cells.get(16);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(16,
                        CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                methodType5(), ""), null);
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(16, null, thrown);
            }
        }
        try {
            return (java.net.URI) ((CallSite) cell.get()).getTarget().invokeExact(x);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * (Object)URI, used only by slot 16.
     */
    private static MethodType methodType5() {
        Class<?>[] ptypes = { Object.class };
        return MethodType.methodType(URI.class, ptypes);
    }

    /**
     * Slot 17, (Object)URL; takes the CodeSource from slot 18.
     */
    private static java.net.URL linkedCall16(Object x) {
        CallSiteCell cell = CallSiteCell.cells.get(17);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(17,
                        CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                methodType6(), ""), null);
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(17, null, thrown);
            }
        }
        try {
            return (java.net.URL) ((CallSite) cell.get()).getTarget().invokeExact(x);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * (Object)URL, used only by slot 17.
     */
    private static MethodType methodType6() {
        Class<?>[] ptypes = { Object.class };
        return MethodType.methodType(URL.class, ptypes);
    }

    /**
     * Slot 18, (Object)CodeSource; takes the ProtectionDomain from slot 19.
     */
    private static java.security.CodeSource linkedCall17(Object x) {
        CallSiteCell cell = CallSiteCell.cells.get(18);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(18,
                        CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                methodType7(), ""), null);
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(18, null, thrown);
            }
        }
        try {
            return (java.security.CodeSource) ((CallSite) cell.get()).getTarget().invokeExact(x);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * (Object)CodeSource, used only by slot 18.
     */
    private static MethodType methodType7() {
        Class<?>[] ptypes = { Object.class };
        return MethodType.methodType(CodeSource.class, ptypes);
    }

    /**
     * Slot 19, (Object)ProtectionDomain; the first step of the chain, given AAC.class.
     */
    private static java.security.ProtectionDomain linkedCall18(Object clazz) {
        CallSiteCell cell = CallSiteCell.cells.get(19);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(19,
                        CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                methodType8(), ""), null);
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(19, null, thrown);
            }
        }
        try {
            return (java.security.ProtectionDomain) ((CallSite) cell.get()).getTarget().invokeExact(clazz);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * (Object)ProtectionDomain, used only by slot 19.
     */
    private static MethodType methodType8() {
        Class<?>[] ptypes = { Object.class };
        return MethodType.methodType(ProtectionDomain.class, ptypes);
    }

    /**
     * Slot 20, (Object, Object)void; the first log call on the first failure path, given the
     * server logger and a decoded message.
     */
    private static void linkedCall19(Object expiredMessage, Object baseMessage) {
        CallSiteCell cell = CallSiteCell.cells.get(20);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(20,
                        CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                methodType9(), ""), null);
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(20, null, thrown);
            }
        }
        // The target returns void, so invokeExact runs as a statement with no cast, matching the
        // void return of methodType9().
        try {
            ((CallSite) cell.get()).getTarget().invokeExact(expiredMessage, baseMessage);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * (Object, Object)void, for slots 20, 21, 24 and 25.
     */
    private static MethodType methodType9() {
        Class<?>[] ptypes = { Object.class, Object.class };
        return MethodType.methodType(void.class, ptypes);
    }

    /**
     * Slot 21; the second log call on the first failure path.
     */
    private static void linkedCall20(Object invalidMessage, Object baseMessage2) {
        CallSiteCell cell = CallSiteCell.cells.get(21);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(21,
                        CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                methodType9(), ""), null);
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(21, null, thrown);
            }
        }
        try {
            ((CallSite) cell.get()).getTarget().invokeExact(invalidMessage, baseMessage2);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 22, (Object)String; its result is what getPluginPath returns on success, and any
     * Exception it throws leads to the second failure path.
     */
    private static java.lang.String linkedCall21(Object mock2) {
        CallSiteCell cell = CallSiteCell.cells.get(22);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(22,
                        CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                methodType4(), ""), null);
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(22, null, thrown);
            }
        }
        try {
            return (java.lang.String) ((CallSite) cell.get()).getTarget().invokeExact(mock2);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 23, (Object)void; receives the caught exception first on the second failure path.
     */
    private static void linkedCall22(Object expiredMessage2) {
        CallSiteCell cell = CallSiteCell.cells.get(23);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(23,
                        CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                methodType10(), ""), null);
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(23, null, thrown);
            }
        }
        try {
            ((CallSite) cell.get()).getTarget().invokeExact(expiredMessage2);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * (Object)void, used only by slot 23.
     */
    private static MethodType methodType10() {
        Class<?>[] ptypes = { Object.class };
        return MethodType.methodType(void.class, ptypes);
    }

    /**
     * Slot 24; the first log call on the second failure path.
     */
    private static void linkedCall23(Object obfuscatedMessage, Object baseMessage3) {
        CallSiteCell cell = CallSiteCell.cells.get(24);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(24,
                        CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                methodType9(), ""), null);
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(24, null, thrown);
            }
        }
        try {
            ((CallSite) cell.get()).getTarget().invokeExact(obfuscatedMessage, baseMessage3);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 25; the second log call on the second failure path.
     */
    private static void linkedCall24(Object noSourceMessage, Object baseMessage4) {
        CallSiteCell cell = CallSiteCell.cells.get(25);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(25,
                        CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                methodType9(), ""), null);
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(25, null, thrown);
            }
        }
        try {
            ((CallSite) cell.get()).getTarget().invokeExact(noSourceMessage, baseMessage4);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * Slot 26, (Object, Object)boolean; gives verifyPlugin its result.
     */
    private static boolean linkedCall25(Object jarPath, Object sourceString) {
        CallSiteCell cell = CallSiteCell.cells.get(26);
        if (cell == null) {
            try {
                cell = CallSiteCell.store(26,
                        CallSiteCell.createSite(bootstrapHandle(), MethodHandles.lookup(), "",
                                methodType1(), ""), null);
            } catch (LinkageError thrown) {
                cell = CallSiteCell.store(26, null, thrown);
            }
        }
        try {
            return (boolean) ((CallSite) cell.get()).getTarget().invokeExact(jarPath, sourceString);
        } catch (Throwable throwable) {
            throw CallSiteCell.rethrow(throwable);
        }
    }

    /**
     * One immutable record per slot, holding either a linked value or the LinkageError met while
     * linking; the shared array maps slot numbers to records and each slot is filled once.
     */
    private static final class CallSiteCell {

        /**
         * 27 slots: 0 and 2 to 26 hold call sites for linkedCall0 to linkedCall25, and slot 1
         * holds the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCell> cells;

        final Object value;

        final LinkageError error;

        static {
            // Fixed size; an index of 27 or more throws IndexOutOfBoundsException.
            cells = new AtomicReferenceArray(27);
        }

        //creation / storage
        CallSiteCell(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty slot, so the first record stored wins; returning the
         * slot's current record, which may be another thread's, keeps every caller on the same
         * call site or error.
         */
        static CallSiteCell store(final int i, final Object value,
                final LinkageError error) {
            cells.compareAndSet(i, null, new CallSiteCell(value, error));
            return cells.get(i);
        }

        //invocation
        Object get() {
            // A cached linking error is thrown again on every use, so a failed slot never retries
            // linking.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        //call site factory methods
        static Object createSite(final MethodHandle bootstrap,
                final Object... args) {
            // Runs the bootstrap with args in order (lookup, seed, type, key); args[2] is the
            // requested type, and the target must match it exactly so the invokeExact casts in the
            // linkedCall methods hold.
            try {
                final Object ret = bootstrap.invokeWithArguments(args);
                // A result that is not a CallSite is rejected before its target is read.
                if (!(ret instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) ret).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return ret;
            } catch (final Error e) {
                // Errors pass through unchanged; anything else, including the ClassCastException
                // and WrongMethodTypeException thrown above, becomes the cause of a
                // BootstrapMethodError, which as a LinkageError is then cached by the caller.
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object createConstant(final MethodHandle bootstrap,
                final Object... args) {
            // Requires a bootstrap with at least two parameters and a Lookup first, then converts
            // its result to the class in args[2] through an identity handle; a mismatched result
            // fails in that conversion and is reported as BootstrapMethodError.
            try {
                if (bootstrap.type()
                        .parameterCount() < 2
                        || bootstrap.type()
                                .parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        //cast reflection errors to corresponding linkage errors
        static LinkageError toError(
                final ReflectiveOperationException exception) {
            // A LinkageError already carried as the cause is returned as is.
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            // IncompatibleClassChangeError is the default; the checks below replace it for access,
            // missing-method and missing-field failures, e.g. NoSuchMethodException becomes
            // NoSuchMethodError with the same message.
            LinkageError result = new IncompatibleClassChangeError(
                    exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                result = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(exception.getMessage());
            }
            // The new error's cause is the original cause when there is one, otherwise the
            // reflection exception itself.
            result.initCause(exception.getCause() == null ? exception
                    : exception.getCause());
            return result;
        }

        //rethrows any throwable without declaring it
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException rethrow(
                final Throwable throwable) throws T {
            // T is inferred as RuntimeException at each call site, so no throws clause is needed;
            // the cast does nothing at run time and the original exception, checked or not,
            // propagates. The declared return type only lets callers write throw rethrow(...).
            throw (T) throwable;
        }
    }
}
