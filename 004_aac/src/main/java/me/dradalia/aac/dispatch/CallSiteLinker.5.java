/*
 * Routes a fixed set of typed calls through lazily linked call sites. Each private static stub
 * owns one integer index into CallSiteLinkage.cells. On first use it builds a CallSite through
 * CallSiteLinkage.site, using bootstrapHandle(), this class's lookup and a MethodType from a type
 * helper. Later calls reuse that cell. Because the site's target is called with invokeExact, each
 * helper's MethodType must equal the stub's own parameter and return types, and any Throwable from
 * the call is rethrown through CallSiteLinkage.pass.
 */
package me.dradalia.aac.dispatch;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import me.dradalia.aac.checks.results.CheckOutcome;
import me.dradalia.aac.checks.results.CheckResult;
import org.bukkit.entity.Player;

// Each stub links its call site once, caches it (or the linkage failure) in its cell,
// then invokes the site's current target and returns the typed result.
class CallSiteLinker implements Runnable {

    /**
     * Stub for index 52; 61 and 66 have the same (Object)Profile shape but link and cache their
     * own sites, so the three never share a target.
     */
    private static Profile invokeProfileAt52(Object subject) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(52);
        // Two threads that both read null here will each run site and keep for index 52; each
        // thread then continues with whatever keep returned to it.
        if (linked == null) {
            try {
                // MethodHandles.lookup() is evaluated inside CallSiteLinker, so the site is
                // resolved with this class's access rights rather than those of CallSiteLinkage.
                linked = CallSiteLinkage.keep(52,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToProfileType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                // Only LinkageError is kept in the cell; a RuntimeException thrown by site escapes
                // uncached, so the next call to this stub attempts linking again.
                linked = CallSiteLinkage.keep(52, null, error);
            }
        }
        try {
            // invokeExact takes its call type from the static types written here: an Object
            // argument and a Profile cast give (Object)Profile. objectToProfileType must produce
            // exactly that type, or the call fails with WrongMethodTypeException.
            return (Profile) ((CallSite) linked.get()).getTarget().invokeExact(subject);
        } catch (Throwable thrown) {
            // The try also covers linked.get() and the CallSite cast, so a failure there goes
            // through pass too; the throw keyword lets the compiler see that the method ends here
            // without returning a value.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Takes no arguments; index 53 is the only ProfileRegistry stub.
     */
    private static ProfileRegistry invokeRegistryAt53() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(53);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(53,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", registryResultType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(53, null, error);
            }
        }
        try {
            // An empty invokeExact() with a ProfileRegistry cast forms ()ProfileRegistry, which
            // registryResultType must match exactly.
            return (ProfileRegistry) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * One of three double stubs (54, 57, 59); all share doubleToDoubleType but each keeps its own
     * cell, so relinking one leaves the others untouched.
     */
    private static double invokeDoubleAt54(double value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(54);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(54,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(54, null, error);
            }
        }
        try {
            // The primitive (double) cast is part of the call type. Writing (Double) instead would
            // make the type (double)Double and break the match with doubleToDoubleType.
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Builds (double)double, which matches invokeExact(value) with a (double) cast: one double in,
     * one double out, with no boxing on either side.
     */
    private static MethodType doubleToDoubleType() {
        Class<?>[] parameters = {double.class};
        return MethodType.methodType(double.class, parameters);
    }

    /**
     * Stub for index 55; 60, 62 and 63 have the same (Object)Player shape, each linked separately.
     */
    private static Player invokePlayerAt55(Object subject) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(55);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(55,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToPlayerType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(55, null, error);
            }
        }
        try {
            // subject is declared Object, so the site's target must accept Object even if it only
            // handles players; narrowing the parameter here would change the call type.
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(subject);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * The call type is (Object, boolean, Object, Object)CheckResult, with flag kept primitive;
     * checkResultType must list the parameters in this order.
     */
    private static CheckResult invokeCheckResultAt56(Object subject, boolean flag, Object context, Object detail) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(56);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(56,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkResultType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(56, null, error);
            }
        }
        try {
            // The arguments are passed positionally and unchanged, so reordering subject, flag,
            // context or detail would change which target parameter receives each one.
            return (CheckResult) ((CallSite) linked.get()).getTarget().invokeExact(subject, flag, context, detail);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same shape as index 54 but linked to its own call site at index 57.
     */
    private static double invokeDoubleAt57(double value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(57);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(57,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(57, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Index 58 is the only stub returning a primitive float; objectToFloatType must declare float,
     * not Float, to match the cast below.
     */
    private static float invokeFloatAt58(Object subject) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(58);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(58,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToFloatType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(58, null, error);
            }
        }
        try {
            // The (float) cast makes the call type (Object)float; a target that returns double
            // would not match, because invokeExact performs no widening.
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(subject);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Third (double)double stub, cached under index 59.
     */
    private static double invokeDoubleAt59(double value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(59);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(59,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleToDoubleType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(59, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Player stub for index 60, linked independently of indexes 55, 62 and 63.
     */
    private static Player invokePlayerAt60(Object subject) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(60);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(60,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToPlayerType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(60, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(subject);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Profile stub for index 61; its cell is separate from indexes 52 and 66.
     */
    private static Profile invokeProfileAt61(Object subject) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(61);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(61,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToProfileType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(61, null, error);
            }
        }
        try {
            return (Profile) ((CallSite) linked.get()).getTarget().invokeExact(subject);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Player stub for index 62.
     */
    private static Player invokePlayerAt62(Object subject) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(62);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(62,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToPlayerType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(62, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(subject);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Player stub for index 63, the last of the four that share objectToPlayerType.
     */
    private static Player invokePlayerAt63(Object subject) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(63);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(63,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToPlayerType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(63, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(subject);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Three-argument variant, (Object, boolean, Object)CheckOutcome; unlike the CheckResult stub
     * at index 56 it has no fourth argument, so checkOutcomeType must list three parameters.
     */
    private static CheckOutcome invokeCheckOutcomeAt64(Object subject, boolean flag, Object context) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(64);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(64,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkOutcomeType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(64, null, error);
            }
        }
        try {
            // flag stays a primitive boolean in the call type; passing it boxed would form a
            // different MethodType than checkOutcomeType.
            return (CheckOutcome) ((CallSite) linked.get()).getTarget().invokeExact(subject, flag, context);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Takes no arguments and returns a primitive boolean. booleanResultType must be ()boolean, and
     * the (boolean) cast below keeps the result unboxed.
     */
    private static boolean invokeBooleanAt65() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(65);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(65,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanResultType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(65, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Highest index in this class, 66; the indexes here run from 52 to 66 with one stub each, and
     * a stub added later needs an index no other stub uses, or it would read another stub's cached
     * site.
     */
    private static Profile invokeProfileAt66(Object subject) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(66);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(66,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToProfileType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(66, null, error);
            }
        }
        try {
            return (Profile) ((CallSite) linked.get()).getTarget().invokeExact(subject);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
}
