/*
 * Links call sites on first use and routes typed calls through them. Each link method reads its
 * own slot of the shared CallSiteCache.cells array. When the slot is empty, it runs the bootstrap
 * handle with a lookup, an empty name, a method type and an empty argument, then stores either the
 * resulting CallSite or the LinkageError that linking raised. Later calls reuse that slot, either
 * invoking the site's current target with invokeExact or rethrowing the stored error. Any
 * throwable from the target escapes unchanged through CallSiteCache.pass.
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

/**
 * Lazily links and caches the invokedynamic call sites used by this runnable.
 */
class CallSiteLinker implements Runnable {

    /**
     * Slot 98 is read first, and only a null slot triggers linking. The bootstrap therefore runs
     * once per slot unless two threads race, in which case keep retains whichever result was
     * stored first.
     */
    private static Integer linkBoxedInteger(int value) {
        var linked = CallSiteCache.cells.get(98);
        if (linked == null) {
            try {
                // site checks that the bootstrap produced a CallSite whose target type equals
                // integerType(), so the invokeExact below sees a target of exactly that type.
                linked = CallSiteCache.keep(98, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", integerType(), ""), null);
            } catch (LinkageError error) {
                // A linking failure is cached too, so every later call on this slot rethrows the
                // same error instead of bootstrapping again.
                linked = CallSiteCache.keep(98, null, error);
            }
        }
        try {
            // invokeExact matches on the call shape written here: an int in and an Integer out.
            // The cast and argument type must stay in step with the linked type, or the call fails
            // with WrongMethodTypeException.
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            // pass rethrows the throwable as is, checked or not. It never returns; its
            // RuntimeException return type only lets this line be written as a throw.
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same linking pattern as linkBoxedInteger, on slot 99, with a boolean passed in and a Boolean
     * returned.
     */
    private static Boolean linkBoxedBoolean(boolean flag) {
        var linked = CallSiteCache.cells.get(99);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(99, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", boxedBooleanType(), ""), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(99, null, error);
            }
        }
        try {
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(flag);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 100: the raw Map return and the Object argument must match mapType() exactly for
     * invokeExact.
     */
    private static Map linkMap(Object subject) {
        var linked = CallSiteCache.cells.get(100);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(100, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", mapType(), ""), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(100, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(subject);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 101, with an Object in and a Player out.
     */
    private static Player linkPlayer(Object subject) {
        var linked = CallSiteCache.cells.get(101);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(101, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType(), ""), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(101, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(subject);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Three-argument site on slot 102. The order Object, boolean, Object is part of the exact call
     * shape, so swapping arguments breaks the match rather than converting them.
     */
    private static CheckOutcome linkCheckOutcome(Object first, boolean flag, Object second) {
        var linked = CallSiteCache.cells.get(102);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(102, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", checkOutcomeType(), ""), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(102, null, error);
            }
        }
        try {
            return (CheckOutcome) ((CallSite) linked.get()).getTarget().invokeExact(first, flag, second);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 103 takes no arguments. The target is invoked with an empty argument list, and its
     * boolean result is returned unboxed.
     */
    private static boolean linkBoolean() {
        var linked = CallSiteCache.cells.get(103);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(103, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(), ""), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(103, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 104, with an Object in and a CheckResult out.
     */
    private static CheckResult linkCheckResult(Object subject) {
        var linked = CallSiteCache.cells.get(104);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(104, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", checkResultType(), ""), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(104, null, error);
            }
        }
        try {
            return (CheckResult) ((CallSite) linked.get()).getTarget().invokeExact(subject);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 105 shares objectIntToIntType() with slot 106, but the two slots hold separate call
     * sites, each linked and cached on its own.
     */
    private static int linkIntFromObjectAndInt(Object subject, int index) {
        var linked = CallSiteCache.cells.get(105);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(105, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectIntToIntType(), ""), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(105, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(subject, index);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same shape as linkIntFromObjectAndInt, but it is bound to slot 106's independently
     * bootstrapped site.
     */
    private static int linkSecondIntFromObjectAndInt(Object subject, int index) {
        var linked = CallSiteCache.cells.get(106);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(106, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectIntToIntType(), ""), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(106, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(subject, index);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Slot 107, with an Object in and the AAC type out.
     */
    private static AAC linkAac(Object subject) {
        var linked = CallSiteCache.cells.get(107);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(107, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", aacType(), ""), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(107, null, error);
            }
        }
        try {
            return (AAC) ((CallSite) linked.get()).getTarget().invokeExact(subject);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Builds the (Object)AAC type that slot 107's site must report.
     */
    private static MethodType aacType() {
        var parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(AAC.class, parameters);
    }

    /**
     * Slot 108, with an Object in and an int out.
     */
    private static int linkIntFromObject(Object subject) {
        var linked = CallSiteCache.cells.get(108);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(108, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToIntType(), ""), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(108, null, error);
            }
        }
        try {
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(subject);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Builds the (Object)int type for slot 108.
     */
    private static MethodType objectToIntType() {
        var parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Slot 109 is the highest index the 110-cell array allows. The target's return type is void,
     * so nothing is returned.
     */
    private static void linkVoid(Object subject) {
        var linked = CallSiteCache.cells.get(109);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(109, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToVoidType(), ""), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(109, null, error);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(subject);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Builds the (Object)void type for slot 109.
     */
    private static MethodType objectToVoidType() {
        var parameters = new Class<?>[]{Object.class};
        return MethodType.methodType(void.class, parameters);
    }

    /** One cached linkage result per call site: the linked site or the error raised while linking it. */
    private static final class CallSiteCache {

        /**
         * Sized 110, so indexes 0 through 109 are valid; a null cell means the site is not yet
         * linked. The methods here use cells 98 to 109.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(110);
        /**
         * Holds the CallSite when linking succeeded, and null when error is set.
         */
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet only fills an empty cell, so a second racer's result is dropped. The value
         * returned is always the one stored first, which keeps all callers on one site.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the cached error on every call, so a failed link is reported the same way each
         * time.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * arguments[2] is the expected MethodType, after the lookup and the name. A non-CallSite
         * result or a mismatched target type is wrapped in BootstrapMethodError, which is a
         * LinkageError, so the link methods cache it. Other Errors pass through uncached.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                var made = bootstrap.invokeWithArguments(arguments);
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

        /**
         * Rejects a bootstrap that takes fewer than two parameters or whose first parameter is not
         * MethodHandles.Lookup. It then runs the bootstrap and passes the result through identity
         * on the class in arguments[2], which converts the result to that class.
         */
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
         * Turns a reflective failure into a LinkageError. A cause that already is a LinkageError
         * is returned as is. Otherwise IncompatibleClassChangeError is the default, replaced by
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError for the matching exception
         * type.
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

            // The new error's cause is the underlying cause when one is present, otherwise the
            // reflective exception itself, so the original stack trace is kept.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * T is inferred as RuntimeException at call sites, so Java's type checking asks for no
         * throws clause. The cast is erased, so checked exceptions pass through unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
