/*
 * Runs string checks and a lookup of the plugin's jar location through lazily linked call sites.
 * Each private wrapper reads its own slot of the shared CallSiteCell.cells array and, on first
 * use, links a site by calling the bootstrap handle from slot 1 with a lookup, a name, a
 * MethodType and one more argument. It caches either the site or the LinkageError, then calls the
 * site's target with invokeExact. resolveHandle has the four-Object shape of type0 and builds a
 * ConstantCallSite from a class, method name and descriptor held in a masked char array.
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

public class DynamicLinker {

    /**
     * Runs a chain of checks on the two strings.
     *
     * @return true if the first check passes, otherwise the result of the last check
     * unless one of the earlier checks rejects the input
     */
    public static boolean compare(String data, String expected) {
        // The flow state is copied into a local before any check runs, so every branch below sees
        // the same value.
        int flow = FlowState.value;
        // A true first check wins outright, even when the flow state is non-zero.
        if (compare0(data, expected)) {
            return true;
        }
        // a non-zero flow state only accepts what the first check accepts
        if (flow != 0) {
            return false;
        }
        // compare1 yields an int; only results of 3 or more go on, so 2 returns false here and 3
        // continues.
        if (compare1(data) < 3) {
            return false;
        }
        // The same threshold of 3 applies to the second argument, through a wrapper with its own
        // cache slot.
        if (compare2(expected) < 3) {
            return false;
        }
        // Read inside out: compare5 turns data into a String, compare4 combines it with two more
        // values into a String, and compare3 tests that. Here a true result rejects the input.
        if (compare3(compare4(compare5(data), Bytes.decode(""), ""), "")) {
            return false;
        }
        // This mirrors the step above for expected, using separate wrappers and separate cache
        // slots.
        if (compare6(compare7(compare8(expected), Bytes.decode(""), ""), "")) {
            return false;
        }
        // Both strings go through the same three-stage transform, and the two results are passed
        // to compare9, whose answer is returned.
        return compare9(compare10(compare11(data), Bytes.decode(""), ""), compare12(compare13(expected), Bytes.decode(""), ""));
    }

    /**
     * Get the current path to the AAC plugin's jar file
     */
    public static String getJarPath() {
        String pluginPath;

        try {
            // Read inside out, the declared types run Class to ProtectionDomain (compare18),
            // CodeSource (compare17), URL (compare16), URI (compare15) and String (compare14).
            // Only compare15 declares URISyntaxException, and that is what lets this catch
            // compile.
            pluginPath = compare14(compare15(compare16(compare17(compare18(AAC.class)))));
        } catch (URISyntaxException e) {
            // Two logger calls go through separate void wrappers, each with its own cache slot.
            compare19(Bukkit.getLogger(), Messages.get(""));
            compare20(Bukkit.getLogger(), Messages.get(""));

            // Bukkit's scheduleSyncDelayedTask runs the task on the main server thread after a
            // delay in ticks, here 2. The task is scheduled before the disable call on the next
            // line.
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Bukkit.getServer().getPluginManager().getPlugin(Messages.get("")), new PlayerData(), 2L);
            Bukkit.getServer().getPluginManager().disablePlugin(Bukkit.getServer().getPluginManager().getPlugin(Messages.get("")));
            // The failure path returns a String instead of throwing, so callers always get a value
            // back.
            return Messages.get("");
        }

        try {
            // compare21 transforms the path. Because pass rethrows anything unchanged, any
            // Exception from it lands in the catch below.
            return compare21(pluginPath);
        } catch (Exception e) {
            // The caught exception goes to compare22 before the two log calls.
            compare22(e);
            compare23(Bukkit.getLogger(), Messages.get(""));
            compare24(Bukkit.getLogger(), Messages.get(""));

            // This is the same log, schedule and disable sequence as the URI failure path, but it
            // schedules a FallbackTask.
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(Bukkit.getServer().getPluginManager().getPlugin(Messages.get("")), new FallbackTask(), 2L);
            Bukkit.getServer().getPluginManager().disablePlugin(Bukkit.getServer().getPluginManager().getPlugin(Messages.get("")));
            return Messages.get("");
        }
    }

    /**
     * Resolves {@link #getJarPath()} first, then checks the two arguments.
     */
    public static boolean matchesVerified(String data, String expected) {
        // The returned path is thrown away. The call matters only for its side effects, which on
        // failure include disabling a plugin, and these happen before compare25 runs.
        getJarPath();
        return compare25(data, expected);
    }


    /**
     * Arguments arrive in the order CallSiteCell.site passes them: lookup, masked key text, the
     * requested call-site type, and masked data. The Object parameters match type0.
     */
    private static Object resolveHandle(Object lookup/* MethodHandles.Lookup */, Object text/* char[] or String */,
                                        Object type/* MethodType */, Object secret/* char[] or String */) {
        try {
            // the key and the data may arrive either as char arrays or as strings
            char[] textChars;
            // A failed cast to char[] throws ClassCastException, and the text is then treated as a
            // String. A null passes the cast, then fails at the index read below and ends as a
            // BootstrapMethodError.
            try {
                textChars = (char[]) text;
            } catch (Exception notChars) {
                textChars = ((String) text).toCharArray();
            }
            // Each 32-bit key word packs two chars, with the odd-index char in the high 16 bits.
            // For example, chars 0x0001 at index 0 and 0x0002 at index 1 give 0x00020001. Text
            // shorter than eight chars throws on indexing.
            int key0 = textChars[1] << 16 | textChars[0];
            int key1 = textChars[3] << 16 | textChars[2];
            int key2 = textChars[5] << 16 | textChars[4];
            int key3 = textChars[7] << 16 | textChars[6];
            int[] key = new int[]{key0, key1, key2, key3};
            char[] chars;
            try {
                // When secret is already a char[], the XOR below changes the caller's array in
                // place. The String path works on the new array from toCharArray.
                chars = (char[]) secret;
            } catch (Exception notChars) {
                chars = ((String) secret).toCharArray();
            }
            final int len = chars.length;

            // All four state words start at zero on every call, so the keystream depends only on
            // the four key words.
            int a0 = 0, a1 = 0, b0 = 0, b1 = 0;
            for (int i = 0; i < len; i += 1) {
                // At i = 0, 8, 16 and so on, the state is stirred by 48 rounds. Each round cycles
                // the key word by j % 4 and adds j. Additions and shifts wrap, as Java int
                // arithmetic does.
                if (i % 8 == 0) {
                    for (int j = 0; j <= 47; j += 1) {
                        a0 += a1 + (a1 << 6 ^ a1 >> 8) + (key[j % 4] + j);
                        a1 += a0 + (a0 << 6 ^ a0 >> 8) + (key[j % 4] + j);
                        b0 += b1 + (b1 << 6 ^ b1 >> 8) + (key[j % 4] + j);
                        b1 += b0 + (b0 << 6 ^ b0 >> 8) + (key[j % 4] + j);
                    }
                }
                // Offsets 0-3 and 4-7 of each block use the same four values, so chars i and i + 4
                // in a block get the same XOR. The (char) cast keeps the low 16 bits, and >> 16
                // first brings the high half down.
                switch (i % 8) {
                    case 0:
                        chars[i] ^= (char) (a1 >> 16);
                        break;
                    case 1:
                        chars[i] ^= (char) a0;
                        break;
                    case 2:
                        chars[i] ^= (char) (b1 >> 16);
                        break;
                    case 3:
                        chars[i] ^= (char) b0;
                        break;
                    case 4:
                        chars[i] ^= (char) (a1 >> 16);
                        break;
                    case 5:
                        chars[i] ^= (char) a0;
                        break;
                    case 6:
                        chars[i] ^= (char) (b1 >> 16);
                        break;
                    case 7:
                        chars[i] ^= (char) b0;
                        break;
                    // i is never negative, so i % 8 is always 0 to 7 and this branch cannot be
                    // reached.
                    default:
                        break;
                }
            }

            // The unmasked layout is [0] a kind flag, [1] class-name length n, then the class
            // name. For example, with n = 5 the class name occupies indexes 2-6.
            String name = new String(chars, 2, chars[1]);
            Class<?> refc = Class.forName(name);
            // The method-name length sits at index n + 2. Continuing the example with a length of
            // 3 at index 7, the method name occupies indexes 8-10.
            String methodName = new String(chars, chars[1] + 3, chars[chars[1] + 2]);
            // The descriptor runs from index n + m + 3 to the end, which is index 11 onward in the
            // example. It is parsed against this class's loader.
            String methodDescription = new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3));

            // Only a flag equal to the case constant selects findStatic, and every other value
            // selects findVirtual, where the receiver becomes the first parameter. asType then
            // adapts the handle to the requested site type.
            switch (chars[0]) {
                case '¸':
                    return new ConstantCallSite(((MethodHandles.Lookup) lookup)
                            .findStatic(refc, methodName, MethodType.fromMethodDescriptorString(methodDescription, DynamicLinker.class.getClassLoader())).asType((MethodType) type));
                default:
                    return new ConstantCallSite(((MethodHandles.Lookup) lookup)
                            .findVirtual(refc, methodName, MethodType.fromMethodDescriptorString(methodDescription, DynamicLinker.class.getClassLoader())).asType((MethodType) type));
            }
        } catch (Exception e) {
            // Every Exception from the steps above, including a bad cast, a short array or a
            // failed lookup, surfaces as a BootstrapMethodError with no cause set.
            throw new BootstrapMethodError();
        }
    }


    private static boolean compare0(Object arg0/* String */, Object arg1/* String */) {
        // Slot 0 is read without locking. A null slot means this wrapper has not been linked yet.
        CallSiteCell binding = CallSiteCell.cells.get(0);
        if (binding == null) {
            try {
                // If two threads link at once, keep stores only the first cell and both threads
                // use that one.
                binding = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError cause) {
                // A linking failure is cached, so later calls rethrow the same error through get()
                // instead of linking again.
                binding = CallSiteCell.keep(0, null, cause);
            }
        }
        try {
            // invokeExact needs the call's symbolic type to equal type1 exactly. The Object casts
            // on the arguments and the boolean cast on the result make it (Object,Object)boolean.
            return (boolean) ((CallSite) binding.get()).getTarget().invokeExact((Object) arg0, (Object) arg1);
        } catch (Throwable thrown) {
            // pass rethrows the Throwable unchanged, checked or not. Writing throw here only tells
            // the compiler the path ends.
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }


    private static MethodHandle bootstrapHandle() {
        // Slot 1 holds the one bootstrap handle shared by every wrapper, so the lookup runs at
        // most once per successful store.
        CallSiteCell binding = CallSiteCell.cells.get(1);
        if (binding == null) {
            try {
                binding = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(DynamicLinker.class, "", type0()), null);
            } catch (ReflectiveOperationException cause) {
                // A ReflectiveOperationException becomes a LinkageError, so it is cached and
                // rethrown the same way as any other slot failure.
                binding = CallSiteCell.keep(1, null, CallSiteCell.failure(cause));
            } catch (LinkageError cause) {
                binding = CallSiteCell.keep(1, null, cause);
            }
        }
        // Once the lookup has failed, every wrapper that needs linking rethrows the cached error
        // from here.
        return (MethodHandle) binding.get();
    }


    private static MethodType type0() {
        // There are four Object parameters, matching the four arguments each wrapper passes to
        // site.
        Class<?>[] ptypes = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, ptypes);
    }


    private static MethodType type1() {
        // compare0, compare3, compare6, compare9 and compare25 all link to this
        // (Object,Object)boolean shape.
        Class<?>[] ptypes = {Object.class, Object.class};
        return MethodType.methodType(boolean.class, ptypes);
    }


    private static int compare1(Object arg0/* String */) {
        // compare1 and compare2 share type2 but use slots 2 and 3, so each is linked and cached on
        // its own.
        CallSiteCell binding = CallSiteCell.cells.get(2);
        if (binding == null) {
            try {
                binding = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type2(), ""), null);
            } catch (LinkageError cause) {
                binding = CallSiteCell.keep(2, null, cause);
            }
        }
        try {
            return (int) ((CallSite) binding.get()).getTarget().invokeExact((Object) arg0);
        } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }


    private static MethodType type2() {
        // The result is a primitive int, so the wrappers cast the invokeExact result with (int).
        Class<?>[] ptypes = {Object.class};
        return MethodType.methodType(int.class, ptypes);
    }


    private static int compare2(Object arg0/* String */) {
        CallSiteCell binding = CallSiteCell.cells.get(3);
        if (binding == null) {
            try {
                binding = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type2(), ""), null);
            } catch (LinkageError cause) {
                binding = CallSiteCell.keep(3, null, cause);
            }
        }
        try {
            return (int) ((CallSite) binding.get()).getTarget().invokeExact((Object) arg0);
        } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }


    private static boolean compare3(Object arg0/* String */, Object arg1/* String */) {
        // This is slot 4. A true result from this site makes compare return false.
        CallSiteCell binding = CallSiteCell.cells.get(4);
        if (binding == null) {
            try {
                binding = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError cause) {
                binding = CallSiteCell.keep(4, null, cause);
            }
        }
        try {
            return (boolean) ((CallSite) binding.get()).getTarget().invokeExact((Object) arg0, (Object) arg1);
        } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }


    private static String compare4(Object arg0/* String */, Object arg1/* String */, Object arg2/* String */) {
        // This is slot 5, with three Object inputs and a String result.
        CallSiteCell binding = CallSiteCell.cells.get(5);
        if (binding == null) {
            try {
                binding = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type3(), ""), null);
            } catch (LinkageError cause) {
                binding = CallSiteCell.keep(5, null, cause);
            }
        }
        try {
            return (String) ((CallSite) binding.get()).getTarget().invokeExact((Object) arg0, (Object) arg1, (Object) arg2);
        } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }


    private static MethodType type3() {
        // compare4, compare7, compare10 and compare12 share this three-input shape.
        Class<?>[] ptypes = {Object.class, Object.class, Object.class};
        return MethodType.methodType(String.class, ptypes);
    }


    private static String compare5(Object arg0/* String */) {
        // This is slot 6. It supplies the first stage of the transform applied to data.
        CallSiteCell binding = CallSiteCell.cells.get(6);
        if (binding == null) {
            try {
                binding = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
            } catch (LinkageError cause) {
                binding = CallSiteCell.keep(6, null, cause);
            }
        }
        try {
            return (String) ((CallSite) binding.get()).getTarget().invokeExact((Object) arg0);
        } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }


    private static MethodType type4() {
        // compare5, compare8, compare11, compare13, compare14 and compare21 all use this
        // (Object)String shape.
        Class<?>[] ptypes = {Object.class};
        return MethodType.methodType(String.class, ptypes);
    }


    private static boolean compare6(Object arg0/* String */, Object arg1/* String */) {
        // This is slot 7, the rejecting test for the transformed expected value.
        CallSiteCell binding = CallSiteCell.cells.get(7);
        if (binding == null) {
            try {
                binding = CallSiteCell.keep(7, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError cause) {
                binding = CallSiteCell.keep(7, null, cause);
            }
        }
        try {
            return (boolean) ((CallSite) binding.get()).getTarget().invokeExact((Object) arg0, (Object) arg1);
        } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }


    private static String compare7(Object arg0/* String */, Object arg1/* String */, Object arg2/* String */) {
        // This is slot 8, the middle stage for expected, fed by compare8.
        CallSiteCell binding = CallSiteCell.cells.get(8);
        if (binding == null) {
            try {
                binding = CallSiteCell.keep(8, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type3(), ""), null);
            } catch (LinkageError cause) {
                binding = CallSiteCell.keep(8, null, cause);
            }
        }
        try {
            return (String) ((CallSite) binding.get()).getTarget().invokeExact((Object) arg0, (Object) arg1, (Object) arg2);
        } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }


    private static String compare8(Object arg0/* String */) {
        // This is slot 9, the first stage for expected.
        CallSiteCell binding = CallSiteCell.cells.get(9);
        if (binding == null) {
            try {
                binding = CallSiteCell.keep(9, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
            } catch (LinkageError cause) {
                binding = CallSiteCell.keep(9, null, cause);
            }
        }
        try {
            return (String) ((CallSite) binding.get()).getTarget().invokeExact((Object) arg0);
        } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }


    private static boolean compare9(Object arg0/* String */, Object arg1/* String */) {
        // This is slot 10. Its result is compare's final answer.
        CallSiteCell binding = CallSiteCell.cells.get(10);
        if (binding == null) {
            try {
                binding = CallSiteCell.keep(10, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError cause) {
                binding = CallSiteCell.keep(10, null, cause);
            }
        }
        try {
            return (boolean) ((CallSite) binding.get()).getTarget().invokeExact((Object) arg0, (Object) arg1);
        } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }


    private static String compare10(Object arg0/* String */, Object arg1/* String */, Object arg2/* String */) {
        // This is slot 11, the middle stage for data in the final comparison.
        CallSiteCell binding = CallSiteCell.cells.get(11);
        if (binding == null) {
            try {
                binding = CallSiteCell.keep(11, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type3(), ""), null);
            } catch (LinkageError cause) {
                binding = CallSiteCell.keep(11, null, cause);
            }
        }
        try {
            return (String) ((CallSite) binding.get()).getTarget().invokeExact((Object) arg0, (Object) arg1, (Object) arg2);
        } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }


    private static String compare11(Object arg0/* String */) {
        // This is slot 12, the first stage for data in the final comparison.
        CallSiteCell binding = CallSiteCell.cells.get(12);
        if (binding == null) {
            try {
                binding = CallSiteCell.keep(12, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
            } catch (LinkageError cause) {
                binding = CallSiteCell.keep(12, null, cause);
            }
        }
        try {
            return (String) ((CallSite) binding.get()).getTarget().invokeExact((Object) arg0);
        } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }


    private static String compare12(Object arg0/* String */, Object arg1/* String */, Object arg2/* String */) {
        // This is slot 13, the middle stage for expected in the final comparison.
        CallSiteCell binding = CallSiteCell.cells.get(13);
        if (binding == null) {
            try {
                binding = CallSiteCell.keep(13, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type3(), ""), null);
            } catch (LinkageError cause) {
                binding = CallSiteCell.keep(13, null, cause);
            }
        }
        try {
            return (String) ((CallSite) binding.get()).getTarget().invokeExact((Object) arg0, (Object) arg1, (Object) arg2);
        } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }


    private static String compare13(Object arg0/* String */) {
        // This is slot 14, the first stage for expected in the final comparison.
        CallSiteCell binding = CallSiteCell.cells.get(14);
        if (binding == null) {
            try {
                binding = CallSiteCell.keep(14, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
            } catch (LinkageError cause) {
                binding = CallSiteCell.keep(14, null, cause);
            }
        }
        try {
            return (String) ((CallSite) binding.get()).getTarget().invokeExact((Object) arg0);
        } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }


    private static String compare14(Object arg0/* URI */) {
        // This is slot 15, the last step of getJarPath's chain, turning the URI into a String.
        CallSiteCell binding = CallSiteCell.cells.get(15);
        if (binding == null) {
            try {
                binding = CallSiteCell.keep(15, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
            } catch (LinkageError cause) {
                binding = CallSiteCell.keep(15, null, cause);
            }
        }
        try {
            return (String) ((CallSite) binding.get()).getTarget().invokeExact((Object) arg0);
        } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }


    /**
     * This is slot 16. The throws clause exists because pass can rethrow a checked
     * URISyntaxException without wrapping it.
     */
    private static URI compare15(Object arg0/* URL */) throws URISyntaxException {
        CallSiteCell binding = CallSiteCell.cells.get(16);
        if (binding == null) {
            try {
                binding = CallSiteCell.keep(16, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type5(), ""), null);
            } catch (LinkageError cause) {
                binding = CallSiteCell.keep(16, null, cause);
            }
        }
        try {
            return (URI) ((CallSite) binding.get()).getTarget().invokeExact((Object) arg0);
        } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }


    private static MethodType type5() {
        // The site target must return URI exactly, or site's type check rejects it.
        Class<?>[] ptypes = {Object.class};
        return MethodType.methodType(URI.class, ptypes);
    }


    private static URL compare16(Object arg0/* CodeSource */) {
        // This is slot 17, taking the CodeSource and returning a URL.
        CallSiteCell binding = CallSiteCell.cells.get(17);
        if (binding == null) {
            try {
                binding = CallSiteCell.keep(17, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type6(), ""), null);
            } catch (LinkageError cause) {
                binding = CallSiteCell.keep(17, null, cause);
            }
        }
        try {
            return (URL) ((CallSite) binding.get()).getTarget().invokeExact((Object) arg0);
        } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }


    private static MethodType type6() {
        Class<?>[] ptypes = {Object.class};
        return MethodType.methodType(URL.class, ptypes);
    }


    private static CodeSource compare17(Object arg0/* ProtectionDomain */) {
        // This is slot 18, taking the ProtectionDomain and returning a CodeSource.
        CallSiteCell binding = CallSiteCell.cells.get(18);
        if (binding == null) {
            try {
                binding = CallSiteCell.keep(18, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type7(), ""), null);
            } catch (LinkageError cause) {
                binding = CallSiteCell.keep(18, null, cause);
            }
        }
        try {
            return (CodeSource) ((CallSite) binding.get()).getTarget().invokeExact((Object) arg0);
        } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }


    private static MethodType type7() {
        Class<?>[] ptypes = {Object.class};
        return MethodType.methodType(CodeSource.class, ptypes);
    }


    private static ProtectionDomain compare18(Object arg0/* Class */) {
        // This is slot 19, the first link of getJarPath's chain, taking a Class.
        CallSiteCell binding = CallSiteCell.cells.get(19);
        if (binding == null) {
            try {
                binding = CallSiteCell.keep(19, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type8(), ""), null);
            } catch (LinkageError cause) {
                binding = CallSiteCell.keep(19, null, cause);
            }
        }
        try {
            return (ProtectionDomain) ((CallSite) binding.get()).getTarget().invokeExact((Object) arg0);
        } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }


    private static MethodType type8() {
        Class<?>[] ptypes = {Object.class};
        return MethodType.methodType(ProtectionDomain.class, ptypes);
    }


    private static void compare19(Object arg0/* Logger */, Object arg1/* String */) {
        // This is slot 20. The target is void, so invokeExact here carries no result cast.
        CallSiteCell binding = CallSiteCell.cells.get(20);
        if (binding == null) {
            try {
                binding = CallSiteCell.keep(20, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type9(), ""), null);
            } catch (LinkageError cause) {
                binding = CallSiteCell.keep(20, null, cause);
            }
        }
        try {
            ((CallSite) binding.get()).getTarget().invokeExact((Object) arg0, (Object) arg1);
        } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }


    private static MethodType type9() {
        // compare19, compare20, compare23 and compare24 all link to this (Object,Object)void
        // shape.
        Class<?>[] ptypes = {Object.class, Object.class};
        return MethodType.methodType(void.class, ptypes);
    }


    private static void compare20(Object arg0/* Logger */, Object arg1/* String */) {
        // This is slot 21, the second log call on the URI failure path.
        CallSiteCell binding = CallSiteCell.cells.get(21);
        if (binding == null) {
            try {
                binding = CallSiteCell.keep(21, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type9(), ""), null);
            } catch (LinkageError cause) {
                binding = CallSiteCell.keep(21, null, cause);
            }
        }
        try {
            ((CallSite) binding.get()).getTarget().invokeExact((Object) arg0, (Object) arg1);
        } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }


    private static String compare21(Object arg0/* String */) {
        // This is slot 22. It can throw anything, which is why getJarPath catches Exception around
        // it.
        CallSiteCell binding = CallSiteCell.cells.get(22);
        if (binding == null) {
            try {
                binding = CallSiteCell.keep(22, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type4(), ""), null);
            } catch (LinkageError cause) {
                binding = CallSiteCell.keep(22, null, cause);
            }
        }
        try {
            return (String) ((CallSite) binding.get()).getTarget().invokeExact((Object) arg0);
        } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }


    private static void compare22(Object arg0/* Exception */) {
        // This is slot 23. It receives the exception from compare21's failure before logging.
        CallSiteCell binding = CallSiteCell.cells.get(23);
        if (binding == null) {
            try {
                binding = CallSiteCell.keep(23, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type10(), ""), null);
            } catch (LinkageError cause) {
                binding = CallSiteCell.keep(23, null, cause);
            }
        }
        try {
            ((CallSite) binding.get()).getTarget().invokeExact((Object) arg0);
        } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }


    private static MethodType type10() {
        // This one-argument void shape is used only by compare22.
        Class<?>[] ptypes = {Object.class};
        return MethodType.methodType(void.class, ptypes);
    }


    private static void compare23(Object arg0/* Logger */, Object arg1/* String */) {
        // This is slot 24, the first log call on the second failure path.
        CallSiteCell binding = CallSiteCell.cells.get(24);
        if (binding == null) {
            try {
                binding = CallSiteCell.keep(24, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type9(), ""), null);
            } catch (LinkageError cause) {
                binding = CallSiteCell.keep(24, null, cause);
            }
        }
        try {
            ((CallSite) binding.get()).getTarget().invokeExact((Object) arg0, (Object) arg1);
        } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }


    private static void compare24(Object arg0/* Logger */, Object arg1/* String */) {
        // This is slot 25, the second log call on the second failure path.
        CallSiteCell binding = CallSiteCell.cells.get(25);
        if (binding == null) {
            try {
                binding = CallSiteCell.keep(25, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type9(), ""), null);
            } catch (LinkageError cause) {
                binding = CallSiteCell.keep(25, null, cause);
            }
        }
        try {
            ((CallSite) binding.get()).getTarget().invokeExact((Object) arg0, (Object) arg1);
        } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }


    private static boolean compare25(Object arg0/* String */, Object arg1/* String */) {
        // This is slot 26, the highest index. It is used only by matchesVerified.
        CallSiteCell binding = CallSiteCell.cells.get(26);
        if (binding == null) {
            try {
                binding = CallSiteCell.keep(26, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "", type1(), ""), null);
            } catch (LinkageError cause) {
                binding = CallSiteCell.keep(26, null, cause);
            }
        }
        try {
            return (boolean) ((CallSite) binding.get()).getTarget().invokeExact((Object) arg0, (Object) arg1);
        } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
        }
    }


    /**
     * A cell holds either a linked value or the LinkageError from linking it, never both as built
     * by the wrappers. Its fields are final, so a cell never changes after it is stored.
     */
    private static final class CallSiteCell {
        /**
         * There are 27 slots, indexes 0 to 26. A wrapper using a new index needs this size raised,
         * or get throws IndexOutOfBoundsException.
         */
        final static AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(27);
        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCell keep(int index, Object value, LinkageError error) {
            CallSiteCell cell = new CallSiteCell(value, error);
            // compareAndSet stores only into an empty slot. Reading the slot back means a thread
            // that loses the race returns the winner's cell and drops its own.
            cells.compareAndSet(index, null, cell);
            return cells.get(index);
        }

        Object get() {
            // A stored error is thrown again on every access, so a failed link is never retried.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle handle, Object... args) {
            try {
                // The handle is called with the wrapper's arguments. The result must be a CallSite
                // whose target type equals args[2], the requested MethodType.
                Object result = handle.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // For example, a wrapper passing type1 needs a target of exactly
                // (Object,Object)boolean. A target of (Object)int fails here with
                // WrongMethodTypeException.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle handle, Object... args) {
            try {
                // The handle must take at least two parameters, with a Lookup first, or the call
                // is refused before invoking.
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object result = handle.invokeWithArguments(args);
                // The result passes through an identity handle for the class in args[2]. invoke
                // adapts it to that type, so a wrong class raises a ClassCastException, which is
                // wrapped below.
                return MethodHandles.identity((Class<?>) args[2]).invoke(result);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError failure(ReflectiveOperationException ex) {
            // A LinkageError cause is returned as is. Otherwise the type defaults to
            // IncompatibleClassChangeError, and the later checks below can replace it.
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError le = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                le = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                le = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                le = new NoSuchFieldError(ex.getMessage());
            }
            // The cause is the original cause when there is one, and otherwise the exception
            // itself. For example, a NoSuchMethodException with no cause becomes a
            // NoSuchMethodError caused by that exception.
            le.initCause(ex.getCause() == null ? ex : ex.getCause());
            return le;
        }

        /**
         * The cast to T is erased, so throw (T) t throws t itself, checked or not, and the
         * declared return value is never produced.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
