/*
 * Routes sixteen private static helpers through lazily linked call sites, each helper owning its
 * own slot, numbered 36 to 51, in CallSiteCache.cells. On first use a helper builds a site with
 * CallSiteCache.site from bootstrapHandle(), a lookup of this class and a MethodType from a
 * companion method, and stores it with keep; later calls reuse the stored entry. Every helper then
 * invokes the site's current target with invokeExact and throws whatever CallSiteCache.pass
 * returns for any Throwable. A helper's slot, its type method and the shape of its invokeExact
 * call belong together, so none of them can be changed on its own.
 */
package me.dradalia.aac.dispatch;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Map;
import me.dradalia.aac.check.model.CheckOutcome;
import org.bukkit.entity.Player;

// Call sites that are linked lazily through the shared bootstrap handle and cached by index;
// a failed link is cached too and rethrown on every later call.
class CallSiteLinker implements Runnable {

    /**
     * The helpers below all follow this pattern, on slot 36 here. The Boolean cast and the
     * primitive argument give the call the symbolic type (boolean)Boolean, which is exactly what
     * boxFlagType builds. invokeExact throws WrongMethodTypeException if the linked target differs
     * in any parameter or return type, even by boxing, so both sides must change together.
     */
    private static Boolean boxFlag(boolean flag) {
        // Linking is triggered only by a null entry; any entry already present is reused as is,
        // whether it was stored after a successful link or after a failure.
        CallSiteCache invoker = CallSiteCache.cells.get(36);
        if (invoker == null) {
            try {
                // The lookup passed here belongs to this class, so targets are resolved with its
                // access rights. Only LinkageError is caught, and BootstrapMethodError is one of
                // them. A RuntimeException thrown while linking skips keep, so nothing is stored
                // and the next call tries to link again.
                invoker = CallSiteCache.keep(36,
                        CallSiteCache.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                boxFlagType(),
                                ""),
                        null);
            } catch (LinkageError cause) {
                // The failed entry gets a null site and the caught error as its cause, and it then
                // goes through the same get call below as a successful entry.
                invoker = CallSiteCache.keep(36, null, cause);
            }
        }
        try {
            // getTarget is read on every call rather than held in a field, so a site whose target
            // is later replaced is followed from the next call on.
            return (Boolean) ((CallSite) invoker.get()).getTarget().invokeExact(flag);
        } catch (Throwable thrown) {
            // This also catches Errors thrown by the target. Because boxFlag declares no checked
            // exceptions, the type that pass returns must be unchecked for this throw to compile.
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Only boxFlag uses this type, and it must equal the symbolic type of that invokeExact call.
     */
    private static MethodType boxFlagType() {
        return MethodType.methodType(Boolean.class, boolean.class);
    }

    /**
     * Uses slot 37 with one Object argument. The call shape (Object)Map matches asMapType exactly.
     */
    private static Map asMap(Object factory) {
        CallSiteCache invoker = CallSiteCache.cells.get(37);
        if (invoker == null) {
            try {
                invoker = CallSiteCache.keep(37,
                        CallSiteCache.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                asMapType(),
                                ""),
                        null);
            } catch (LinkageError cause) {
                invoker = CallSiteCache.keep(37, null, cause);
            }
        }
        try {
            return (Map) ((CallSite) invoker.get()).getTarget().invokeExact(factory);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * The return type is the raw Map class, so callers of asMap get an unchecked Map.
     */
    private static MethodType asMapType() {
        return MethodType.methodType(Map.class, Object.class);
    }

    /**
     * Takes no arguments and returns the target's primitive boolean, using slot 38. secondFlag,
     * thirdFlag and fourthFlag also use flagType but hold slots 42, 45 and 46, so each is linked
     * and cached on its own.
     */
    private static boolean firstFlag() {
        CallSiteCache invoker = CallSiteCache.cells.get(38);
        if (invoker == null) {
            try {
                invoker = CallSiteCache.keep(38,
                        CallSiteCache.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                flagType(),
                                ""),
                        null);
            } catch (LinkageError cause) {
                invoker = CallSiteCache.keep(38, null, cause);
            }
        }
        try {
            return (boolean) ((CallSite) invoker.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses slot 39 with the call shape (Object)boolean. booleanFromObjectType must return exactly
     * this shape.
     */
    private static boolean isMatch(Object incomingBrand) {
        CallSiteCache invoker = CallSiteCache.cells.get(39);
        if (invoker == null) {
            try {
                invoker = CallSiteCache.keep(39,
                        CallSiteCache.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                booleanFromObjectType(),
                                ""),
                        null);
            } catch (LinkageError cause) {
                invoker = CallSiteCache.keep(39, null, cause);
            }
        }
        try {
            return (boolean) ((CallSite) invoker.get()).getTarget().invokeExact(incomingBrand);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses slot 40. findPlayerOf uses the same playerType but keeps its own site in slot 50.
     */
    private static Player findPlayer(Object entity) {
        CallSiteCache invoker = CallSiteCache.cells.get(40);
        if (invoker == null) {
            try {
                invoker = CallSiteCache.keep(40,
                        CallSiteCache.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                playerType(),
                                ""),
                        null);
            } catch (LinkageError cause) {
                invoker = CallSiteCache.keep(40, null, cause);
            }
        }
        try {
            return (Player) ((CallSite) invoker.get()).getTarget().invokeExact(entity);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses slot 41 and passes three arguments in order. The middle argument stays primitive, so
     * the call shape is (Object, boolean, Object)CheckOutcome, and runCheckType must declare
     * boolean.class rather than Boolean.class for invokeExact to accept the call.
     */
    private static CheckOutcome runCheck(Object player, boolean first, Object canceled) {
        CallSiteCache invoker = CallSiteCache.cells.get(41);
        if (invoker == null) {
            try {
                invoker = CallSiteCache.keep(41,
                        CallSiteCache.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                runCheckType(),
                                ""),
                        null);
            } catch (LinkageError cause) {
                invoker = CallSiteCache.keep(41, null, cause);
            }
        }
        try {
            return (CheckOutcome) ((CallSite) invoker.get()).getTarget().invokeExact(player, first, canceled);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses slot 42 with the same no-argument boolean shape as firstFlag, but the site is cached
     * separately.
     */
    private static boolean secondFlag() {
        CallSiteCache invoker = CallSiteCache.cells.get(42);
        if (invoker == null) {
            try {
                invoker = CallSiteCache.keep(42,
                        CallSiteCache.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                flagType(),
                                ""),
                        null);
            } catch (LinkageError cause) {
                invoker = CallSiteCache.keep(42, null, cause);
            }
        }
        try {
            return (boolean) ((CallSite) invoker.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses slot 43 with the call shape (Object)CheckResult, which resultOfType must reproduce.
     */
    private static CheckResult resultOf(Object check) {
        CallSiteCache invoker = CallSiteCache.cells.get(43);
        if (invoker == null) {
            try {
                invoker = CallSiteCache.keep(43,
                        CallSiteCache.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                resultOfType(),
                                ""),
                        null);
            } catch (LinkageError cause) {
                invoker = CallSiteCache.keep(43, null, cause);
            }
        }
        try {
            return (CheckResult) ((CallSite) invoker.get()).getTarget().invokeExact(check);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses slot 44. The int cast and the (Object, int) arguments give the shape (Object,int)int,
     * which is identical to countOfType. If the cast were changed to long, or pluginChannel were
     * passed as an Integer, invokeExact would throw WrongMethodTypeException before the target
     * ran, and pass would then handle that exception.
     */
    private static int countOf(Object channels, int pluginChannel) {
        CallSiteCache invoker = CallSiteCache.cells.get(44);
        if (invoker == null) {
            try {
                invoker = CallSiteCache.keep(44,
                        CallSiteCache.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                countOfType(),
                                ""),
                        null);
            } catch (LinkageError cause) {
                invoker = CallSiteCache.keep(44, null, cause);
            }
        }
        try {
            return (int) ((CallSite) invoker.get()).getTarget().invokeExact(channels, pluginChannel);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Both the int return and the int parameter are primitive, matching countOf's call exactly.
     */
    private static MethodType countOfType() {
        return MethodType.methodType(int.class, Object.class, int.class);
    }

    /**
     * Uses slot 45 with the no-argument boolean shape.
     */
    private static boolean thirdFlag() {
        CallSiteCache invoker = CallSiteCache.cells.get(45);
        if (invoker == null) {
            try {
                invoker = CallSiteCache.keep(45,
                        CallSiteCache.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                flagType(),
                                ""),
                        null);
            } catch (LinkageError cause) {
                invoker = CallSiteCache.keep(45, null, cause);
            }
        }
        try {
            return (boolean) ((CallSite) invoker.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses slot 46 with the no-argument boolean shape, the last of the four helpers that use
     * flagType.
     */
    private static boolean fourthFlag() {
        CallSiteCache invoker = CallSiteCache.cells.get(46);
        if (invoker == null) {
            try {
                invoker = CallSiteCache.keep(46,
                        CallSiteCache.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                flagType(),
                                ""),
                        null);
            } catch (LinkageError cause) {
                invoker = CallSiteCache.keep(46, null, cause);
            }
        }
        try {
            return (boolean) ((CallSite) invoker.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses slot 47 with the call shape (Object, Object)CheckResult taken from taskType.
     * makeResultAlt and makeResultOther use the same type.
     */
    private static CheckResult makeResult(Object brand, Object result) {
        CallSiteCache invoker = CallSiteCache.cells.get(47);
        if (invoker == null) {
            try {
                invoker = CallSiteCache.keep(47,
                        CallSiteCache.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                taskType(),
                                ""),
                        null);
            } catch (LinkageError cause) {
                invoker = CallSiteCache.keep(47, null, cause);
            }
        }
        try {
            return (CheckResult) ((CallSite) invoker.get()).getTarget().invokeExact(brand, result);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * The body is identical to makeResult except for slot 48. The separate slot is what keeps it
     * linked and cached on its own; pointing it at 47 would make it reuse makeResult's cached
     * site.
     */
    private static CheckResult makeResultAlt(Object brand, Object result) {
        CallSiteCache invoker = CallSiteCache.cells.get(48);
        if (invoker == null) {
            try {
                invoker = CallSiteCache.keep(48,
                        CallSiteCache.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                taskType(),
                                ""),
                        null);
            } catch (LinkageError cause) {
                invoker = CallSiteCache.keep(48, null, cause);
            }
        }
        try {
            return (CheckResult) ((CallSite) invoker.get()).getTarget().invokeExact(brand, result);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses slot 49 with no arguments and a CheckState result, which stateType must declare.
     */
    private static CheckState checkState() {
        CallSiteCache invoker = CallSiteCache.cells.get(49);
        if (invoker == null) {
            try {
                invoker = CallSiteCache.keep(49,
                        CallSiteCache.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                stateType(),
                                ""),
                        null);
            } catch (LinkageError cause) {
                invoker = CallSiteCache.keep(49, null, cause);
            }
        }
        try {
            return (CheckState) ((CallSite) invoker.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses slot 50 with the same (Object)Player shape as findPlayer, but its entry is stored apart
     * from findPlayer's.
     */
    private static Player findPlayerOf(Object state) {
        CallSiteCache invoker = CallSiteCache.cells.get(50);
        if (invoker == null) {
            try {
                invoker = CallSiteCache.keep(50,
                        CallSiteCache.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                playerType(),
                                ""),
                        null);
            } catch (LinkageError cause) {
                invoker = CallSiteCache.keep(50, null, cause);
            }
        }
        try {
            return (Player) ((CallSite) invoker.get()).getTarget().invokeExact(state);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * The third helper on taskType, using slot 51, the highest slot in this class. Slots 47, 48
     * and 51 must stay distinct, and a new helper needs a slot that no helper here already uses.
     */
    private static CheckResult makeResultOther(Object brand, Object result) {
        CallSiteCache invoker = CallSiteCache.cells.get(51);
        if (invoker == null) {
            try {
                invoker = CallSiteCache.keep(51,
                        CallSiteCache.site(bootstrapHandle(),
                                MethodHandles.lookup(),
                                "",
                                taskType(),
                                ""),
                        null);
            } catch (LinkageError cause) {
                invoker = CallSiteCache.keep(51, null, cause);
            }
        }
        try {
            return (CheckResult) ((CallSite) invoker.get()).getTarget().invokeExact(brand, result);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

}
