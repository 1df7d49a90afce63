/*
 * Wraps sixteen dynamically linked calls in static helper methods, each bound to its own fixed
 * cell id from 36 to 51 in CallSiteLinkage.cells. On first call a wrapper asks
 * CallSiteLinkage.site for a CallSite, passing the shared bootstrap handle, this class's lookup
 * and a MethodType built for that wrapper. It then records the site, or a LinkageError raised
 * while linking, through CallSiteLinkage.keep. Later calls that find an entry in cells skip
 * linking. Every wrapper invokes the site's current target with invokeExact and routes any
 * throwable through CallSiteLinkage.pass.
 */
package me.dradalia.aac.dispatch;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Map;
import me.dradalia.aac.checks.outcome.CheckOutcome;
import org.bukkit.entity.Player;

/**
 * The wrappers are private and static, so only code within this class's body can call them, and
 * none of them reads or writes instance state.
 */
class CallSiteLinker implements Runnable {

    // Each wrapper links its call site lazily on first use and caches it, or the linkage error, under a fixed cell id.
    private static Boolean toBoolean(boolean value) {
        // Cell 36 belongs to this wrapper alone; reusing an id held by a wrapper with a different
        // MethodType would hand back a site whose type does not match the invokeExact below.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(36);
        // A null entry means nothing has been recorded yet for this id. If two callers both see
        // null, each links and each continues with the entry that keep returns to it.
        if (linked == null) {
            try {
                // Only LinkageError is caught here, so any other exception from site or
                // bootstrapHandle leaves the wrapper before anything is stored, and the next call
                // tries to link again.
                linked = CallSiteLinkage.keep(36,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanBoxType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                // A failed link is still stored, with a null site, so the failure is kept under
                // the id instead of relinking on every call; what get then yields is decided by
                // CallSiteLinkage.
                linked = CallSiteLinkage.keep(36, null, error);
            }
        }
        try {
            // invokeExact takes its type from the call as written: one boolean argument and the
            // Boolean cast give (boolean)Boolean, which has to equal booleanBoxType. Dropping the
            // cast or passing an Integer would throw WrongMethodTypeException.
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            // Catching Throwable is needed because invokeExact declares it; the wrapper throws
            // whatever CallSiteLinkage.pass returns for it, and the throw tells the compiler this
            // path ends without a return value.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Builds (boolean)Boolean for cell 36; a new parameter array is made on each call, which
     * happens only on the linking path of toBoolean.
     */
    private static MethodType booleanBoxType() {
        Class<?>[] parameters = {boolean.class};
        return MethodType.methodType(Boolean.class, parameters);
    }

    /**
     * Same pattern under cell 37; the Map cast and single Object argument fix the call type at
     * (Object)Map, and the raw Map leaves key and value types unchecked for callers.
     */
    private static Map asMap(Object source) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(37);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(37,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(37, null, error);
            }
        }
        try {
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * (Object)Map for cell 37; because invokeExact is strict, the argument must reach the call
     * typed as Object, which the parameter of asMap already ensures.
     */
    private static MethodType mapType() {
        Class<?>[] parameters = {Object.class};
        return MethodType.methodType(Map.class, parameters);
    }

    /**
     * Cells 38, 42, 45 and 46 all use booleanType with no arguments, yet each keeps its own id and
     * so its own CallSite; they are separate links that only share a type.
     */
    private static boolean firstFlag() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(38);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(38,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(38, null, error);
            }
        }
        try {
            // With no arguments and a boolean cast, this call has type ()boolean, so booleanType
            // must produce exactly that for the target to be invoked.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 39: one Object in, boolean out, so predicateType must be (Object)boolean.
     */
    private static boolean test(Object target) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(39);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(39,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", predicateType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(39, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(target);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cells 40 and 50 both use playerType with one Object argument returning Player, but they are
     * linked separately under their own ids.
     */
    private static Player resolvePlayer(Object source) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(40);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(40,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(40, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 41 passes three arguments in the order Object, boolean, Object; outcomeType must list
     * them in that order with CheckOutcome as the return type, and swapping first and second here
     * would change what the target receives without any type error.
     */
    private static CheckOutcome outcomeOf(Object first, boolean flag, Object second) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(41);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(41,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", outcomeType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(41, null, error);
            }
        }
        try {
            return (CheckOutcome) ((CallSite) linked.get()).getTarget().invokeExact(first, flag, second);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static boolean secondFlag() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(42);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(42,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(42, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 43: a single Object argument returning PlayerData, so playerDataType must be
     * (Object)PlayerData.
     */
    private static PlayerData dataOf(Object reference) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(43);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(43,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerDataType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(43, null, error);
            }
        }
        try {
            return (PlayerData) ((CallSite) linked.get()).getTarget().invokeExact(reference);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 44 is the only wrapper here with an int parameter; its type comes from objectIntType
     * below.
     */
    private static int intOf(Object source, int value) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(44);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(44,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", objectIntType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(44, null, error);
            }
        }
        try {
            // The primitive int argument and int cast give (Object,int)int; passing value as an
            // Integer or casting to Integer would no longer match. For example, intOf(x, 5)
            // invokes the target with x and the primitive 5.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(source, value);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * (Object,int)int for cell 44, built only on the linking path of intOf.
     */
    private static MethodType objectIntType() {
        Class<?>[] parameters = {Object.class, int.class};
        return MethodType.methodType(int.class, parameters);
    }

    /**
     * Cell 45, another ()boolean site linked independently of cells 38, 42 and 46.
     */
    private static boolean thirdFlag() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(45);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(45,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(45, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 46; because each id holds its own CallSite, this wrapper may reach a different target
     * than the other flag wrappers.
     */
    private static boolean fourthFlag() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(46);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(46,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(46, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cells 47, 48 and 51 share pairDataType, which this call fixes as (Object,Object)PlayerData,
     * yet each links its own site, so dataFor, dataFrom and dataOfPair may reach different
     * targets.
     */
    private static PlayerData dataFor(Object first, Object second) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(47);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(47,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairDataType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(47, null, error);
            }
        }
        try {
            return (PlayerData) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 48, the same shape as dataFor; keep first before second, since both are Object and a
     * swap compiles and links without error.
     */
    private static PlayerData dataFrom(Object first, Object second) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(48);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(48,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairDataType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(48, null, error);
            }
        }
        try {
            return (PlayerData) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 49 takes no arguments and returns DataManager, so managerType has to be ()DataManager.
     */
    private static DataManager manager() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(49);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(49,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", managerType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(49, null, error);
            }
        }
        try {
            return (DataManager) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 50: the same type as resolvePlayer but a separate link, so whatever is recorded under
     * one id does not affect the other.
     */
    private static Player lookupPlayer(Object source) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(50);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(50,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(50, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 51, the highest id used here; a new wrapper needs an id not taken by another wrapper.
     */
    private static PlayerData dataOfPair(Object first, Object second) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(51);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(51,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", pairDataType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(51, null, error);
            }
        }
        try {
            return (PlayerData) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }
}
