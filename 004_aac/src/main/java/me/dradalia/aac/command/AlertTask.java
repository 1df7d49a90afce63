/*
 * Builds one alert line for a player and a check, hands it with a player-data manager to a send
 * step, then runs a follow-up step for the same check, player and hack type. Each step is a
 * private static helper that owns one slot in CallSiteCache.cells. On first use the helper calls
 * bootstrap through bootstrapHandle to link a ConstantCallSite and stores the site, or the
 * LinkageError it raised, in that slot. Later calls reuse the stored site and call its target with
 * invokeExact. bootstrap decodes its data argument into an owner class, method name and
 * descriptor, then looks up the matching static or virtual method.
 */
package me.dradalia.aac.command;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import me.dradalia.aac.AAC;
import me.dradalia.aac.api.HackType;

import org.bukkit.entity.Player;

/**
 * Runnable that carries everything one alert needs; all four fields are set once in the
 * constructor and only read in run.
 */
class AlertTask implements Runnable {
    final HackType hackType;
    final Check check;
    final Player player;
    /**
     * The manager's plugin field feeds both the AAC conversion that yields the player-data manager
     * and the message formatting call.
     */
    final CheckManager manager;

    AlertTask(CheckManager manager, HackType hackType, Check check, Player player) {
        this.manager = manager;
        this.hackType = hackType;
        this.check = check;
        this.player = player;
    }

    @Override
    public void run() {
        // Java evaluates arguments left to right, so the player-data manager is fetched before the
        // text is built. The text chain runs innermost first: a new StringBuilder gets a formatted
        // prefix, then hackType.toString(), then a second formatted piece, then the formatted
        // check message, and is finally turned into a String.
        sendAlert(toAac(manager.plugin).playerDataManager,
                toText(appendMessage(appendSeparator(appendHackType(appendFirst(new StringBuilder(),
                        MessageFormatter.format("")), hackType.toString()),
                        MessageFormatter.format("")),
                        formatMessage(manager.plugin, checkName(check), player))));
        // Runs only after sendAlert returns normally; an exception from sending skips this step.
        afterAlert(check, player, hackType);
    }

