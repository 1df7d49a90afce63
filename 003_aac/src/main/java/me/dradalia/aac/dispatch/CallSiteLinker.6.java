/*
 * Fifteen private static entry points, each tied to its own slot from 67 to 81 in the shared
 * CallSiteCache.cells table, forward their arguments to a dynamically linked method handle. On the
 * first call, a method asks CallSiteCache.site for a call site built from bootstrapHandle(), a
 * lookup in this class and a method type, and records it with keep. Later calls find the slot
 * filled and skip linking. The target is called with invokeExact, so each type helper must
 * describe exactly the parameter and return types written at that call, and every Throwable raised
 * while calling is handed to CallSiteCache.pass and rethrown.
 */
package me.dradalia.aac.dispatch;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.util.Map;
import org.bukkit.entity.Player;
import me.dradalia.aac.checks.outcome.CheckOutcome;

// Each site method links its call site on first use, caches it (or the linkage error) by index,
// and then invokes its target.
class CallSiteLinker implements Runnable {
    /**
     * Only this method uses slot 67. targetPlayer (74) and sourcePlayer (80) pass the same
     * (Object)Player type but keep separate slots, so each links its own call site and may reach a
     * different target.
     */
    private static Player playerOf(Object o) {
        CallSiteCache linked = CallSiteCache.cells.get(67);
        // A null cell means nothing has been recorded for this slot yet. Once keep stores an
        // entry, even one holding a link failure, this branch is skipped on every later call.
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(67,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToPlayerType(), ""), null);
            } catch (LinkageError linkErr) {
                // The LinkageError is stored with a null site instead of escaping from this block,
                // so the method still goes on to the invoke step below with this entry.
                linked = CallSiteCache.keep(67, null, linkErr);
            }
        }
        try {
            // invokeExact takes its type from the static argument and the cast, here
            // (Object)Player. If objectToPlayerType() described, for example, (Player)Player, the
            // call would throw WrongMethodTypeException, which the catch forwards like any error
            // from the target.
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            // Throwing the value that pass returns lets the method end without a return statement.
            // Failures from get, the CallSite cast and the target itself all take this path.
            throw CallSiteCache.pass(t);
        }
    }

    private static Integer resolveInteger(int i) {
        CallSiteCache linked = CallSiteCache.cells.get(68);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(68,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", intBoxType(), ""), null);
            } catch (LinkageError linkErr) {
                linked = CallSiteCache.keep(68, null, linkErr);
            }
        }
        try {
            // With an int argument and an Integer cast, the exact type is (int)Integer. A call
            // such as resolveInteger(5) passes a primitive 5, so intBoxType() must declare an int
            // parameter, not Object or Integer.
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(i);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static Boolean resolveBoolean(boolean b) {
        CallSiteCache linked = CallSiteCache.cells.get(69);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(69,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanBoxType(), ""), null);
            } catch (LinkageError linkErr) {
                linked = CallSiteCache.keep(69, null, linkErr);
            }
        }
        try {
            // As in resolveInteger, the argument stays a primitive boolean while the result is
            // cast to Boolean, giving the exact type (boolean)Boolean.
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(b);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static Map resolveMap(Object o) {
        CallSiteCache linked = CallSiteCache.cells.get(70);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(70,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToMapType(), ""), null);
            } catch (LinkageError linkErr) {
                linked = CallSiteCache.keep(70, null, linkErr);
            }
        }
        try {
            // The cast is to the raw Map type, so the return part of the exact type is plain Map
            // regardless of what the target's map holds.
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static CheckOutcome resolveOutcome(Object o0, boolean b1, Object o2) {
        CallSiteCache linked = CallSiteCache.cells.get(71);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(71,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", outcomeType(), ""), null);
            } catch (LinkageError linkErr) {
                linked = CallSiteCache.keep(71, null, linkErr);
            }
        }
        try {
            // The exact type is (Object, boolean, Object)CheckOutcome. b1 must stay a primitive
            // boolean, because a boxed Boolean would change the call's type and break the match
            // with outcomeType().
            return (CheckOutcome) ((CallSite) linked.get()).getTarget().invokeExact(o0, b1, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static boolean checkEnabled() {
        CallSiteCache linked = CallSiteCache.cells.get(72);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(72,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanSupplierType(), ""), null);
            } catch (LinkageError linkErr) {
                linked = CallSiteCache.keep(72, null, linkErr);
            }
        }
        try {
            // No arguments are passed and the result is unboxed by the cast, so the site's type
            // must be ()boolean. checkEnabled and verifyEnabled share that type but use slots 72
            // and 76, keeping their targets apart.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static CheckResult resolveResult(Object o) {
        CallSiteCache linked = CallSiteCache.cells.get(73);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(73,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToCheckResultType(), ""), null);
            } catch (LinkageError linkErr) {
                linked = CallSiteCache.keep(73, null, linkErr);
            }
        }
        try {
            // The single Object argument and the CheckResult cast fix the exact type as
            // (Object)CheckResult, which objectToCheckResultType() must match.
            return (CheckResult) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static Player targetPlayer(Object o) {
        CallSiteCache linked = CallSiteCache.cells.get(74);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(74,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToPlayerType(), ""), null);
            } catch (LinkageError linkErr) {
                linked = CallSiteCache.keep(74, null, linkErr);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static int resolveIndex(Object o, int i) {
        CallSiteCache linked = CallSiteCache.cells.get(75);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(75,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectIntToIntType(), ""), null);
            } catch (LinkageError linkErr) {
                linked = CallSiteCache.keep(75, null, linkErr);
            }
        }
        try {
            // Both the int argument and the int result stay primitive, giving (Object, int)int, so
            // no boxing happens on this path.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(o, i);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static boolean verifyEnabled() {
        CallSiteCache linked = CallSiteCache.cells.get(76);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(76,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanSupplierType(), ""), null);
            } catch (LinkageError linkErr) {
                linked = CallSiteCache.keep(76, null, linkErr);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * taskFor, taskOf and taskPair all call with (Object, Object)CheckResult through
     * pairToCheckResultType() and differ only in their slots, 77, 78 and 81, so each caches and
     * invokes its own site.
     */
    private static CheckResult taskFor(Object o1, Object o2) {
        CallSiteCache linked = CallSiteCache.cells.get(77);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(77,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", pairToCheckResultType(), ""), null);
            } catch (LinkageError linkErr) {
                linked = CallSiteCache.keep(77, null, linkErr);
            }
        }
        try {
            return (CheckResult) ((CallSite) linked.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static CheckResult taskOf(Object o1, Object o2) {
        CallSiteCache linked = CallSiteCache.cells.get(78);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(78,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", pairToCheckResultType(), ""), null);
            } catch (LinkageError linkErr) {
                linked = CallSiteCache.keep(78, null, linkErr);
            }
        }
        try {
            return (CheckResult) ((CallSite) linked.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static CheckState resolveState() {
        CallSiteCache linked = CallSiteCache.cells.get(79);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(79,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", checkStateSupplierType(), ""), null);
            } catch (LinkageError linkErr) {
                linked = CallSiteCache.keep(79, null, linkErr);
            }
        }
        try {
            // The exact type here is ()CheckState, with no arguments.
            return (CheckState) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static Player sourcePlayer(Object o) {
        // Follows the same first-use linking as playerOf, with slot 80.
        CallSiteCache linked = CallSiteCache.cells.get(80);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(80, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", objectToPlayerType(), ""),
                        null);
            } catch (LinkageError linkErr) {
                linked = CallSiteCache.keep(80, null, linkErr);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(o);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static CheckResult taskPair(Object o1, Object o2) {
        CallSiteCache linked = CallSiteCache.cells.get(81);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(81,
                        CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", pairToCheckResultType(), ""), null);
            } catch (LinkageError linkErr) {
                linked = CallSiteCache.keep(81, null, linkErr);
            }
        }
        try {
            // Arguments are forwarded in the order received, so o1 and o2 map to the first and
            // second parameters of the slot-81 target.
            return (CheckResult) ((CallSite) linked.get()).getTarget().invokeExact(o1, o2);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
}
