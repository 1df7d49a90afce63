/*
 * Sixteen private static methods each forward their arguments through a java.lang.invoke CallSite
 * and return its result, each method owning one CallSiteCache slot from 82 to 97. A call first
 * reads its slot from CallSiteCache.cells, and if that is null it links a site from
 * lookupHandle(), this class's own MethodHandles.lookup() and a type from a typeToX() helper, then
 * records it with keep. A LinkageError raised while linking is recorded with keep in the same slot
 * in place of a site. The method then fetches the stored value with get(), casts it to CallSite
 * and calls its current target with invokeExact. Any Throwable from that step goes to
 * CallSiteCache.pass, and what pass returns is thrown.
 */
package me.dradalia.aac.dispatch;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import me.dradalia.aac.core.model.CheckOutcome;
import me.dradalia.aac.core.model.FakeEntity;
import org.bukkit.entity.Player;

class CallSiteLinker implements Runnable {

    // Each method links its call site on first use, caches it in a fixed slot and invokes its target.
    private static CheckResult resultFixthHandler(Object acc) {
        // Slot 82 is used by this method alone, and the other fifteen methods read 83 to 97;
        // sharing a number would give this method a site linked for a different type.
        CallSiteCache cache = CallSiteCache.cells.get(82);
        // A null slot means nothing has been recorded for 82 yet, so linking happens here; a
        // non-null cache is used as it is.
        if (cache == null) {
            try {
                // keep gets the slot number, the newly linked site and a null error, and its
                // return value replaces the local, so the invoke below works with what keep
                // returned.
                cache = CallSiteCache.keep(82,
                        CallSiteCache.site(lookupHandle(), MethodHandles.lookup(), "",
                                typeToCheckResult(),
                                ""), null);
            } catch (LinkageError error) {
                // On LinkageError, keep is called with a null site and the error, and the error is
                // not rethrown here, so the method still goes on to cache.get() below.
                cache = CallSiteCache.keep(82, null, error);
            }
        }
        try {
            // invokeExact matches on the static call type, so the (CheckResult) cast and the
            // single Object argument make the type (Object)CheckResult; if the type from
            // typeToCheckResult() differs, a WrongMethodTypeException is raised and handled by the
            // catch below.
            return (CheckResult) ((CallSite) cache.get()).getTarget().invokeExact(acc);
        } catch (Throwable throwable) {
            // Throwable is caught whether checked or not, and the value returned by pass is
            // thrown, which is why the method declares no checked exceptions.
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Takes no arguments, so slot 83 is invoked with the exact type ()CheckState.
     */
    private static CheckState stateExperimenter() {
        CallSiteCache cache = CallSiteCache.cells.get(83);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(83,
                        CallSiteCache.site(lookupHandle(), MethodHandles.lookup(), "",
                                typeToCheckState(),
                                ""), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(83, null, error);
            }
        }
        try {
            // Zero-argument invokeExact, so a site type from typeToCheckState() that declares any
            // parameter fails the exact match.
            return (CheckState) ((CallSite) cache.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * doubleTransformer, doubleAdjuster and celeryConsumer all ask typeToDouble() for their type
     * but keep separate slots (84, 87, 89), so each is linked on its own and may reach a different
     * target.
     */
    private static double doubleTransformer(double plat) {
        CallSiteCache cache = CallSiteCache.cells.get(84);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(84,
                        CallSiteCache.site(lookupHandle(), MethodHandles.lookup(), "",
                                typeToDouble(),
                                ""), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(84, null, error);
            }
        }
        try {
            // The (double) cast keeps the call primitive, with exact type (double)double, so there
            // is no boxing: for plat = 2.5 the target gets the double 2.5, not a Double.
            return (double) ((CallSite) cache.get()).getTarget().invokeExact(plat);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * One of five Player-returning methods (slots 85, 90, 92, 93, 97), each passing a single
     * Object to a site typed by typeToPlayer(); nothing here checks the argument's class, so that
     * is left to the target.
     */
    private static Player herobrineHandler(Object plat) {
        CallSiteCache cache = CallSiteCache.cells.get(85);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(85,
                        CallSiteCache.site(lookupHandle(), MethodHandles.lookup(), "",
                                typeToPlayer(),
                                ""), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(85, null, error);
            }
        }
        try {
            return (Player) ((CallSite) cache.get()).getTarget().invokeExact(plat);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * The widest call in the class, with four arguments and invalid kept as a primitive boolean.
     */
    private static FakeEntity spawnInquisitor(Object transformer, boolean invalid, Object acc, Object creator) {
        CallSiteCache cache = CallSiteCache.cells.get(86);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(86,
                        CallSiteCache.site(lookupHandle(), MethodHandles.lookup(), "",
                                typeToFakeEntity(),
                                ""), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(86, null, error);
            }
        }
        try {
            // Order and primitive-ness are part of the exact type
            // (Object,boolean,Object,Object)FakeEntity, so boxing invalid or swapping it with acc
            // would make the call fail to match.
            return (FakeEntity) ((CallSite) cache.get()).getTarget().invokeExact(transformer, invalid, acc, creator);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Linked into slot 87, apart from slot 84, even though it asks for the same typeToDouble()
     * type.
     */
    private static double doubleAdjuster(double transformer) {
        CallSiteCache cache = CallSiteCache.cells.get(87);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(87,
                        CallSiteCache.site(lookupHandle(), MethodHandles.lookup(), "",
                                typeToDouble(),
                                ""), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(87, null, error);
            }
        }
        try {
            return (double) ((CallSite) cache.get()).getTarget().invokeExact(transformer);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * The only float-returning method: the (float) cast at the invoke makes the exact type
     * (Object)float, which the type from typeToFloat() has to equal.
     */
    private static float inquisitorFloat(Object inquisitor) {
        CallSiteCache cache = CallSiteCache.cells.get(88);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(88,
                        CallSiteCache.site(lookupHandle(), MethodHandles.lookup(), "",
                                typeToFloat(),
                                ""), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(88, null, error);
            }
        }
        try {
            return (float) ((CallSite) cache.get()).getTarget().invokeExact(inquisitor);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Third typeToDouble() user, linked into slot 89.
     */
    private static double celeryConsumer(double platform) {
        CallSiteCache cache = CallSiteCache.cells.get(89);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(89,
                        CallSiteCache.site(lookupHandle(), MethodHandles.lookup(), "",
                                typeToDouble(),
                                ""), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(89, null, error);
            }
        }
        try {
            return (double) ((CallSite) cache.get()).getTarget().invokeExact(platform);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 90, with the same (Object)Player shape as herobrineHandler but its own site.
     */
    private static Player resolvePlayer(Object proc) {
        CallSiteCache cache = CallSiteCache.cells.get(90);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(90,
                        CallSiteCache.site(lookupHandle(), MethodHandles.lookup(), "",
                                typeToPlayer(),
                                ""), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(90, null, error);
            }
        }
        try {
            return (Player) ((CallSite) cache.get()).getTarget().invokeExact(proc);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Shares typeToCheckResult() with resultFixthHandler (slot 82) and callSiteInquisitor (slot
     * 96), yet all three link separately.
     */
    private static CheckResult resultLookup(Object proc) {
        CallSiteCache cache = CallSiteCache.cells.get(91);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(91,
                        CallSiteCache.site(lookupHandle(), MethodHandles.lookup(), "",
                                typeToCheckResult(),
                                ""), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(91, null, error);
            }
        }
        try {
            return (CheckResult) ((CallSite) cache.get()).getTarget().invokeExact(proc);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 92, another single-Object call to a site typed by typeToPlayer().
     */
    private static Player woodenAxe(Object conversionFactor) {
        CallSiteCache cache = CallSiteCache.cells.get(92);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(92,
                        CallSiteCache.site(lookupHandle(), MethodHandles.lookup(), "",
                                typeToPlayer(),
                                ""), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(92, null, error);
            }
        }
        try {
            return (Player) ((CallSite) cache.get()).getTarget().invokeExact(conversionFactor);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 93, the same shape again with its own linked site.
     */
    private static Player accInquisitor(Object rider) {
        CallSiteCache cache = CallSiteCache.cells.get(93);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(93,
                        CallSiteCache.site(lookupHandle(), MethodHandles.lookup(), "",
                                typeToPlayer(),
                                ""), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(93, null, error);
            }
        }
        try {
            return (Player) ((CallSite) cache.get()).getTarget().invokeExact(rider);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Three arguments with the boolean in the middle, giving exact type
     * (Object,boolean,Object)CheckOutcome, which typeToCheckOutcome() has to match.
     */
    private static CheckOutcome koraidonExperimenter(Object creator, boolean overseer, Object fetcher) {
        CallSiteCache cache = CallSiteCache.cells.get(94);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(94,
                        CallSiteCache.site(lookupHandle(), MethodHandles.lookup(), "",
                                typeToCheckOutcome(),
                                ""), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(94, null, error);
            }
        }
        try {
            // overseer is passed as a primitive boolean, and boxing it would change the call type
            // and fail the exact match.
            return (CheckOutcome) ((CallSite) cache.get()).getTarget().invokeExact(creator, overseer, fetcher);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * No arguments and a primitive result, so the (boolean) cast below makes the exact type
     * ()boolean and no Boolean is created.
     */
    private static boolean acceptorBoolean() {
        CallSiteCache cache = CallSiteCache.cells.get(95);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(95,
                        CallSiteCache.site(lookupHandle(), MethodHandles.lookup(), "",
                                typeToBoolean(),
                                ""), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(95, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) cache.get()).getTarget().invokeExact();
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 96, the third CheckResult method taking one Object.
     */
    private static CheckResult callSiteInquisitor(Object axolotl) {
        CallSiteCache cache = CallSiteCache.cells.get(96);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(96,
                        CallSiteCache.site(lookupHandle(), MethodHandles.lookup(), "",
                                typeToCheckResult(),
                                ""), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(96, null, error);
            }
        }
        try {
            return (CheckResult) ((CallSite) cache.get()).getTarget().invokeExact(axolotl);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Slot 97, the highest slot used here, with the (Object)Player shape.
     */
    private static Player createPlayer(Object inquisitor) {
        CallSiteCache cache = CallSiteCache.cells.get(97);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(97,
                        CallSiteCache.site(lookupHandle(), MethodHandles.lookup(), "",
                                typeToPlayer(),
                                ""), null);
            } catch (LinkageError error) {
                cache = CallSiteCache.keep(97, null, error);
            }
        }
        try {
            return (Player) ((CallSite) cache.get()).getTarget().invokeExact(inquisitor);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

}
