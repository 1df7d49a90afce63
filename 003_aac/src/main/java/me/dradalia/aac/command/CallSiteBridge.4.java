/*
 * Turns plain static calls into calls on lazily linked method handles. Each private helper owns
 * one slot in the shared CallSiteCell.cells store, at the helper's suffix plus one. It fills that
 * slot once by building a CallSite from bootstrap(), a lookup of this class and one of three site
 * types. Every later call reuses the stored site and calls its current target through invokeExact,
 * so each helper's written argument and return types must match its site type exactly. There are
 * three shapes: two Objects to a StringBuilder, two Objects to a boolean, and one Object to a
 * String.
 */
package me.dradalia.aac.command;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import org.bukkit.command.CommandExecutor;
import org.bukkit.event.Listener;

/**
 * All helpers here are private and static, so they keep no instance state; the only shared state
 * is CallSiteCell.cells, and each helper must use a cell index that no other helper uses, here 27
 * through 41 for fifteen helpers.
 */
public class CallSiteBridge implements CommandExecutor, Listener {

    // Each helper links its call site on first use, caches it (or the linkage error) in its cell, then invokes it.

    private static StringBuilder callSiteBuilder26(Object first, Object second) {
        // The cell index is the suffix plus one: callSiteBuilder26 reads cell 27 and
        // callSiteBuilder40 reads cell 41; null here means nothing has yet been kept for this
        // slot.
        CallSiteCell linked = CallSiteCell.cells.get(27);
        if (linked == null) {
            try {
                // MethodHandles.lookup() is caller-sensitive, so the site is linked with
                // CallSiteBridge's own access rights. Only LinkageError is caught, so any other
                // exception from bootstrap() or site() propagates, nothing is kept, and the next
                // call tries to link again.
                linked = CallSiteCell.keep(27,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", builderSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                // A linkage failure is kept with a null site so that the slot counts as filled and
                // bootstrap is not retried on later calls; what get() yields for such a cell is up
                // to CallSiteCell.
                linked = CallSiteCell.keep(27, null, error);
            }
        }
        try {
            // The target is read from the site on each call rather than held locally, so a site
            // whose target is later changed takes effect at once. invokeExact demands that
            // builderSiteType() be exactly (Object, Object)StringBuilder, else it throws
            // WrongMethodTypeException, which then goes through pass.
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            // invokeExact is declared to throw Throwable; catching it here lets the helper have no
            // throws clause, and throwing the value pass returns tells the compiler this path
            // never reaches the end without a return.
            throw CallSiteCell.pass(thrown);
        }
    }

    private static StringBuilder callSiteBuilder27(Object first, Object second) {
        // Cell 28 for suffix 27; if two helpers with different site types shared one index, one
        // would receive a site whose type breaks its exact call.
        CallSiteCell linked = CallSiteCell.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(28,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", builderSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(28, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Boolean shape: cell 29, linked with booleanSiteType().
     */
    private static boolean callSiteBoolean28(Object first, Object second) {
        CallSiteCell linked = CallSiteCell.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(29,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", booleanSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(29, null, error);
            }
        }
        try {
            // The (boolean) cast is part of the exact call type, so booleanSiteType() must be
            // (Object, Object) returning primitive boolean; a Boolean return type would not match.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * One-argument shape: cell 30, linked with stringSiteType().
     */
    private static String callSiteString29(Object value) {
        CallSiteCell linked = CallSiteCell.cells.get(30);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(30,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", stringSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(30, null, error);
            }
        }
        try {
            // The exact type seen here is (Object)String, since value is declared Object whatever
            // its runtime class; stringSiteType() must have that one parameter.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Suffix 30 maps to cell 31, same two-Object builder shape as callSiteBuilder26.
     */
    private static StringBuilder callSiteBuilder30(Object first, Object second) {
        CallSiteCell linked = CallSiteCell.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(31,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", builderSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(31, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 32, builder shape.
     */
    private static StringBuilder callSiteBuilder31(Object first, Object second) {
        CallSiteCell linked = CallSiteCell.cells.get(32);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(32,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", builderSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(32, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * String shape again at cell 33; suffix 32 plus one.
     */
    private static String callSiteString32(Object value) {
        CallSiteCell linked = CallSiteCell.cells.get(33);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(33,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", stringSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 34, builder shape.
     */
    private static StringBuilder callSiteBuilder33(Object first, Object second) {
        CallSiteCell linked = CallSiteCell.cells.get(34);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(34,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", builderSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(34, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 35, builder shape.
     */
    private static StringBuilder callSiteBuilder34(Object first, Object second) {
        CallSiteCell linked = CallSiteCell.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(35,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", builderSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(35, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 36, one-Object String shape.
     */
    private static String callSiteString35(Object value) {
        CallSiteCell linked = CallSiteCell.cells.get(36);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(36,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", stringSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 37, builder shape.
     */
    private static StringBuilder callSiteBuilder36(Object first, Object second) {
        CallSiteCell linked = CallSiteCell.cells.get(37);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(37,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", builderSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(37, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 38, builder shape.
     */
    private static StringBuilder callSiteBuilder37(Object first, Object second) {
        CallSiteCell linked = CallSiteCell.cells.get(38);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(38,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", builderSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(38, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Second boolean helper, cell 39; it shares booleanSiteType() with callSiteBoolean28 but keeps
     * a separate cell, so each is linked and cached on its own.
     */
    private static boolean callSiteBoolean38(Object first, Object second) {
        CallSiteCell linked = CallSiteCell.cells.get(39);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(39,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", booleanSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(39, null, error);
            }
        }
        try {
            // Same exact (Object, Object)boolean call as in callSiteBoolean28.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Cell 40, one-Object String shape.
     */
    private static String callSiteString39(Object value) {
        CallSiteCell linked = CallSiteCell.cells.get(40);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(40,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", stringSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(40, null, error);
            }
        }
        try {
            // The cast to String and the single Object argument must match stringSiteType()
            // exactly.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(value);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Last helper shown: suffix 40, cell 41, builder shape.
     */
    private static StringBuilder callSiteBuilder40(Object first, Object second) {
        CallSiteCell linked = CallSiteCell.cells.get(41);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(41,
                        CallSiteCell.site(bootstrap(), MethodHandles.lookup(), "", builderSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(41, null, error);
            }
        }
        try {
            // Any failure from the target, including a mismatched exact type, goes through pass
            // like in the other helpers.
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(first, second);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }
}
