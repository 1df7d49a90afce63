/*
 * Routes fifteen private static helpers through lazily linked call sites, each helper owning one
 * fixed slot from 67 to 81 in the shared Linkage.cells table. On a helper's first call it asks
 * Linkage.site to bootstrap a call site from bootstrapHandle(), this class's lookup and a method
 * type matching the helper's own signature, then records the result with Linkage.keep. Later calls
 * read the slot and invoke the site's current target with invokeExact. Any failure from the target
 * is passed through Linkage.pass and rethrown.
 */
package me.dradalia.aac.dispatch;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.util.Map;
import me.dradalia.aac.checks.outcome.CheckOutcome;
import org.bukkit.entity.Player;

/**
 * The linking state these helpers use lives in Linkage.cells, keyed by the slot number written
 * into each helper.
 */
class CallSiteLinker implements Runnable {

    // Each call site is bootstrapped on first use and cached in its slot; a failed link is cached as well.
    private static Player findPlayer(Object source) {
        // findPlayer, lookupPlayer and getPlayer share one method type but read slots 67, 74 and
        // 80, so each of them gets its own call site.
        Linkage linked = Linkage.cells.get(67);
        if (linked == null) {
            try {
                // The value returned by keep, not the site just built, is assigned to linked, so
                // whatever keep records for slot 67 is what this and every later call reads.
                linked = Linkage.keep(67,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerOfObjectType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                // Only LinkageError is recorded; any other exception thrown while building the
                // site leaves the slot null, so the next call tries to link again.
                linked = Linkage.keep(67, null, error);
            }
        }
        try {
            // invokeExact applies no conversions, so the Object argument and the cast to Player
            // must match playerOfObjectType exactly, or the call fails with
            // WrongMethodTypeException.
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            // invokeExact is declared to throw Throwable, and this method declares no throws, so
            // pass must hand back an unchecked type; writing throw here also ends the path, so no
            // return is needed after the catch.
            throw Linkage.pass(thrown);
        }
    }

    private static Integer resolveInteger(int value) {
        Linkage linked = Linkage.cells.get(68);
        if (linked == null) {
            try {
                linked = Linkage.keep(68,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", integerOfIntType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(68, null, error);
            }
        }
        try {
            // Example: a call with 5 passes a primitive int and casts the result to Integer, so
            // integerOfIntType must describe (int)Integer; (Integer)Integer or (int)int would not
            // match, because invokeExact does no boxing.
            return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Boolean resolveBoolean(boolean value) {
        Linkage linked = Linkage.cells.get(69);
        if (linked == null) {
            try {
                linked = Linkage.keep(69,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanOfBooleanType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(69, null, error);
            }
        }
        try {
            // As with resolveInteger, the primitive boolean argument and the Boolean cast require
            // booleanOfBooleanType to be (boolean)Boolean exactly.
            return (Boolean) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Map resolveMap(Object map0) {
        Linkage linked = Linkage.cells.get(70);
        if (linked == null) {
            try {
                linked = Linkage.keep(70,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", mapOfObjectType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(70, null, error);
            }
        }
        try {
            // The parameter is declared as Object even though the result is a Map, so
            // mapOfObjectType must take Object and return Map.
            return (Map) ((CallSite) linked.get()).getTarget().invokeExact(map0);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static CheckOutcome resolveCheckOutcome(Object map0, boolean contains, Object key) {
        Linkage linked = Linkage.cells.get(71);
        if (linked == null) {
            try {
                linked = Linkage.keep(71,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", outcomeOfObjectBooleanObjectType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(71, null, error);
            }
        }
        try {
            // The arguments go in the order map0, contains, key, so
            // outcomeOfObjectBooleanObjectType must list Object, boolean, Object in that order and
            // return CheckOutcome.
            return (CheckOutcome) ((CallSite) linked.get()).getTarget().invokeExact(map0, contains, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean isReady() {
        Linkage linked = Linkage.cells.get(72);
        if (linked == null) {
            try {
                linked = Linkage.keep(72,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanSupplierType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(72, null, error);
            }
        }
        try {
            // The cast to primitive boolean makes the expected return type boolean rather than
            // Boolean, so booleanSupplierType must describe a no-argument method returning
            // boolean.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static PlayerData playerData(Object source) {
        Linkage linked = Linkage.cells.get(73);
        if (linked == null) {
            try {
                linked = Linkage.keep(73,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", dataOfObjectType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(73, null, error);
            }
        }
        try {
            // The cast to PlayerData fixes the return type, so dataOfObjectType must be
            // (Object)PlayerData for this exact invocation to link.
            return (PlayerData) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Player lookupPlayer(Object source) {
        Linkage linked = Linkage.cells.get(74);
        if (linked == null) {
            try {
                linked = Linkage.keep(74,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerOfObjectType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(74, null, error);
            }
        }
        try {
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static int resolveIntAt(Object source, int value) {
        Linkage linked = Linkage.cells.get(75);
        if (linked == null) {
            try {
                linked = Linkage.keep(75,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", intOfObjectIntType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(75, null, error);
            }
        }
        try {
            // Both the int argument and the int cast are primitive, so intOfObjectIntType must be
            // (Object,int)int.
            return (int) ((CallSite) linked.get()).getTarget().invokeExact(source, value);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static boolean isEnabled() {
        // isReady and isEnabled share booleanSupplierType but keep separate slots 72 and 76, so
        // their call sites can be bound to different targets.
        Linkage linked = Linkage.cells.get(76);
        if (linked == null) {
            try {
                linked = Linkage.keep(76,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanSupplierType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(76, null, error);
            }
        }
        try {
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static PlayerData openData(Object source, Object player) {
        // openData, openDataCopy and openDataLater share dataOfTwoObjectsType but own slots 77, 78
        // and 81; giving two helpers the same slot number would make them reuse one cached call
        // site.
        Linkage linked = Linkage.cells.get(77);
        if (linked == null) {
            try {
                linked = Linkage.keep(77,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", dataOfTwoObjectsType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(77, null, error);
            }
        }
        try {
            // source and player are both typed Object, so swapping their order would still pass
            // the exact type check while handing the target the wrong values.
            return (PlayerData) ((CallSite) linked.get()).getTarget().invokeExact(source, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static PlayerData openDataCopy(Object source, Object player) {
        Linkage linked = Linkage.cells.get(78);
        if (linked == null) {
            try {
                linked = Linkage.keep(78,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", dataOfTwoObjectsType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(78, null, error);
            }
        }
        try {
            return (PlayerData) ((CallSite) linked.get()).getTarget().invokeExact(source, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static TeleportBackTask newTask() {
        Linkage linked = Linkage.cells.get(79);
        if (linked == null) {
            try {
                linked = Linkage.keep(79,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", taskSupplierType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(79, null, error);
            }
        }
        try {
            // No arguments are passed, and the cast sets the return type, so taskSupplierType must
            // describe ()TeleportBackTask.
            return (TeleportBackTask) ((CallSite) linked.get()).getTarget().invokeExact();
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static Player getPlayer(Object source) {
        Linkage linked = Linkage.cells.get(80);
        if (linked == null) {
            try {
                linked = Linkage.keep(80,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", playerOfObjectType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(80, null, error);
            }
        }
        try {
            // Same pattern as findPlayer, reading slot 80, so it is linked and cached separately
            // even though its type is identical.
            return (Player) ((CallSite) linked.get()).getTarget().invokeExact(source);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static PlayerData openDataLater(Object source, Object player) {
        Linkage linked = Linkage.cells.get(81);
        if (linked == null) {
            try {
                linked = Linkage.keep(81,
                        Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", dataOfTwoObjectsType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = Linkage.keep(81, null, error);
            }
        }
        try {
            // This is the third helper with the two-Object signature; it passes source then player
            // and reads only slot 81.
            return (PlayerData) ((CallSite) linked.get()).getTarget().invokeExact(source, player);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }
}
