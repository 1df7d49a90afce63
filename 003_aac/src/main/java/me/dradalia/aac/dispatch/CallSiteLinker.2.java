/*
 * Routes private static helpers through lazily linked call sites, each of which owns one numbered
 * slot in CallSiteCache.cells, from 5 to 20. On each call a helper reads its slot. If the slot is
 * empty, it builds a site from bootstrapHandle(), this class's lookup and a MethodType, then
 * stores that site with keep, or stores the LinkageError instead. It then invokes the site's
 * current target with invokeExact, passing its own arguments unchanged, and hands any Throwable to
 * CallSiteCache.pass before throwing the result. No two helpers share a slot index, so helpers
 * with identical signatures still link and cache independently.
 */
package me.dradalia.aac.dispatch;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.UUID;

/**
 * Each call site below is linked on first use, cached in its own slot, and then invoked
 * through its target; a linkage failure is cached in the slot as well.
 */
class CallSiteLinker implements Runnable {

    /**
     * Links slot 5 with the no-argument type that returns CheckState. The same pattern and type
     * recur for slots 11, 16 and 20.
     */
    private static CheckState state() {
        // A null cell means this slot has not been linked yet. Once keep has stored either a site
        // or an error, later calls skip the linking block.
        var site = CallSiteCache.cells.get(5);
        if (site == null) {
            try {
                // keep receives the built site with a null error. Its return value becomes the
                // local holder used below, so the invoke step works on that holder rather than
                // reading the cell again.
                site = CallSiteCache.keep(5,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stateSupplierType(),
                        ""),
                        null);
            } catch (LinkageError e) {
                // Only LinkageError is caught here. It is stored with a null site so the slot no
                // longer reads as null. Any other Throwable from building the site propagates
                // without keep being called.
                site = CallSiteCache.keep(5, null, e);
            }
        }
        try {
            // The CheckState cast belongs to the invokeExact call itself. It makes the call's
            // symbolic type ()CheckState, which must equal the target's type exactly, or
            // WrongMethodTypeException is thrown. Because site.get() sits inside this try,
            // anything it throws also reaches pass.
            return (CheckState) ((CallSite) site.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            // The method declares no throws clause, so whatever pass returns is thrown as an
            // unchecked throwable. Using throw also lets the method end without a return after the
            // catch.
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * An empty parameter array gives the type ()CheckState, which slots 5, 11, 16 and 20 all use.
     */
    private static MethodType stateSupplierType() {
        Class<?>[] types = {};
        return MethodType.methodType(CheckState.class, types);
    }

    /**
     * Slot 6 passes subject as the single Object parameter of a target typed (Object)UUID. Slots
     * 12 and 17 repeat this shape.
     */
    private static UUID uuidFor(Object subject) {
        var site = CallSiteCache.cells.get(6);
        if (site == null) {
            try {
                site = CallSiteCache.keep(6,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidFromObjectType(),
                        ""),
                        null);
            } catch (LinkageError e) {
                site = CallSiteCache.keep(6, null, e);
            }
        }
        try {
            // subject is declared Object, so the call's symbolic type stays (Object)UUID whatever
            // object is passed. A narrower static type here would not match the linked type.
            return (UUID) ((CallSite) site.get()).getTarget().invokeExact(subject);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * The parameter list {Object.class} with return UUID is shared by uuidFor, uuidForAgain and
     * uuidForThird.
     */
    private static MethodType uuidFromObjectType() {
        Class<?>[] types = {Object.class};
        return MethodType.methodType(java.util.UUID.class, types);
    }

    /**
     * Slot 7 is typed (Object)CheckResult. resultForAgain uses the same type in slot 19.
     */
    private static CheckResult resultFor(Object subject) {
        var site = CallSiteCache.cells.get(7);
        if (site == null) {
            try {
                site = CallSiteCache.keep(7,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", resultFromObjectType(),
                        ""),
                        null);
            } catch (LinkageError e) {
                site = CallSiteCache.keep(7, null, e);
            }
        }
        try {
            return (CheckResult) ((CallSite) site.get()).getTarget().invokeExact(subject);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Used by slots 7 and 19 only.
     */
    private static MethodType resultFromObjectType() {
        Class<?>[] types = {Object.class};
        return MethodType.methodType(CheckResult.class, types);
    }

    /**
     * Slot 8 is the only helper here that takes a second, primitive argument.
     */
    private static boolean check(Object subject, boolean argument) {
        var site = CallSiteCache.cells.get(8);
        if (site == null) {
            try {
                site = CallSiteCache.keep(8,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanFromObjectBooleanType(),
                        ""),
                        null);
            } catch (LinkageError e) {
                site = CallSiteCache.keep(8, null, e);
            }
        }
        try {
            // The boolean cast on the result and the boolean parameter together keep the call type
            // (Object,boolean)boolean. A boxed Boolean on either side would fail the exact match.
            return (boolean) ((CallSite) site.get()).getTarget().invokeExact(subject, argument);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * boolean.class, not Boolean.class, matches the unboxed argument and return used in check.
     */
    private static MethodType booleanFromObjectBooleanType() {
        Class<?>[] types = {Object.class, boolean.class};
        return MethodType.methodType(boolean.class, types);
    }

    /**
     * Slot 9. combine and combineSecond through combineFifth all use resultFromTwoType but occupy
     * slots 9, 10, 14, 15 and 18, so each may be bound to a different target.
     */
    private static CheckResult combine(Object left, Object right) {
        var site = CallSiteCache.cells.get(9);
        if (site == null) {
            try {
                site = CallSiteCache.keep(9,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", resultFromTwoType(),
                        ""),
                        null);
            } catch (LinkageError e) {
                site = CallSiteCache.keep(9, null, e);
            }
        }
        try {
            // Arguments keep the order left then right, matching the two Object parameters of the
            // linked type.
            return (CheckResult) ((CallSite) site.get()).getTarget().invokeExact(left, right);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 10 has the same code as combine except for the slot index, and that index alone makes
     * it a separately linked site.
     */
    private static CheckResult combineSecond(Object left, Object right) {
        var site = CallSiteCache.cells.get(10);
        if (site == null) {
            try {
                site = CallSiteCache.keep(10,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", resultFromTwoType(),
                        ""),
                        null);
            } catch (LinkageError e) {
                site = CallSiteCache.keep(10, null, e);
            }
        }
        try {
            return (CheckResult) ((CallSite) site.get()).getTarget().invokeExact(left, right);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 11 is the second CheckState supplier, linked and cached apart from slot 5.
     */
    private static CheckState stateAgain() {
        var site = CallSiteCache.cells.get(11);
        if (site == null) {
            try {
                site = CallSiteCache.keep(11,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stateSupplierType(),
                        ""),
                        null);
            } catch (LinkageError e) {
                site = CallSiteCache.keep(11, null, e);
            }
        }
        try {
            return (CheckState) ((CallSite) site.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 12 is typed (Object)UUID, like slots 6 and 17.
     */
    private static UUID uuidForAgain(Object subject) {
        var site = CallSiteCache.cells.get(12);
        if (site == null) {
            try {
                site = CallSiteCache.keep(12,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidFromObjectType(),
                        ""),
                        null);
            } catch (LinkageError e) {
                site = CallSiteCache.keep(12, null, e);
            }
        }
        try {
            return (UUID) ((CallSite) site.get()).getTarget().invokeExact(subject);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 13 uses booleanSupplierType, which only this helper uses, and takes no arguments.
     */
    private static boolean isReady() {
        var site = CallSiteCache.cells.get(13);
        if (site == null) {
            try {
                site = CallSiteCache.keep(13,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanSupplierType(),
                        ""),
                        null);
            } catch (LinkageError e) {
                site = CallSiteCache.keep(13, null, e);
            }
        }
        try {
            // The result is cast to primitive boolean, so the target must return boolean, not
            // Boolean, for the exact invocation to succeed.
            return (boolean) ((CallSite) site.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 14 is another (Object,Object)CheckResult site.
     */
    private static CheckResult combineThird(Object left, Object right) {
        var site = CallSiteCache.cells.get(14);
        if (site == null) {
            try {
                site = CallSiteCache.keep(14,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", resultFromTwoType(),
                        ""),
                        null);
            } catch (LinkageError e) {
                site = CallSiteCache.keep(14, null, e);
            }
        }
        try {
            return (CheckResult) ((CallSite) site.get()).getTarget().invokeExact(left, right);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 15 is another (Object,Object)CheckResult site.
     */
    private static CheckResult combineFourth(Object left, Object right) {
        var site = CallSiteCache.cells.get(15);
        if (site == null) {
            try {
                site = CallSiteCache.keep(15,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", resultFromTwoType(),
                        ""),
                        null);
            } catch (LinkageError e) {
                site = CallSiteCache.keep(15, null, e);
            }
        }
        try {
            return (CheckResult) ((CallSite) site.get()).getTarget().invokeExact(left, right);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 16 is the third CheckState supplier.
     */
    private static CheckState stateThird() {
        var site = CallSiteCache.cells.get(16);
        if (site == null) {
            try {
                site = CallSiteCache.keep(16,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stateSupplierType(),
                        ""),
                        null);
            } catch (LinkageError e) {
                site = CallSiteCache.keep(16, null, e);
            }
        }
        try {
            return (CheckState) ((CallSite) site.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 17 is the third (Object)UUID site.
     */
    private static UUID uuidForThird(Object subject) {
        var site = CallSiteCache.cells.get(17);
        if (site == null) {
            try {
                site = CallSiteCache.keep(17,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", uuidFromObjectType(),
                        ""),
                        null);
            } catch (LinkageError e) {
                site = CallSiteCache.keep(17, null, e);
            }
        }
        try {
            return (UUID) ((CallSite) site.get()).getTarget().invokeExact(subject);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 18 is the last of the two-argument CheckResult sites.
     */
    private static CheckResult combineFifth(Object left, Object right) {
        var site = CallSiteCache.cells.get(18);
        if (site == null) {
            try {
                site = CallSiteCache.keep(18,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", resultFromTwoType(),
                        ""),
                        null);
            } catch (LinkageError e) {
                site = CallSiteCache.keep(18, null, e);
            }
        }
        try {
            return (CheckResult) ((CallSite) site.get()).getTarget().invokeExact(left, right);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 19 reuses the (Object)CheckResult type of slot 7 but holds its own site.
     */
    private static CheckResult resultForAgain(Object subject) {
        var site = CallSiteCache.cells.get(19);
        if (site == null) {
            try {
                site = CallSiteCache.keep(19,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", resultFromObjectType(),
                        ""),
                        null);
            } catch (LinkageError e) {
                site = CallSiteCache.keep(19, null, e);
            }
        }
        try {
            return (CheckResult) ((CallSite) site.get()).getTarget().invokeExact(subject);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 20 is the highest index here. A new helper needs an unused index, or it would pick up
     * another helper's cached site or error.
     */
    private static CheckState stateFourth() {
        var site = CallSiteCache.cells.get(20);
        if (site == null) {
            try {
                site = CallSiteCache.keep(20,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stateSupplierType(),
                        ""),
                        null);
            } catch (LinkageError e) {
                site = CallSiteCache.keep(20, null, e);
            }
        }
        try {
            return (CheckState) ((CallSite) site.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

}
