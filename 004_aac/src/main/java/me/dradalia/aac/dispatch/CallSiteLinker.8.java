/*
 * Routes a set of calls through lazily bootstrapped call sites, one per method, each cached in its
 * own slot of a shared array under a number written into that method. On a method's first call,
 * CallSiteLinkage.site runs the handle from bootstrapHandle() with a lookup, a name, the method's
 * MethodType and a trailing argument. keep then stores the resulting call site, or the
 * LinkageError raised. Later calls read the cached slot and either rethrow the stored error or
 * invoke the site's current target with invokeExact. Throwables from the target leave through pass
 * without wrapping.
 */
package me.dradalia.aac.dispatch;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import me.dradalia.aac.AAC;
import me.dradalia.aac.checks.outcome.CheckOutcome;
import org.bukkit.entity.Player;

class CallSiteLinker implements Runnable {

    private static Player resolvePlayer(Object playerOrUuid) {
        Player cast;
        // A null slot means no site or failure has been stored yet; two threads can both bootstrap
        // here, and keep makes them settle on one result.
        CallSiteLinkage cell = CallSiteLinkage.cells.get(97);
        if (cell == null) {
            try {
                // A BootstrapMethodError from site is a LinkageError, so wrong-type and
                // non-CallSite results reach the catch below; other Errors escape uncached and the
                // next call bootstraps again.
                Object site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType(), "");
                cell = CallSiteLinkage.keep(97, site, null);
            } catch (LinkageError t) {
                // Caching the failure means later calls rethrow this same error from get() instead
                // of retrying the bootstrap.
                cell = CallSiteLinkage.keep(97, null, t);
            }
        }

