/*
 * Routes fifteen private static wrappers through dynamically linked call sites, each keyed by its
 * own fixed index from 21 to 35 in CallSiteLinkage.cells. A wrapper reads its cell, and only when
 * the cell is empty does it build a site from bootstrapHandle(), a lookup in this class and a
 * MethodType from a type helper, handing either the site or the LinkageError to
 * CallSiteLinkage.keep. It then calls the site's current target with invokeExact and funnels
 * anything thrown into CallSiteLinkage.pass. Wrappers that share a type helper, such as the four
 * Player ones, still use separate indexes and so separate sites.
 */
package me.dradalia.aac.dispatch;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import me.dradalia.aac.checks.results.CheckOutcome;
import me.dradalia.aac.checks.results.CheckResult;
import org.bukkit.entity.Player;

// Wrapper methods that link their call site on first use, cache it by index and then
// invoke its target.
class CallSiteLinker implements Runnable {

    /**
     * The declared parameter types, together with the CheckResult cast below, form the exact
     * signature (Object, boolean, Object, Object)CheckResult that checkType() describes.
     * invokeExact demands that match, so changing a parameter type here without changing
     * checkType() makes every call fail with WrongMethodTypeException.
     */
    private static CheckResult performCheck(Object subject, boolean conflict, Object checkName, Object data) {
        // Index 21 belongs to this wrapper alone; reusing it in another wrapper would hand that
        // wrapper a site linked for this signature.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
        if (linked == null) {
            try {
                // The site is built only on this path, and the null third argument goes with a
                // successful link. Only LinkageError, which includes BootstrapMethodError, is
                // caught here, so any other exception from site() leaves the method directly
                // rather than through pass.
                linked = CallSiteLinkage.keep(21,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                // A failed link is handed to keep with no site and the error instead, and
                // execution still reaches the invocation below, where whatever get() does with
                // that record falls under the same catch.
                linked = CallSiteLinkage.keep(21, null, error);
            }
        }
        try {
            // getTarget() is read on every call rather than held, so a site whose target is later
            // changed takes effect on the next call. For example, performCheck(p, true, name, d)
            // passes the boolean as a primitive, matching boolean.class in checkType(), with no
            // boxing.
            return (CheckResult) ((CallSite) linked.get()).getTarget().invokeExact(subject, conflict, checkName, data);
        } catch (Throwable thrown) {
            // invokeExact is declared to throw Throwable, so everything, checked or not, is caught
            // here; putting throw before pass(...) lets the method compile without a return on
            // this path.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Builds a fresh MethodType on each call, but it is called only while cell 21 is empty, so the
     * cost stays on the linking path.
     */
    private static MethodType checkType() {
        Class<?>[] parameters = {Object.class, boolean.class, Object.class, Object.class};
        return MethodType.methodType(CheckResult.class, parameters);
    }

    /**
     * Shares floatType() with scaleFloat but keeps its own index 22, so the two are linked and
     * stored as separate sites even though their signatures are identical.
     */
    private static float readFloat(Object subject) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(22,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", floatType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(22, null, error);
            }
        }
        try {
            // The (float) cast fixes the return part of the invokeExact descriptor at float;
            // casting to Float or double instead would no longer match floatType() and the call
            // would fail.
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(subject);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType floatType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(float.class, parameters);
    }

    /**
     * Takes no arguments, so its descriptor is ()double, matching the empty parameter array in
     * doubleType().
     */
    private static double readDouble() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(23,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(23, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType doubleType() {
        // An empty array gives a MethodType with no parameters, which is why the target below is
        // invoked with no arguments.
        Class<?>[] parameters = {};
        return MethodType.methodType(double.class, parameters);
    }

    /**
     * Index 24 with floatType(): the same signature as readFloat at index 22, but with a site of
     * its own.
     */
    private static float scaleFloat(Object subject) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(24,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", floatType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(24, null, error);
            }
        }
        try {
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(subject);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * First of four wrappers using the Player return and playerType(); they sit at indexes 25, 28,
     * 30 and 34, so each links independently.
     */
    private static Player asPlayer(Object subject) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(25,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(25, null, error);
            }
        }
        try {
            // The (Player) cast makes the descriptor (Object)Player, which must equal the type
            // returned by playerType().
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(subject);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Like readDouble, this takes nothing; the boolean result type comes from flagType() and must
     * agree with the (boolean) cast below.
     */
    private static boolean flag() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(26,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", flagType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(26, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Index 27 with recordType(); toPlayerRecordAlt uses the same type under index 33.
     */
    private static PlayerRecord toPlayerRecord(Object subject) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(27,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", recordType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(27, null, error);
            }
        }
        try {
            return (PlayerRecord) ((CallSite) linked.get()).getTarget().invokeExact(subject);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static Player asPlayerAlt(Object subject) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(28,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(28, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(subject);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Returns the target's boolean for one Object argument, matching booleanType(), which has the
     * same parameter list as floatType() but a different return type.
     */
    private static boolean test(Object subject) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(29,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(29, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(subject);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType booleanType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static Player asPlayerSecond(Object subject) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(30,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(30, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(subject);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Has the same leading parameters as performCheck but no checkName, and returns a
     * CheckOutcome. outcomeType() must keep the (Object, boolean, Object) order, because
     * invokeExact matches parameters by position, not by name.
     */
    private static CheckOutcome evaluate(Object subject, boolean conflict, Object data) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(31,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", outcomeType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(31, null, error);
            }
        }
        try {
            return (CheckOutcome) ((CallSite) linked.get()).getTarget().invokeExact(subject, conflict, data);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType outcomeType() {
        Class<?>[] parameters = {Object.class, boolean.class, Object.class};
        return MethodType.methodType(CheckOutcome.class, parameters);
    }

    /**
     * Same signature as flag but under index 32; sharing flagType() does not share the stored
     * site.
     */
    private static boolean flagAlt() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(32);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(32,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", flagType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(32, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static PlayerRecord toPlayerRecordAlt(Object subject) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(33);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(33,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", recordType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(33, null, error);
            }
        }
        try {
            return (PlayerRecord) ((CallSite) linked.get()).getTarget().invokeExact(subject);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Last of the Player wrappers, at index 34, linked separately from the ones at 25, 28 and 30.
     */
    private static Player asPlayerThird(Object subject) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(34);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(34,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(34, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(subject);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Because value is declared int, the call site type is (int)Integer whatever the caller holds;
     * an Integer argument is unboxed on entry to boxInt. For example, boxInt(5) invokes the target
     * with the primitive 5 and casts its result to Integer.
     */
    private static Integer boxInt(int value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(35,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", integerType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(35, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodType integerType() {
        // int.class rather than Integer.class, so the parameter lines up with the primitive value
        // passed at the invocation.
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(Integer.class, parameters);
    }
}