    // Decodes the encoded owner, name and descriptor and binds the resolved method as a constant call site.
    private static Object bootstrap(Object lookup, Object encodedName, Object type, Object encodedData) {
        // Links one call site. The name argument supplies eight chars that become four int keys.
        // Those keys drive a keystream that is XORed over the data argument, and the decoded chars
        // name the method to bind.
        char[] chars = (char[]) null;
        int index = 0;
        int count = 0;
        Object extra = null;
        int done = 0;
        Exception failure = null;

        // done is set to 2 before any work, so the body runs once. If it fails, the caught
        // exception is kept in failure and the loop exits to throw a BootstrapMethodError, which
        // is built without a cause.
        while (done == 0) {
            MethodHandle target;
            try {
                done = 2;
                int hashA = 0;
                int hashB = 0;
                int hashC = 0;
                int hashD = 0;
                int[] keys = new int[4];
                int ready1 = 0;
                Exception error1 = null;
                char[] encoded;

                // First tries the argument as a char[]. If that cast throws, ready1 is already 2,
                // so the next pass takes the String branch and uses toCharArray instead.
                while (true) {
                    if (ready1 != 0) {
                        Exception error2 = error1;
                        encoded = ((String) encodedName).toCharArray();
                        break;
                    }

                    try {
                        ready1 = 2;
                        encoded = (char[]) (char[]) encodedName;
                    } catch (Exception error2) {
                        error1 = error2;
                        continue;
                    }
                    break;
                }

                // Each key packs two chars with the odd-index char in the high half. For example,
                // chars 0x0061 and 0x0062 at indexes 0 and 1 give keys[0] = 0x00620061. The name
                // must be at least eight chars long, or these reads throw and linking fails.
                keys[0] = encoded[1] << 16 | encoded[0];
                keys[1] = encoded[3] << 16 | encoded[2];
                keys[2] = encoded[5] << 16 | encoded[4];
                keys[3] = encoded[7] << 16 | encoded[6];
                int ready2 = 0;
                Exception error4 = null;
                char[] data;

                // Same cast-then-String fallback as for the name. When data arrives as a char[],
                // the decoding below rewrites the caller's array in place; a String is decoded in
                // a fresh copy from toCharArray.
                while (true) {
                    if (ready2 != 0) {
                        Exception error5 = error4;
                        data = ((String) encodedData).toCharArray();
                        break;
                    }

                    try {
                        ready2 += 2;
                        data = (char[]) (char[]) encodedData;
                    } catch (Exception error5) {
                        error4 = error5;
                        continue;
                    }
                    break;
                }

                int length = data.length;

                // The four accumulators are never reset. Every eighth char, starting at 0, they
                // run 48 more mixing rounds, so each block of eight chars gets a keystream that
                // depends on all earlier blocks.
                for (int pos = 0; pos < length; pos++) {
                    if (pos % 8 == 0) {
                        for (int round = 0; round <= 47; round++) {
                            hashB += hashA + (hashA << 6 ^ hashA >> 8) + (keys[round % 4] + round);
                            hashA += hashB + (hashB << 6 ^ hashB >> 8) + (keys[round % 4] + round);
                            hashD += hashC + (hashC << 6 ^ hashC >> 8) + (keys[round % 4] + round);
                            hashC += hashD + (hashD << 6 ^ hashD >> 8) + (keys[round % 4] + round);
                        }
                    }

                    // Within a block, positions 0 and 4 use the high 16 bits of hashA and
                    // positions 2 and 6 the high bits of hashC. Positions 1, 5, 3 and 7 use the
                    // low 16 bits of hashB or hashD, which the char cast keeps. Positions 0 and 4
                    // therefore get the same key char, as do 1 and 5, 2 and 6, and 3 and 7.
                    switch (pos % 8) {
                        case 0:
                            data[pos] = (char) (hashA >> 16 ^ data[pos]);
                            break;
                        case 1:
                            data[pos] = (char) (hashB ^ data[pos]);
                            break;
                        case 2:
                            data[pos] = (char) (hashC >> 16 ^ data[pos]);
                            break;
                        case 3:
                            data[pos] = (char) (hashD ^ data[pos]);
                            break;
                        case 4:
                            data[pos] = (char) (hashA >> 16 ^ data[pos]);
                            break;
                        case 5:
                            data[pos] = (char) (hashB ^ data[pos]);
                            break;
                        case 6:
                            data[pos] = (char) (hashC >> 16 ^ data[pos]);
                            break;
                        case 7:
                            data[pos] = (char) (hashD ^ data[pos]);
                            break;
                        default:
                            break;
                    }
                }

                // Decoded layout: data[0] picks the lookup kind and data[1] is the owner-name
                // length L, with the owner at indexes 2 to L+1. data[L+2] is the method-name
                // length N, with the name starting at L+3 and the descriptor running from L+N+3 to
                // the end. With L=5 and N=4, the owner is at 2..6, N sits at 7, the name is at
                // 8..11 and the descriptor starts at 12.
                Class owner = Class.forName(new String(data, 2, data[1]));
                MethodHandle resolved;

                switch (data[0]) {
                    case '\u00b8':
                        resolved = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), AlertTask.class.getClassLoader()));
                        break;
                    default:
                        resolved = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]), MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3, data.length - (data[1] + data[data[1] + 2] + 3)), AlertTask.class.getClassLoader()));
                        break;
                }

                // Adapts the found handle to the call-site type passed in, such as all-Object
                // parameters. A mismatch throws WrongMethodTypeException, which the catch above
                // turns into the failure path.
                target = resolved.asType((MethodType) type);
            } catch (Exception caught) {
                failure = caught;
                continue;
            }

            return new ConstantCallSite(target);
        }

        Exception error = failure;
        throw new BootstrapMethodError();
    }

    private static void sendAlert(Object manager, Object message) {
        // Slot 0. The site is linked with sendAlertType, so invokeExact must see exactly (Object,
        // Object) returning void. Changing this helper's parameter or return types without
        // changing that MethodType breaks the exact call.
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", sendAlertType(), ""), null);
            } catch (LinkageError error) {
                // A linkage failure is stored too, so every later call rethrows the same error
                // instead of trying to link again.
                linked = CallSiteCache.keep(0, null, error);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact(manager, message);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 1 holds the handle used to run bootstrap. It is a static method of AlertTask found with
     * bootstrapSignature, whose four Object parameters and Object return match bootstrap's
     * declaration.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(AlertTask.class, "", bootstrapSignature()), null);
            } catch (ReflectiveOperationException error) {
                // ReflectiveOperationException is checked, so it is first mapped to a LinkageError
                // before it is cached.
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapSignature() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType sendAlertType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    private static AAC toAac(Object value) {
        // Slot 2. The call site returns AAC, so the cast after invokeExact matches the linked type
        // exactly.
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", toAacType(), ""), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(2, null, error);
            }
        }

        try {
            return (AAC) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodType toAacType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(AAC.class, parameters);
    }

    private static String toText(Object builder) {
        // Slots 3 and 9 both use objectToStringType but link separate sites, because each helper
        // keeps its own slot.
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(builder);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodType objectToStringType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static StringBuilder appendMessage(Object builder, Object message) {
        // Slots 4 to 7 share appendType, yet each links its own site. A new helper needs a new
        // index below the array size of 11, or the array must grow.
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(4, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, message);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodType appendType() {
        Class<?>[] parameters = {Object.class, Object.class};
        return MethodType.methodType(StringBuilder.class, parameters);
    }

    private static StringBuilder appendSeparator(Object builder, Object text) {
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(5, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, text);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static StringBuilder appendHackType(Object builder, Object hackType) {
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(6, null, error);
            }
        }

        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(builder, hackType);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static StringBuilder appendFirst(Object builder, Object text) {
        CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", appendType(), ""), null);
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

    private static String formatMessage(Object plugin, Object checkName, Object player) {
        CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", formatMessageType(), ""), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(8, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(plugin, checkName, player);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodType formatMessageType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String checkName(Object check) {
        CallSiteCache linked = CallSiteCache.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToStringType(), ""), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(9, null, error);
            }
        }

        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(check);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static void afterAlert(Object check, Object player, Object hackType) {
        CallSiteCache linked = CallSiteCache.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", afterAlertType(), ""), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(10, null, error);
            }
        }

        try {
            ((CallSite) linked.get()).getTarget().invokeExact(check, player, hackType);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodType afterAlertType() {
        Class<?>[] parameters = {Object.class, Object.class, Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    // Caches each linked call site (or its linkage error) once per slot.
    private static final class CallSiteCache {
        /**
         * One entry per helper, indexed 0 to 10. An empty entry means the helper has not linked
         * yet.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(11);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the entry only if the slot is still empty, and the method then
         * returns whatever the slot holds. When threads race, all of them use the first stored
         * entry, whether it is a site or an error.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored LinkageError on every call, so a slot that failed once keeps
         * failing.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * arguments[2] is the expected MethodType. The linked site is accepted only if its target
         * has exactly that type, so invokeExact in the helper cannot meet a different signature.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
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

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflection failure to the matching linkage error and keeps the deepest known
         * cause. For example, a NoSuchMethodException with no cause becomes a NoSuchMethodError
         * whose cause is that exception, while a cause that is already a LinkageError is returned
         * as is.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
