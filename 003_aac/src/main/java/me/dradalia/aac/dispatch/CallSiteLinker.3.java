/*
 * Routes a fixed set of typed calls through lazily linked call sites. Each static method owns one
 * numbered cell in CallSiteCache. On its first call it bootstraps a CallSite through
 * bootstrapHandle, using a MethodType built by a small helper, and reuses the cached entry
 * afterwards. Several dispatch methods share one type helper, such as floatOfType for cells 22 and
 * 24. Any Throwable raised while invoking is handed to CallSiteCache.pass and the returned
 * throwable is thrown, so no method here declares checked exceptions.
 */
package me.dradalia.aac.dispatch;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import me.dradalia.aac.model.entity.CheckOutcome;
import me.dradalia.aac.model.entity.FakeEntity;
import org.bukkit.entity.Player;

// Each dispatch method links its call site on first use, caches it (or the linkage error) by cell index
// and then invokes the linked target.
class CallSiteLinker implements Runnable {

    /**
     * Uses cell 21, and its four arguments go straight to the target linked with type (Object,
     * boolean, Object, Object)FakeEntity.
     */
    private static FakeEntity dummyNewFakeEntity(Object p0, boolean p1, Object p2, Object p3) {
        // A null cell means index 21 has not been linked yet. Nothing locks this check, so two
        // racing first calls may each run the bootstrap before one of them is kept.
        CallSiteCache linked = CallSiteCache.cells.get(21);
        if (linked == null) {
            try {
                // The lookup passed is this class's own, so the bootstrap resolves the target with
                // this class's access. The linked site is kept with a null error.
                linked = CallSiteCache.keep(21,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", newFakeEntityType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                // Only LinkageError is cached here. Any other exception from linking escapes
                // without filling the cell, so the next call tries to link again.
                linked = CallSiteCache.keep(21, null, error);
            }
        }
        try {
            // invokeExact needs the call's static type to equal the site's type. The FakeEntity
            // cast and the argument types form that type, and changing either gives a
            // WrongMethodTypeException at run time.
            return (FakeEntity) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2, p3);
        } catch (Throwable thrown) {
            // A Throwable from get or from the target goes through pass, and whatever pass returns
            // is thrown from here.
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodType newFakeEntityType() {
        // The parameter order must line up with the arguments given to invokeExact in
        // dummyNewFakeEntity, with the boolean second.
        Class<?>[] parameters = {Object.class, boolean.class, Object.class, Object.class};
        return MethodType.methodType(FakeEntity.class, parameters);
    }

    /**
     * Uses cell 22 with the (Object)float type from floatOfType. That type is shared with cell 24
     * in dummyFloatValue, but the two cells are linked and kept separately.
     */
    private static float dummyFloatOf(Object p0) {
        CallSiteCache linked = CallSiteCache.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(22,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", floatOfType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(22, null, error);
            }
        }
        try {
            // The (float) cast makes the call type (Object)float. Casting to Float or double
            // instead would no longer match the linked type.
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodType floatOfType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(float.class, parameters);
    }

    /**
     * Cell 23 takes no arguments and yields a double, so its site is linked as ()double.
     */
    private static double dummyDoubleValue() {
        CallSiteCache linked = CallSiteCache.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(23,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(23, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodType doubleType() {
        // An empty array gives a method type with no parameters, which is why dummyDoubleValue
        // calls invokeExact with none.
        Class<?>[] parameters = {};
        return MethodType.methodType(double.class, parameters);
    }

    /**
     * Same shape as dummyFloatOf but bound to cell 24, so its site is linked and cached
     * independently of cell 22.
     */
    private static float dummyFloatValue(Object p0) {
        CallSiteCache linked = CallSiteCache.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(24,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", floatOfType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(24, null, error);
            }
        }
        try {
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cells 25, 28, 30 and 34 all link with playerType and cast the result to Player. Only the
     * cell index tells these methods apart.
     */
    private static Player dummyPlayer(Object p0) {
        CallSiteCache linked = CallSiteCache.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(25,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(25, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 26 and cell 32 in dummyFlagEnabled both use noArgBooleanType. The (boolean) cast on the
     * no-argument invoke must match that type.
     */
    private static boolean flagActive() {
        CallSiteCache linked = CallSiteCache.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(26,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgBooleanType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(26, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 27 shares checkResultType with cell 33 in dummyCheckResultOf, and the target's result
     * is cast to CheckResult.
     */
    private static CheckResult dummyCheckResultFor(Object p0) {
        CallSiteCache linked = CallSiteCache.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(27,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", checkResultType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(27, null, error);
            }
        }
        try {
            return (CheckResult) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static Player dummyViewerPlayer(Object p0) {
        CallSiteCache linked = CallSiteCache.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(28,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(28, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 29 links as (Object)boolean, so invokeExact is typed to return a primitive boolean.
     */
    private static boolean dummyBooleanOf(Object p0) {
        CallSiteCache linked = CallSiteCache.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(29,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanOfType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(29, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodType booleanOfType() {
        // Must stay in step with the single Object argument and boolean cast in dummyBooleanOf.
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(boolean.class, parameters);
    }

    private static Player dummySourcePlayer(Object p0) {
        CallSiteCache linked = CallSiteCache.cells.get(30);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(30,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(30, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 31 passes three arguments in order, with the boolean in the middle, matching
     * checkOutcomeType.
     */
    private static CheckOutcome dummyCheckOutcome(Object p0, boolean p1, Object p2) {
        CallSiteCache linked = CallSiteCache.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(31,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", checkOutcomeType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(31, null, error);
            }
        }
        try {
            return (CheckOutcome) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodType checkOutcomeType() {
        // Same order as the invokeExact call in dummyCheckOutcome: Object, boolean, Object,
        // returning CheckOutcome.
        Class<?>[] parameters = {Object.class, boolean.class, Object.class};
        return MethodType.methodType(CheckOutcome.class, parameters);
    }

    private static boolean dummyFlagEnabled() {
        CallSiteCache linked = CallSiteCache.cells.get(32);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(32,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", noArgBooleanType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(32, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 33 reuses the type helper of cell 27, but its call site is linked and cached on its
     * own.
     */
    private static CheckResult dummyCheckResultOf(Object p0) {
        CallSiteCache linked = CallSiteCache.cells.get(33);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(33,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", checkResultType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(33, null, error);
            }
        }
        try {
            return (CheckResult) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 34 is the last of the four Player-returning sites. Its cast and single Object argument
     * must keep matching playerType.
     */
    private static Player holderPlayer(Object p0) {
        CallSiteCache linked = CallSiteCache.cells.get(34);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(34,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(34, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Worked case: the first integerOf(5) finds cell 35 empty, links a site of type (int)Integer
     * and invokes it with 5. Later calls go straight to invokeExact on the cached site.
     */
    private static Integer integerOf(int p0) {
        CallSiteCache linked = CallSiteCache.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(35,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", integerOfType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(35, null, error);
            }
        }
        try {
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static MethodType integerOfType() {
        // The parameter is the primitive int, so the call passes an unboxed int. The Integer
        // result comes from the target.
        Class<?>[] parameters = {int.class};
        return MethodType.methodType(Integer.class, parameters);
    }
}