        try {
            // invokeExact needs the call's own types, here Object in and Player out, to match the
            // target exactly, or it throws WrongMethodTypeException; the target is read on every
            // call, so a retargeted site is followed.
            cast = (Player) ((CallSite) cell.get()).getTarget().invokeExact(playerOrUuid);
        } catch (Throwable t) {
            // pass rethrows the throwable unchanged, checked ones included; the throw keyword only
            // satisfies the compiler, since pass never returns.
            throw CallSiteLinkage.pass(t);
        }
        return cast;
    }

    /**
     * Same link-and-cache steps on slot 98; the int goes in unboxed, so invokeExact matches only a
     * site type taking int and returning Integer.
     */
    private static Integer resolveInteger(int value) {
        Integer boxed;
        CallSiteLinkage cell = CallSiteLinkage.cells.get(98);
        if (cell == null) {
            try {
                Object site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", integerType(), "");
                cell = CallSiteLinkage.keep(98, site, null);
            } catch (LinkageError t) {
                cell = CallSiteLinkage.keep(98, null, t);
            }
        }

        try {
            boxed = (Integer) ((CallSite) cell.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return boxed;
    }

    /**
     * Slot 99, boolean in and Boolean out, following the same steps as resolvePlayer.
     */
    private static Boolean resolveBoolean(boolean value) {
        Boolean boxed;
        CallSiteLinkage cell = CallSiteLinkage.cells.get(99);
        if (cell == null) {
            try {
                Object site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanObjectType(), "");
                cell = CallSiteLinkage.keep(99, site, null);
            } catch (LinkageError t) {
                cell = CallSiteLinkage.keep(99, null, t);
            }
        }

        try {
            boxed = (Boolean) ((CallSite) cell.get()).getTarget().invokeExact(value);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return boxed;
    }

    /**
     * The exact call returns the raw Map type, so the site type must return Map itself, not a
     * subtype.
     */
    private static Map resolveMap(Object map) {
        Map cast;
        CallSiteLinkage cell = CallSiteLinkage.cells.get(100);
        if (cell == null) {
            try {
                Object site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapType(), "");
                cell = CallSiteLinkage.keep(100, site, null);
            } catch (LinkageError t) {
                cell = CallSiteLinkage.keep(100, null, t);
            }
        }

        try {
            cast = (Map) ((CallSite) cell.get()).getTarget().invokeExact(map);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return cast;
    }

    /**
     * Shares playerType() with resolvePlayer but uses its own slot 101, so the two sites are
     * bootstrapped and cached separately.
     */
    private static Player resolveOwnerPlayer(Object check) {
        Player cast;
        CallSiteLinkage cell = CallSiteLinkage.cells.get(101);
        if (cell == null) {
            try {
                Object site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType(), "");
                cell = CallSiteLinkage.keep(101, site, null);
            } catch (LinkageError t) {
                cell = CallSiteLinkage.keep(101, null, t);
            }
        }

        try {
            cast = (Player) ((CallSite) cell.get()).getTarget().invokeExact(check);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return cast;
    }

    /**
     * The exact call passes Object, boolean, Object and returns CheckOutcome; a mismatch with
     * checkOutcomeType() in any position fails at the call.
     */
    private static CheckOutcome resolveCheckOutcome(Object map, boolean flag, Object data) {
        CheckOutcome cast;
        CallSiteLinkage cell = CallSiteLinkage.cells.get(102);
        if (cell == null) {
            try {
                Object site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkOutcomeType(), "");
                cell = CallSiteLinkage.keep(102, site, null);
            } catch (LinkageError t) {
                cell = CallSiteLinkage.keep(102, null, t);
            }
        }

        try {
            cast = (CheckOutcome) ((CallSite) cell.get()).getTarget().invokeExact(map, flag, data);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return cast;
    }

    /**
     * Takes no arguments, so the exact call type is a no-argument method returning boolean, cached
     * in slot 103.
     */
    private static boolean resolveFlag() {
        boolean flag;
        CallSiteLinkage cell = CallSiteLinkage.cells.get(103);
        if (cell == null) {
            try {
                Object site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), "");
                cell = CallSiteLinkage.keep(103, site, null);
            } catch (LinkageError t) {
                cell = CallSiteLinkage.keep(103, null, t);
            }
        }

        try {
            flag = (boolean) ((CallSite) cell.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return flag;
    }

    /**
     * Slot 104, one Object in and CheckResult out; CheckResult is not imported, so it resolves
     * within this package.
     */
    private static CheckResult resolveCheckResult(Object data) {
        CheckResult cast;
        CallSiteLinkage cell = CallSiteLinkage.cells.get(104);
        if (cell == null) {
            try {
                Object site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkResultType(), "");
                cell = CallSiteLinkage.keep(104, site, null);
            } catch (LinkageError t) {
                cell = CallSiteLinkage.keep(104, null, t);
            }
        }

        try {
            cast = (CheckResult) ((CallSite) cell.get()).getTarget().invokeExact(data);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return cast;
    }

    /**
     * resolveIndex and resolveCount share intObjectIntType() but use slots 105 and 106, so each is
     * bootstrapped and cached on its own.
     */
    private static int resolveIndex(Object self, int value) {
        int index;
        CallSiteLinkage cell = CallSiteLinkage.cells.get(105);
        if (cell == null) {
            try {
                Object site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectIntType(), "");
                cell = CallSiteLinkage.keep(105, site, null);
            } catch (LinkageError t) {
                cell = CallSiteLinkage.keep(105, null, t);
            }
        }

        try {
            index = (int) ((CallSite) cell.get()).getTarget().invokeExact(self, value);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return index;
    }

    private static int resolveCount(Object self, int value) {
        int count;
        CallSiteLinkage cell = CallSiteLinkage.cells.get(106);
        if (cell == null) {
            try {
                Object site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intObjectIntType(), "");
                cell = CallSiteLinkage.keep(106, site, null);
            } catch (LinkageError t) {
                cell = CallSiteLinkage.keep(106, null, t);
            }
        }

        try {
            count = (int) ((CallSite) cell.get()).getTarget().invokeExact(self, value);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return count;
    }

    /**
     * Slot 107, matched by aacType() below, which gives Object in and AAC out.
     */
    private static AAC resolveAac(Object map) {
        AAC cast;
        CallSiteLinkage cell = CallSiteLinkage.cells.get(107);
        if (cell == null) {
            try {
                Object site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", aacType(), "");
                cell = CallSiteLinkage.keep(107, site, null);
            } catch (LinkageError t) {
                cell = CallSiteLinkage.keep(107, null, t);
            }
        }

        try {
            cast = (AAC) ((CallSite) cell.get()).getTarget().invokeExact(map);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return cast;
    }

    private static MethodType aacType() {
        return MethodType.methodType(AAC.class, Object.class);
    }

    private static int resolveLevel(Object self) {
        int value;
        CallSiteLinkage cell = CallSiteLinkage.cells.get(108);
        if (cell == null) {
            try {
                Object site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intType(), "");
                cell = CallSiteLinkage.keep(108, site, null);
            } catch (LinkageError t) {
                cell = CallSiteLinkage.keep(108, null, t);
            }
        }

        try {
            value = (int) ((CallSite) cell.get()).getTarget().invokeExact(self);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
        return value;
    }

    /**
     * Object in, int out, the shape of resolveLevel's exact call.
     */
    private static MethodType intType() {
        return MethodType.methodType(int.class, Object.class);
    }

    /**
     * Called as a statement, so invokeExact's type returns void; voidType() supplies Object in and
     * void out for slot 109.
     */
    private static void runTarget(Object check) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(109);
        if (cell == null) {
            try {
                Object site = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", voidType(), "");
                cell = CallSiteLinkage.keep(109, site, null);
            } catch (LinkageError t) {
                cell = CallSiteLinkage.keep(109, null, t);
            }
        }

        try {
            ((CallSite) cell.get()).getTarget().invokeExact(check);
        } catch (Throwable t) {
            throw CallSiteLinkage.pass(t);
        }
    }

    private static MethodType voidType() {
        return MethodType.methodType(void.class, Object.class);
    }

    // Lazily bootstraps call sites and caches each one, or its linkage failure, in a numbered cell.
    private static final class CallSiteLinkage {
        /**
         * 110 slots, indexes 0 to 109; a slot stays null until keep fills it and is not replaced
         * afterwards.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(110);
        /**
         * Callers set exactly one of value and error: the CallSite on success, or the LinkageError
         * on failure.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet succeeds only for the first thread to fill the slot; re-reading it returns
         * that winner's record, so a losing thread's record is dropped and all callers share one
         * result.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            CallSiteLinkage next = new CallSiteLinkage(value, error);
            cells.compareAndSet(cell, null, next);
            return cells.get(cell);
        }

        /**
         * Throws the same stored error instance on each call, so a failed link keeps failing the
         * same way.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * args goes to the bootstrap as is, with args[2] the requested MethodType; for example, a
         * site whose target is Object to int, requested as Object to Player, throws
         * WrongMethodTypeException.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object object = bootstrap.invokeWithArguments(args);
                if (object instanceof CallSite) {
                    if (((CallSite) object).getTarget().type().equals(args[2])) {
                        return object;
                    }
                    throw new WrongMethodTypeException();
                }
                // Both checks throw runtime exceptions, which the Throwable catch wraps in
                // BootstrapMethodError; Errors from the bootstrap itself pass through unwrapped.
                throw new ClassCastException();
            } catch (Error t) {
                throw t;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and Lookup first, then passes its
         * result through an identity handle for the class at args[2], so invoke converts the value
         * to that type and a wrong type fails.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error t) {
                throw t;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A cause that already is a LinkageError is returned directly; otherwise each reflective
         * exception maps to its matching error, and any other kind becomes
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException t) {
            if (t.getCause() instanceof LinkageError) {
                return (LinkageError) t.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(t.getMessage());
            if (t instanceof IllegalAccessException) {
                error = new IllegalAccessError(t.getMessage());
            }
            if (t instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(t.getMessage());
            }
            if (t instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(t.getMessage());
            }
            // Each new error was built with only a message, so initCause may be called once; the
            // cause is the exception's own cause, or the exception itself when it has none.
            error.initCause(t.getCause() == null ? t : t.getCause());
            return error;
        }

        /**
         * T is inferred as RuntimeException where pass is called, so the unchecked cast lets
         * checked throwables escape undeclared; the RuntimeException return is never produced.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
