/*
 * Appends to and reads StringBuilder values through call sites linked on first use, each under a
 * fixed number from 102 to 116 in the shared CallSiteCell.cells table. On a miss, a helper builds
 * its site with CallSiteCell.site from bridgeHandle(), a lookup taken in this class and one of
 * four site-type helpers. It records the outcome, a site or a LinkageError, with
 * CallSiteCell.keep. It then invokes the current target of the cell's CallSite with invokeExact,
 * so the call's static types must equal the site type. Failures from the target go through
 * CallSiteCell.pass.
 */
package me.dradalia.aac.command;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import org.bukkit.command.CommandExecutor;
import org.bukkit.event.Listener;

/**
 * The shown members are all private static helpers; they hold no fields of their own and rely on
 * CallSiteCell.cells for caching.
 */
public class CallSiteBridge implements CommandExecutor, Listener {

    // Each site links once through its numbered cell, caches the result or the link failure,
    // and then invokes the linked target, passing on anything it throws.

    private static String invokeString102(Object receiver) {
        // Looking up slot 102 before linking means site and keep run only while the slot is still
        // empty.
        CallSiteCell linked = CallSiteCell.cells.get(102);
        // Null means no cell has been kept for 102. Concurrent first calls may each link; each
        // goes on with whatever keep hands back.
        if (linked == null) {
            try {
                // The lookup is created here, so it has this class's access rights. The site that
                // keep returns, rather than the one just built, is the one used.
                linked = CallSiteCell.keep(102,
                        CallSiteCell.site(bridgeHandle(), MethodHandles.lookup(), "", stringSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                // A LinkageError is stored with a null site instead of escaping. Exceptions of
                // other types from site are not caught and skip keep entirely.
                linked = CallSiteCell.keep(102, null, error);
            }
        }
        try {
            // The invocation type here is (Object)String, and stringSiteType() must describe
            // exactly that, or invokeExact throws WrongMethodTypeException. That exception falls
            // into the catch below.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            // Since no checked exceptions are declared, the type pass returns must be unchecked
            // for this statement to compile.
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 103 pairs with builderSiteType(): the target must accept (Object, Object) and return
     * StringBuilder.
     */
    private static StringBuilder invokeBuilder103(Object receiver, Object argument) {
        CallSiteCell linked = CallSiteCell.cells.get(103);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(103,
                        CallSiteCell.site(bridgeHandle(), MethodHandles.lookup(), "", builderSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(103, null, error);
            }
        }
        try {
            // The cast to StringBuilder sets the return type invokeExact checks, so it must match
            // the site type exactly.
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 104 links separately from 103 even though both use the same site type, because cells
     * are keyed by number.
     */
    private static StringBuilder invokeBuilder104(Object receiver, Object argument) {
        CallSiteCell linked = CallSiteCell.cells.get(104);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(104,
                        CallSiteCell.site(bridgeHandle(), MethodHandles.lookup(), "", builderSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(104, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 105 follows the two-argument StringBuilder shape.
     */
    private static StringBuilder invokeBuilder105(Object receiver, Object argument) {
        CallSiteCell linked = CallSiteCell.cells.get(105);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(105,
                        CallSiteCell.site(bridgeHandle(), MethodHandles.lookup(), "", builderSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(105, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 106 pairs with builderCharSiteType(), so the target takes a primitive char second
     * argument and returns StringBuilder.
     */
    private static StringBuilder invokeBuilderChar106(Object receiver, char argument) {
        CallSiteCell linked = CallSiteCell.cells.get(106);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(106,
                        CallSiteCell.site(bridgeHandle(), MethodHandles.lookup(), "", builderCharSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(106, null, error);
            }
        }
        try {
            // Passing the char without boxing keeps the call type (Object, char)StringBuilder, as
            // invokeExact requires.
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 107 shares the one-argument String shape with 102, 110 and 111.
     */
    private static String invokeString107(Object receiver) {
        CallSiteCell linked = CallSiteCell.cells.get(107);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(107,
                        CallSiteCell.site(bridgeHandle(), MethodHandles.lookup(), "", stringSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(107, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 108 follows the two-argument StringBuilder shape.
     */
    private static StringBuilder invokeBuilder108(Object receiver, Object argument) {
        CallSiteCell linked = CallSiteCell.cells.get(108);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(108,
                        CallSiteCell.site(bridgeHandle(), MethodHandles.lookup(), "", builderSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(108, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 109 follows the two-argument StringBuilder shape.
     */
    private static StringBuilder invokeBuilder109(Object receiver, Object argument) {
        CallSiteCell linked = CallSiteCell.cells.get(109);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(109,
                        CallSiteCell.site(bridgeHandle(), MethodHandles.lookup(), "", builderSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(109, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 110 follows the one-argument String shape.
     */
    private static String invokeString110(Object receiver) {
        CallSiteCell linked = CallSiteCell.cells.get(110);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(110,
                        CallSiteCell.site(bridgeHandle(), MethodHandles.lookup(), "", stringSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(110, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 111 follows the one-argument String shape, cached under its own number.
     */
    private static String invokeString111(Object receiver) {
        CallSiteCell linked = CallSiteCell.cells.get(111);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(111,
                        CallSiteCell.site(bridgeHandle(), MethodHandles.lookup(), "", stringSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(111, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(receiver);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 112 follows the two-argument StringBuilder shape.
     */
    private static StringBuilder invokeBuilder112(Object receiver, Object argument) {
        CallSiteCell linked = CallSiteCell.cells.get(112);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(112,
                        CallSiteCell.site(bridgeHandle(), MethodHandles.lookup(), "", builderSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(112, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 113 follows the two-argument StringBuilder shape.
     */
    private static StringBuilder invokeBuilder113(Object receiver, Object argument) {
        CallSiteCell linked = CallSiteCell.cells.get(113);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(113,
                        CallSiteCell.site(bridgeHandle(), MethodHandles.lookup(), "", builderSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(113, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 114 alone pairs with booleanSiteType(); its target returns a primitive boolean from two
     * Object arguments.
     */
    private static boolean invokeBoolean114(Object receiver, Object argument) {
        CallSiteCell linked = CallSiteCell.cells.get(114);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(114,
                        CallSiteCell.site(bridgeHandle(), MethodHandles.lookup(), "", booleanSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(114, null, error);
            }
        }
        try {
            // Keeping the cast as primitive boolean matters: a Boolean cast would change the
            // return type and invokeExact would reject the call.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 115 follows the two-argument StringBuilder shape.
     */
    private static StringBuilder invokeBuilder115(Object receiver, Object argument) {
        CallSiteCell linked = CallSiteCell.cells.get(115);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(115,
                        CallSiteCell.site(bridgeHandle(), MethodHandles.lookup(), "", builderSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(115, null, error);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    /**
     * Slot 116 uses the same char shape as slot 106, under its own cell.
     */
    private static StringBuilder invokeBuilderChar116(Object receiver, char argument) {
        CallSiteCell linked = CallSiteCell.cells.get(116);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(116,
                        CallSiteCell.site(bridgeHandle(), MethodHandles.lookup(), "", builderCharSiteType(),
                        ""),
                        null);
            } catch (LinkageError error) {
                linked = CallSiteCell.keep(116, null, error);
            }
        }
        try {
            // The unboxed char and the StringBuilder cast together must equal
            // builderCharSiteType() for this call to go through.
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(receiver, argument);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }
}
