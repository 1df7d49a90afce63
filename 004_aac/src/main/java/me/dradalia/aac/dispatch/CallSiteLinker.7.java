/*
 * Sends fifteen private static helpers through dynamically linked call sites, each tied to its own
 * numbered cell in CallSiteLinkage, 82 through 96. A helper reads its cell first. If the cell is
 * empty, it builds a call site with CallSiteLinkage.site from the shared bootstrap handle, this
 * class's lookup and a method type that matches the helper's own signature, then stores that site
 * with keep, or stores the LinkageError in its place. The stored entry is unwrapped with get and
 * cast to CallSite, and the site's current target is invoked with the helper's arguments. Any
 * throwable raised while unwrapping or invoking goes through CallSiteLinkage.pass, and whatever
 * pass returns is thrown.
 */
package me.dradalia.aac.dispatch;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import me.dradalia.aac.checks.results.CheckOutcome;
import me.dradalia.aac.checks.results.CheckResult;
import org.bukkit.entity.Player;

/**
 * Each call site below links its dynamic target on first use and caches either the linked
 * site or the linkage failure in its numbered cell; later calls reuse that cell.
 */
class CallSiteLinker implements Runnable {

    /**
     * Links through cell 82 with a method type from playerDataFromObjectType, so the target must
     * take one Object and return PlayerData.
     */
    private static PlayerData lookupPlayerData(Object p0) {
        // A null cell means this site has not been linked yet. Any stored entry, whether a site or
        // a failure, skips the linking block.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(82);
        if (linked == null) {
            try {
                // The site and the error argument are mutually exclusive. The success path passes
                // null for the error, and the failure path below passes null for the site.
                linked = CallSiteLinkage.keep(82,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerDataFromObjectType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                // Only LinkageError is caught here, so the failure is kept in the cell instead of
                // propagating. Other exceptions from site or bootstrapHandle escape before
                // anything is stored and the cell stays empty.
                linked = CallSiteLinkage.keep(82, null, error);
            }
        }
        try {
            // invokeExact takes its call type from the static types at this line: the Object
            // argument and the PlayerData cast give (Object)PlayerData. If the linked target's
            // type differs, even in a boxing or widening detail, invokeExact throws
            // WrongMethodTypeException, which then reaches pass like any other throwable.
            return (PlayerData) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            // get sits inside this try, so a cell that holds a kept LinkageError reaches the
            // caller through pass just as a failure from the target itself does.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 83 and a no-argument method type. The target must take nothing and return
     * TeleportBackTask exactly.
     */
    private static TeleportBackTask teleportBackTask() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(83);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(83,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", taskSupplierType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(83, null, error);
            }
        }
        try {
            // Calling with no arguments and casting to TeleportBackTask gives a call type of
            // ()TeleportBackTask, and taskSupplierType must describe exactly that.
            return (TeleportBackTask) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 84 with doubleUnaryType. It shares that type with limitDistance and scaleDistance,
     * but each of the three keeps its own cell, so each links and invokes a separate target.
     */
    private static double clampDistance(double p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(84);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(84,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleUnaryType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(84, null, error);
            }
        }
        try {
            // The primitive (double) cast is required: casting to Double would make the call type
            // (double)Double, which no longer matches a double-to-double target and fails on every
            // call.
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 85 with playerFromObjectType, so the target takes one Object and returns a Bukkit
     * Player.
     */
    private static Player asPlayer(Object p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(85);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(85,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerFromObjectType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(85, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 86. The method type from checkResultType must match the four parameters in order:
     * Object, primitive boolean, Object, Object, returning CheckResult.
     */
    private static CheckResult checkResult(Object p0, boolean p1, Object p2, Object p3) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(86);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(86,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkResultType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(86, null, error);
            }
        }
        try {
            // Passing p1 as a primitive keeps boolean in the call type. If p1 were boxed, the call
            // would be typed with Object in that position and invokeExact would reject a
            // boolean-typed target.
            return (CheckResult) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2, p3);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 87 with doubleUnaryType. It has the same shape as clampDistance but a separate
     * cell, so its target is linked on its own.
     */
    private static double limitDistance(double p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(87);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(87,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleUnaryType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(87, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 88 with floatFromObjectType, so the target takes one Object and returns a
     * primitive float.
     */
    private static float readFloat(Object p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(88);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(88,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", floatFromObjectType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(88, null, error);
            }
        }
        try {
            // The (float) cast fixes the return type as float, so a target that returns double or
            // Float fails with WrongMethodTypeException.
            return (float) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 89, the third double-to-double helper, linked independently of cells 84 and 87.
     */
    private static double scaleDistance(double p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(89);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(89,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", doubleUnaryType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(89, null, error);
            }
        }
        try {
            return (double) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 90 with playerFromObjectType, the same type as cells 85, 92 and 93, each linking
     * its own target.
     */
    private static Player resolvePlayer(Object p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(90);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(90,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerFromObjectType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(90, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 91 with playerDataFromObjectType, the same type as cells 82 and 96, but it links
     * and caches its own site.
     */
    private static PlayerData toPlayerRecord(Object p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(91);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(91,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerDataFromObjectType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(91, null, error);
            }
        }
        try {
            return (PlayerData) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 92 with playerFromObjectType. A LinkageError kept here affects only this helper;
     * the other Player-returning cells are unaffected.
     */
    private static Player toOnlinePlayer(Object p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(92);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(92,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerFromObjectType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(92, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 93 with playerFromObjectType and follows the same first-use linking as the other
     * Object-to-Player helpers.
     */
    private static Player toPlayer(Object p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(93);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(93,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerFromObjectType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(93, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 94. The target must have the exact type (Object, boolean, Object)CheckOutcome, as
     * produced by checkOutcomeType.
     */
    private static CheckOutcome checkOutcome(Object p0, boolean p1, Object p2) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(94);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(94,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", checkOutcomeType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(94, null, error);
            }
        }
        try {
            // The three arguments keep their declared static types of Object, boolean and Object,
            // and the CheckOutcome cast sets the return type for the exact match.
            return (CheckOutcome) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 95 with booleanSupplierType, so the target takes no arguments and returns a
     * primitive boolean.
     */
    private static boolean flagEnabled() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(95);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(95,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanSupplierType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(95, null, error);
            }
        }
        try {
            // The primitive (boolean) cast makes the call type ()boolean. A target typed as
            // returning Boolean would not match.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Uses cell 96, the last cell here, with playerDataFromObjectType.
     */
    private static PlayerData playerDataFor(Object p0) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(96);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(96,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerDataFromObjectType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(96, null, error);
            }
        }
        try {
            // Same exact-type rule as the other PlayerData helpers: the Object argument and the
            // PlayerData cast must match the target's linked type.
            return (PlayerData) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
}
