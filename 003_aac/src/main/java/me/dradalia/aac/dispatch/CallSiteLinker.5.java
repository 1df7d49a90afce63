/*
 * Routes each private helper through its own invokedynamic call site, linked on first use and kept
 * in a shared cache under a fixed index from 52 to 66, one index per helper. When a helper finds
 * its cell empty, it builds a site from the bootstrap handle, this class's Lookup and a method
 * type, then records either the site or the LinkageError through CallSiteCache.keep. Every call
 * then invokes the site's current target with invokeExact. Any Throwable from the target goes to
 * CallSiteCache.pass, and whatever pass returns is thrown.
 */
package me.dradalia.aac.dispatch;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import me.dradalia.aac.engine.model.CheckOutcome;
import me.dradalia.aac.engine.model.FakeEntity;
import org.bukkit.entity.Player;

// Invokedynamic call sites, each linked lazily on first use and cached by its index.
class CallSiteLinker implements Runnable {

    /**
     * Uses cell 52: the subject goes in as Object and the result is cast to CheckResult, and these
     * must be exactly the parameter and return types of resultType(), since invokeExact throws
     * WrongMethodTypeException on any mismatch.
     */
    private static CheckResult fetchResult(Object subject) {
        // A null cell means no link attempt has been recorded for index 52 yet.
        CallSiteCache linked = CallSiteCache.cells.get(52);
        if (linked == null) {
            try {
                // Linking uses this class's own Lookup and resultType() as the site type, with
                // empty strings for the two remaining arguments.
                linked = CallSiteCache.keep(52, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", resultType(), ""), null);
            } catch (LinkageError failure) {
                // A LinkageError is stored under index 52 instead of escaping, so this attempt
                // still ends with a cell to read below.
                linked = CallSiteCache.keep(52, null, failure);
            }
        }
        try {
            // getTarget() is read on every call, so a target replaced on a mutable or volatile
            // site takes effect on the next call.
            return (CheckResult) ((CallSite) linked.get()).getTarget().invokeExact(subject);
        } catch (Throwable thrown) {
            // Every Throwable, checked or not, is handed to pass, and its result is thrown so this
            // path ends here for the compiler.
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Takes no arguments, so stateType() must describe a no-argument method returning exactly
     * CheckState.
     */
    private static CheckState lookupState() {
        CallSiteCache linked = CallSiteCache.cells.get(53);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(53, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stateType(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCache.keep(53, null, failure);
            }
        }
        try {
            return (CheckState) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * The argument and return are primitive doubles, which matches the (double)double type
     * exactly; casting to Double here instead would make invokeExact reject the call.
     */
    private static double scaleDouble(double value) {
        CallSiteCache linked = CallSiteCache.cells.get(54);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(54, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleType(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCache.keep(54, null, failure);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Builds the (double)double type shared by cells 54, 57 and 59, so scaleDouble, offsetDouble
     * and clampDouble differ only in their cell index and in whatever target the bootstrap links
     * for it.
     */
    private static MethodType doubleType() {
        Class<?>[] classes = new Class<?>[]{Double.TYPE};
        return MethodType.methodType(Double.TYPE, classes);
    }

    /**
     * lookupPlayer, findPlayer, resolvePlayer and targetPlayer share playerLookupType() but use
     * cells 55, 60, 62 and 63, so each one links and caches its own separate site.
     */
    private static Player lookupPlayer(Object source) {
        CallSiteCache linked = CallSiteCache.cells.get(55);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(55, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", playerLookupType(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCache.keep(55, null, failure);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * The four arguments go in this order: Object, boolean, Object, Object. fakeEntityType() must
     * list exactly these with a FakeEntity return, because invokeExact does no boxing, widening or
     * reordering.
     */
    private static FakeEntity buildFakeEntity(Object source, boolean flag, Object first, Object second) {
        CallSiteCache linked = CallSiteCache.cells.get(56);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(56, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", fakeEntityType(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCache.keep(56, null, failure);
            }
        }
        try {
            return (FakeEntity) ((CallSite) linked.get()).getTarget().invokeExact(source, flag, first, second);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Same shape as scaleDouble but on cell 57, so a link failure recorded at 54 has no effect on
     * this helper.
     */
    private static double offsetDouble(double value) {
        CallSiteCache linked = CallSiteCache.cells.get(57);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(57, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleType(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCache.keep(57, null, failure);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * The float cast sets the expected return to primitive float, so floatType() must return float
     * rather than double or Float, or the exact invocation fails.
     */
    private static float toFloatValue(Object source) {
        CallSiteCache linked = CallSiteCache.cells.get(58);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(58, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", floatType(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCache.keep(58, null, failure);
            }
        }
        try {
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 59 is the third (double)double site; for example clampDouble(2.5) passes 2.5 straight
     * to whatever target index 59 was linked to.
     */
    private static double clampDouble(double value) {
        CallSiteCache linked = CallSiteCache.cells.get(59);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(59, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleType(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCache.keep(59, null, failure);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 60 is linked on its own, even though it has the same type and argument as lookupPlayer.
     */
    private static Player findPlayer(Object source) {
        CallSiteCache linked = CallSiteCache.cells.get(60);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(60, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", playerLookupType(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCache.keep(60, null, failure);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * fetchResult, nextResult and nextResultAgain all use resultType(), on cells 52, 61 and 66.
     */
    private static CheckResult nextResult(Object subject) {
        CallSiteCache linked = CallSiteCache.cells.get(61);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(61, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", resultType(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCache.keep(61, null, failure);
            }
        }
        try {
            return (CheckResult) ((CallSite) linked.get()).getTarget().invokeExact(subject);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 62 is the third site typed by playerLookupType().
     */
    private static Player resolvePlayer(Object source) {
        CallSiteCache linked = CallSiteCache.cells.get(62);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(62, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", playerLookupType(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCache.keep(62, null, failure);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 63 is the last of the Player sites; its cast must stay Player to match
     * playerLookupType() exactly.
     */
    private static Player targetPlayer(Object source) {
        CallSiteCache linked = CallSiteCache.cells.get(63);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(63, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", playerLookupType(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCache.keep(63, null, failure);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * The three arguments go in this order: Object, boolean, Object. outcomeType() must match them
     * and a CheckOutcome return exactly.
     */
    private static CheckOutcome evaluate(Object check, boolean flag, Object context) {
        CallSiteCache linked = CallSiteCache.cells.get(64);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(64, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", outcomeType(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCache.keep(64, null, failure);
            }
        }
        try {
            return (CheckOutcome) ((CallSite) linked.get()).getTarget().invokeExact(check, flag, context);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * The cast is to primitive boolean, not Boolean, so flagType() must be a no-argument method
     * returning boolean.
     */
    private static boolean checkFlag() {
        CallSiteCache linked = CallSiteCache.cells.get(65);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(65, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", flagType(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCache.keep(65, null, failure);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Cell 66 is the highest index used here, with the same type as cells 52 and 61 but its own
     * linked site.
     */
    private static CheckResult nextResultAgain(Object subject) {
        CallSiteCache linked = CallSiteCache.cells.get(66);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(66, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", resultType(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCache.keep(66, null, failure);
            }
        }
        try {
            return (CheckResult) ((CallSite) linked.get()).getTarget().invokeExact(subject);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

}
