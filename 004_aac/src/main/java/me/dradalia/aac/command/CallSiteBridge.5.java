/*
 * Backs fifteen private static helpers with call sites that are linked on first use. Each helper
 * owns one slot from 42 to 56 in CallSiteCell.cells; no two helpers share a slot. On an empty slot
 * it calls CallSiteCell.site with aac$handleMethod(), MethodHandles.lookup() of this class and a
 * type built to match its signature, then passes either the new site or the caught LinkageError to
 * CallSiteCell.keep. The cell's value is then cast to CallSite and its target is called with
 * invokeExact, and throwables are routed through CallSiteCell.pass before being thrown.
 */
package me.dradalia.aac.command;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import org.bukkit.command.CommandExecutor;
import org.bukkit.event.Listener;

/**
 * Although the class is declared as a command executor and listener, the helpers here are all
 * static and private and touch no instance state.
 */
public class CallSiteBridge implements CommandExecutor, Listener {

    // Each helper links its call site on first use, keeps the result (or the
    // linkage failure) in a numbered cell, and then invokes the linked target.

    private static void runSecond(Object p0, Object p1) {
        // The cell for slot 53 is fetched before any linking, so a filled slot skips straight to
        // the call.
        CallSiteCell linked = CallSiteCell.cells.get(53);
        if (linked == null) {
            try {
                // A void type over two arguments is required because the call below passes two
                // Object values and discards the result; the two string arguments to site are both
                // empty.
                linked = CallSiteCell.keep(53, CallSiteCell.site(aac$handleMethod(), MethodHandles.lookup(), "", aac$typeVoidOfPair(), ""), null);
            } catch (LinkageError failure) {
                // Just LinkageError is handled: keep is given a null site and the failure for slot
                // 53, and other throwables from site propagate out of the method.
                linked = CallSiteCell.keep(53, null, failure);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // The catch must cover Throwable since invokeExact declares it, and throwing the value
            // pass returns makes clear to the compiler that this branch cannot fall through.
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String toLabel(Object p0) {
        // Slot 49 is linked with a type that takes one argument and returns String.
        CallSiteCell linked = CallSiteCell.cells.get(49);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(49, CallSiteCell.site(aac$handleMethod(), MethodHandles.lookup(), "", aac$typeStringOfOne(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCell.keep(49, null, failure);
            }
        }
        try {
            // With invokeExact the cast decides the return part of the call type: the type here is
            // (Object)String, and a target typed (Object)Object would fail with
            // WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String toText(Object p0) {
        // Slot 44 has the same one-argument String type as slot 49 but gets its own cell.
        CallSiteCell linked = CallSiteCell.cells.get(44);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(44, CallSiteCell.site(aac$handleMethod(), MethodHandles.lookup(), "", aac$typeStringOfOne(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCell.keep(44, null, failure);
            }
        }
        try {
            // The (String) cast is needed for the same exact-type reason as in toLabel.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static String toCaption(Object p0) {
        // Slot 54 holds the third String-returning site, kept apart from slots 44 and 49.
        CallSiteCell linked = CallSiteCell.cells.get(54);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(54, CallSiteCell.site(aac$handleMethod(), MethodHandles.lookup(), "", aac$typeStringOfOne(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCell.keep(54, null, failure);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static void runPair(Object p0, Object p1) {
        // Slot 48 shares its void type with slot 53 in runSecond; the two helpers stay separate
        // only because their numbers differ.
        CallSiteCell linked = CallSiteCell.cells.get(48);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(48, CallSiteCell.site(aac$handleMethod(), MethodHandles.lookup(), "", aac$typeVoidOfPair(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCell.keep(48, null, failure);
            }
        }
        try {
            ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static StringBuilder appendOne(Object p0, Object p1) {
        // Slot 42 is the first of nine StringBuilder helpers whose only difference is the slot:
        // 42, 45, 46, 47, 50, 51, 52, 55, 56.
        CallSiteCell linked = CallSiteCell.cells.get(42);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(42, CallSiteCell.site(aac$handleMethod(), MethodHandles.lookup(), "", aac$typeBuilderOfPair(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCell.keep(42, null, failure);
            }
        }
        try {
            // The arguments are typed Object and the result is cast to StringBuilder, which fixes
            // the exact call type at (Object,Object)StringBuilder.
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static StringBuilder appendTwo(Object p0, Object p1) {
        // Slot 45 links and calls just as appendOne does.
        CallSiteCell linked = CallSiteCell.cells.get(45);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(45, CallSiteCell.site(aac$handleMethod(), MethodHandles.lookup(), "", aac$typeBuilderOfPair(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCell.keep(45, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static StringBuilder appendThree(Object p0, Object p1) {
        CallSiteCell linked = CallSiteCell.cells.get(46);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(46, CallSiteCell.site(aac$handleMethod(), MethodHandles.lookup(), "", aac$typeBuilderOfPair(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCell.keep(46, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static StringBuilder appendFour(Object p0, Object p1) {
        // Slot 47; reusing a number held by another helper would make both helpers fetch and fill
        // one cell.
        CallSiteCell linked = CallSiteCell.cells.get(47);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(47, CallSiteCell.site(aac$handleMethod(), MethodHandles.lookup(), "", aac$typeBuilderOfPair(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCell.keep(47, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static StringBuilder appendFive(Object p0, Object p1) {
        CallSiteCell linked = CallSiteCell.cells.get(50);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(50, CallSiteCell.site(aac$handleMethod(), MethodHandles.lookup(), "", aac$typeBuilderOfPair(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCell.keep(50, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static StringBuilder appendSix(Object p0, Object p1) {
        CallSiteCell linked = CallSiteCell.cells.get(51);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(51, CallSiteCell.site(aac$handleMethod(), MethodHandles.lookup(), "", aac$typeBuilderOfPair(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCell.keep(51, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static StringBuilder appendSeven(Object p0, Object p1) {
        CallSiteCell linked = CallSiteCell.cells.get(52);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(52, CallSiteCell.site(aac$handleMethod(), MethodHandles.lookup(), "", aac$typeBuilderOfPair(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCell.keep(52, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static StringBuilder appendEight(Object p0, Object p1) {
        // Slot 55 comes after 53 and 54, which runSecond and toCaption already own.
        CallSiteCell linked = CallSiteCell.cells.get(55);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(55, CallSiteCell.site(aac$handleMethod(), MethodHandles.lookup(), "", aac$typeBuilderOfPair(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCell.keep(55, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static StringBuilder appendNine(Object p0, Object p1) {
        // Slot 56 is the top of the range; each value from 42 to 56 is used by exactly one helper
        // here.
        CallSiteCell linked = CallSiteCell.cells.get(56);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(56, CallSiteCell.site(aac$handleMethod(), MethodHandles.lookup(), "", aac$typeBuilderOfPair(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCell.keep(56, null, failure);
            }
        }
        try {
            return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw CallSiteCell.pass(thrown);
        }
    }

    private static boolean testPair(Object p0, Object p1) {
        // Slot 43 is linked with a two-argument type that returns boolean.
        CallSiteCell linked = CallSiteCell.cells.get(43);
        if (linked == null) {
            try {
                linked = CallSiteCell.keep(43, CallSiteCell.site(aac$handleMethod(), MethodHandles.lookup(), "", aac$typeBooleanOfPair(), ""), null);
            } catch (LinkageError failure) {
                linked = CallSiteCell.keep(43, null, failure);
            }
        }
        try {
            // Casting to the primitive boolean makes the exact call type end in boolean, so a
            // target whose return type is Boolean would not match.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // Failures from the boolean target are passed on through pass as in the other helpers,
            // so no fallback value is produced.
            throw CallSiteCell.pass(thrown);
        }
    }
}
