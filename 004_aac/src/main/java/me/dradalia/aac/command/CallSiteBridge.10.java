/*
 * Lazily links and invokes call sites 117 to 129, each through a static wrapper that owns one slot
 * of a shared 130-slot table. On a wrapper's first call, bootstrap() runs with this class's lookup
 * and an expected MethodType. site() checks that the result is a CallSite whose target has exactly
 * that type. The wrapper then stores either the site or the LinkageError in its slot. Later calls
 * invoke the stored target with invokeExact, and whatever it throws, checked exceptions included,
 * reaches the caller unchanged.
 */
package me.dradalia.aac.command;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;
import org.bukkit.command.CommandExecutor;
import org.bukkit.event.Listener;

public class CallSiteBridge implements CommandExecutor, Listener {

    // Each cell caches one linked call site, or the error its linking failed with.
    private static final class CallSiteCell {
        /**
         * A slot is null until its site is first linked, and once set it is never replaced.
         */
        static final AtomicReferenceArray<CallSiteCell> cells =
                new AtomicReferenceArray<CallSiteCell>(130);

        final Object value;
        final LinkageError error;

        CallSiteCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Publishes only into an empty slot and then returns what the slot holds. If two threads
         * link one site at once, both build a result, but only the first compareAndSet lands. The
         * loser drops its own result and gets the winner's cell, so all callers share one site or
         * one error.
         */
        static CallSiteCell keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCell(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored error on every call, so a site whose linking failed keeps failing
         * and bootstrap is not run for it again.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args[2] must be the MethodType the wrapper will invoke with. Errors pass through as they
         * are. Any other Throwable, including the two exceptions thrown below, becomes a
         * BootstrapMethodError, which is a LinkageError the wrappers catch and store.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Checked here because invokeExact would otherwise reject a mismatched target on
                // every call rather than once at link time.
                if (!((CallSite) made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a bootstrap handle with at least two parameters, the first a Lookup. Its result
         * goes through an identity handle for the class in args[2], so a result not convertible to
         * that class fails and ends up wrapped in BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps IllegalAccessException, NoSuchMethodException and NoSuchFieldException to the Error
         * of the same kind and anything else to IncompatibleClassChangeError, keeping the message.
         * An existing LinkageError cause is returned as it is.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError out = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                out = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                out = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                out = new NoSuchFieldError(e.getMessage());
            }
            // The cause is the original's cause when present, else the exception itself; initCause
            // works because the errors above were built without one.
            out.initCause(e.getCause() == null ? e : e.getCause());
            return out;
        }

        /**
         * T is inferred as RuntimeException at each call and the cast is erased, so checked
         * exceptions escape undeclared. It never returns; the return type lets callers write throw
         * pass(t).
         */
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }

    /**
     * Each wrapper below repeats this pattern, differing only in slot number, expected type and
     * argument count.
     */
    private static String stringSite117(Object p0) {
        CallSiteCell slot = CallSiteCell.cells.get(117);
        if (slot == null) {
            try {
                slot = CallSiteCell.keep(117, CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", typeString(), ""), null);
            } catch (LinkageError e) {
                // Failures are stored rather than retried; keep may still return a successful cell
                // linked first by another thread.
                slot = CallSiteCell.keep(117, null, e);
            }
        }
        try {
            // The exact call type here is (Object)String, so this succeeds only when typeString()
            // equals it. Since slot.get() sits inside the try, a stored LinkageError also leaves
            // through pass.
            return (String) ((CallSite) slot.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static StringBuilder appendSite118(Object p0, Object p1) {
        CallSiteCell slot = CallSiteCell.cells.get(118);
        if (slot == null) {
            try {
                slot = CallSiteCell.keep(118, CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", typeAppend(), ""), null);
            } catch (LinkageError e) {
                slot = CallSiteCell.keep(118, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) slot.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static StringBuilder appendSite119(Object p0, Object p1) {
        CallSiteCell slot = CallSiteCell.cells.get(119);
        if (slot == null) {
            try {
                slot = CallSiteCell.keep(119, CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", typeAppend(), ""), null);
            } catch (LinkageError e) {
                slot = CallSiteCell.keep(119, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) slot.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * Three arguments, linked against typeConcat(), whose type matches this call exactly.
     */
    private static String concatSite120(Object p0, Object p1, Object p2) {
        CallSiteCell slot = CallSiteCell.cells.get(120);
        if (slot == null) {
            try {
                slot = CallSiteCell.keep(120, CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", typeConcat(), ""), null);
            } catch (LinkageError e) {
                slot = CallSiteCell.keep(120, null, e);
            }
        }
        try {
            return (String) ((CallSite) slot.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static MethodType typeConcat() {
        return MethodType.methodType(String.class, new Class<?>[]{Object.class, Object.class, Object.class});
    }

    private static String stringSite121(Object p0) {
        CallSiteCell slot = CallSiteCell.cells.get(121);
        if (slot == null) {
            try {
                slot = CallSiteCell.keep(121, CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", typeString(), ""), null);
            } catch (LinkageError e) {
                slot = CallSiteCell.keep(121, null, e);
            }
        }
        try {
            return (String) ((CallSite) slot.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * The (boolean) cast makes the call type (Object, Object)boolean, so the target must return
     * primitive boolean, not Boolean.
     */
    private static boolean testSite122(Object p0, Object p1) {
        CallSiteCell slot = CallSiteCell.cells.get(122);
        if (slot == null) {
            try {
                slot = CallSiteCell.keep(122, CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", typeBoolean(), ""), null);
            } catch (LinkageError e) {
                slot = CallSiteCell.keep(122, null, e);
            }
        }
        try {
            return (boolean) ((CallSite) slot.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static String stringSite123(Object p0) {
        CallSiteCell slot = CallSiteCell.cells.get(123);
        if (slot == null) {
            try {
                slot = CallSiteCell.keep(123, CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", typeString(), ""), null);
            } catch (LinkageError e) {
                slot = CallSiteCell.keep(123, null, e);
            }
        }
        try {
            return (String) ((CallSite) slot.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static StringBuilder appendSite124(Object p0, Object p1) {
        CallSiteCell slot = CallSiteCell.cells.get(124);
        if (slot == null) {
            try {
                slot = CallSiteCell.keep(124, CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", typeAppend(), ""), null);
            } catch (LinkageError e) {
                slot = CallSiteCell.keep(124, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) slot.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static StringBuilder appendSite125(Object p0, Object p1) {
        CallSiteCell slot = CallSiteCell.cells.get(125);
        if (slot == null) {
            try {
                slot = CallSiteCell.keep(125, CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", typeAppend(), ""), null);
            } catch (LinkageError e) {
                slot = CallSiteCell.keep(125, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) slot.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static String stringSite126(Object p0) {
        CallSiteCell slot = CallSiteCell.cells.get(126);
        if (slot == null) {
            try {
                slot = CallSiteCell.keep(126, CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", typeString(), ""), null);
            } catch (LinkageError e) {
                slot = CallSiteCell.keep(126, null, e);
            }
        }
        try {
            return (String) ((CallSite) slot.get()).getTarget().invokeExact(p0);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static StringBuilder appendSite127(Object p0, Object p1) {
        CallSiteCell slot = CallSiteCell.cells.get(127);
        if (slot == null) {
            try {
                slot = CallSiteCell.keep(127, CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", typeAppend(), ""), null);
            } catch (LinkageError e) {
                slot = CallSiteCell.keep(127, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) slot.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    private static StringBuilder appendSite128(Object p0, Object p1) {
        CallSiteCell slot = CallSiteCell.cells.get(128);
        if (slot == null) {
            try {
                slot = CallSiteCell.keep(128, CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", typeAppend(), ""), null);
            } catch (LinkageError e) {
                slot = CallSiteCell.keep(128, null, e);
            }
        }
        try {
            return (StringBuilder) ((CallSite) slot.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }

    /**
     * With the result unused, the exact call type returns void, so typeAccept() must too.
     */
    private static void acceptSite129(Object p0, Object p1) {
        CallSiteCell slot = CallSiteCell.cells.get(129);
        if (slot == null) {
            try {
                slot = CallSiteCell.keep(129, CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", typeAccept(), ""), null);
            } catch (LinkageError e) {
                slot = CallSiteCell.keep(129, null, e);
            }
        }
        try {
            ((CallSite) slot.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable t) {
            throw CallSiteCell.pass(t);
        }
    }
}
