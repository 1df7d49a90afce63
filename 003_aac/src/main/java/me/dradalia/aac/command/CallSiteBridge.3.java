/*
 * Fifteen private static helpers call their targets through call sites linked on demand and held
 * in the shared CallSiteCell.cells table, using slots 12 to 26 with no slot shared between
 * helpers. A helper reads its slot and, only when it gets null, links a site through
 * CallSiteCell.site with bootstrapHandle() and this class's lookup, then passes it to
 * CallSiteCell.keep. It then casts cell.get() to CallSite and calls the target with invokeExact,
 * sending any throwable through CallSiteCell.pass. There are three call shapes: (Object)String,
 * (Object,Object)StringBuilder and (Object,Object)void, built by stringSiteType, builderSiteType
 * and voidSiteType.
 */
package me.dradalia.aac.command;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import org.bukkit.command.CommandExecutor;
import org.bukkit.event.Listener;

// Each helper links its call site on first use, caches it under a fixed slot number
// and then invokes its target with the given arguments.
public class CallSiteBridge implements CommandExecutor, Listener {

	/**
	 * Uses slot 12 and the (Object)String shape. invokeExact checks the exact symbolic type formed
	 * by the String cast and the Object argument, so the linked target must be (Object)String; any
	 * other type throws WrongMethodTypeException.
	 */
	private static String invokeString1(Object value) {
		// A null slot is the only case in which this helper links a site; a non-null cell is used
		// as it is.
		CallSiteCell cell = CallSiteCell.cells.get(12);
		if (cell == null) {
			try {
				// keep receives the slot number, the new site and a null error, and its return
				// value, not the site itself, becomes the cell used below.
				cell = CallSiteCell.keep(12, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),
						"", stringSiteType(), ""), null);
			} catch (LinkageError linkageError) {
				// A LinkageError from linking is passed to keep in place of the site, so it does
				// not leave this method here; what happens next depends on the cell keep returns.
				cell = CallSiteCell.keep(12, null, linkageError);
			}
		}
		// cell.get() is inside this try, so a failure while fetching the site, like any throwable
		// from the target, goes through CallSiteCell.pass.
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			// The result of pass is thrown in place of the caught throwable; because the helper
			// declares no throws clause, that result has an unchecked type.
			throw CallSiteCell.pass(thrown);
		}
	}

	/**
	 * Uses slot 13 and the (Object,Object)StringBuilder shape, passing builderValue first and
	 * value second and returning the target's result unchanged.
	 */
	private static StringBuilder invokeBuilder1(Object builderValue, Object value) {
		CallSiteCell cell = CallSiteCell.cells.get(13);
		if (cell == null) {
			try {
				cell = CallSiteCell.keep(13, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),
						"", builderSiteType(), ""), null);
			} catch (LinkageError linkageError) {
				cell = CallSiteCell.keep(13, null, linkageError);
			}
		}
		try {
			// The StringBuilder cast is part of the invokeExact type, so the site built from
			// builderSiteType must return exactly StringBuilder; a target typed to return Object
			// would not match.
			return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(builderValue, value);
		} catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	/**
	 * Same steps as invokeBuilder1 but on slot 14, so its site is looked up and kept apart from
	 * slot 13.
	 */
	private static StringBuilder invokeBuilder2(Object builderValue, Object value) {
		CallSiteCell cell = CallSiteCell.cells.get(14);
		if (cell == null) {
			try {
				cell = CallSiteCell.keep(14, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),
						"", builderSiteType(), ""), null);
			} catch (LinkageError linkageError) {
				cell = CallSiteCell.keep(14, null, linkageError);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(builderValue, value);
		} catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	/**
	 * Slot 15, the third builder helper, with the same shape as the two before it.
	 */
	private static StringBuilder invokeBuilder3(Object builderValue, Object value) {
		CallSiteCell cell = CallSiteCell.cells.get(15);
		if (cell == null) {
			try {
				cell = CallSiteCell.keep(15, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),
						"", builderSiteType(), ""), null);
			} catch (LinkageError linkageError) {
				cell = CallSiteCell.keep(15, null, linkageError);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(builderValue, value);
		} catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	/**
	 * Uses slot 16 and the (Object,Object)void shape from voidSiteType; nothing is returned to the
	 * caller.
	 */
	private static void invokeVoid1(Object receiver, Object value) {
		CallSiteCell cell = CallSiteCell.cells.get(16);
		if (cell == null) {
			try {
				cell = CallSiteCell.keep(16, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),
						"", voidSiteType(), ""), null);
			} catch (LinkageError linkageError) {
				cell = CallSiteCell.keep(16, null, linkageError);
			}
		}
		// A bare invokeExact statement has a void return type, so it matches voidSiteType and
		// would not match a target that returns a value.
		try {
			((CallSite) cell.get()).getTarget().invokeExact(receiver, value);
		} catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	/**
	 * Both parameters are Object and the return is void, for example receiver and value in
	 * invokeVoid1; the sites for slots 16 and 24 must have this type.
	 */
	private static MethodType voidSiteType() {
		return MethodType.methodType(void.class, Object.class, Object.class);
	}

	/**
	 * Slot 17, the second (Object)String helper.
	 */
	private static String invokeString2(Object value) {
		CallSiteCell cell = CallSiteCell.cells.get(17);
		if (cell == null) {
			try {
				cell = CallSiteCell.keep(17, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),
						"", stringSiteType(), ""), null);
			} catch (LinkageError linkageError) {
				cell = CallSiteCell.keep(17, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	/**
	 * Slot 18, a builder helper with the same linking and error path.
	 */
	private static StringBuilder invokeBuilder4(Object builderValue, Object value) {
		CallSiteCell cell = CallSiteCell.cells.get(18);
		if (cell == null) {
			try {
				cell = CallSiteCell.keep(18, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),
						"", builderSiteType(), ""), null);
			} catch (LinkageError linkageError) {
				cell = CallSiteCell.keep(18, null, linkageError);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(builderValue, value);
		} catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	/**
	 * Slot 19, a builder helper.
	 */
	private static StringBuilder invokeBuilder5(Object builderValue, Object value) {
		CallSiteCell cell = CallSiteCell.cells.get(19);
		if (cell == null) {
			try {
				cell = CallSiteCell.keep(19, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),
						"", builderSiteType(), ""), null);
			} catch (LinkageError linkageError) {
				cell = CallSiteCell.keep(19, null, linkageError);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(builderValue, value);
		} catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	/**
	 * Slot 20, the third (Object)String helper.
	 */
	private static String invokeString3(Object value) {
		CallSiteCell cell = CallSiteCell.cells.get(20);
		if (cell == null) {
			try {
				cell = CallSiteCell.keep(20, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),
						"", stringSiteType(), ""), null);
			} catch (LinkageError linkageError) {
				cell = CallSiteCell.keep(20, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	/**
	 * Slot 21, a builder helper.
	 */
	private static StringBuilder invokeBuilder6(Object builderValue, Object value) {
		CallSiteCell cell = CallSiteCell.cells.get(21);
		if (cell == null) {
			try {
				cell = CallSiteCell.keep(21, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),
						"", builderSiteType(), ""), null);
			} catch (LinkageError linkageError) {
				cell = CallSiteCell.keep(21, null, linkageError);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(builderValue, value);
		} catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	/**
	 * Slot 22, a builder helper.
	 */
	private static StringBuilder invokeBuilder7(Object builderValue, Object value) {
		CallSiteCell cell = CallSiteCell.cells.get(22);
		if (cell == null) {
			try {
				cell = CallSiteCell.keep(22, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),
						"", builderSiteType(), ""), null);
			} catch (LinkageError linkageError) {
				cell = CallSiteCell.keep(22, null, linkageError);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(builderValue, value);
		} catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	/**
	 * Slot 23, a builder helper.
	 */
	private static StringBuilder invokeBuilder8(Object builderValue, Object value) {
		CallSiteCell cell = CallSiteCell.cells.get(23);
		if (cell == null) {
			try {
				cell = CallSiteCell.keep(23, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),
						"", builderSiteType(), ""), null);
			} catch (LinkageError linkageError) {
				cell = CallSiteCell.keep(23, null, linkageError);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(builderValue, value);
		} catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	/**
	 * Uses slot 24 with the same void shape as invokeVoid1, but with its own site.
	 */
	private static void invokeVoid2(Object receiver, Object value) {
		CallSiteCell cell = CallSiteCell.cells.get(24);
		if (cell == null) {
			try {
				cell = CallSiteCell.keep(24, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),
						"", voidSiteType(), ""), null);
			} catch (LinkageError linkageError) {
				cell = CallSiteCell.keep(24, null, linkageError);
			}
		}
		try {
			((CallSite) cell.get()).getTarget().invokeExact(receiver, value);
		} catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	/**
	 * Slot 25, the last (Object)String helper.
	 */
	private static String invokeString4(Object value) {
		CallSiteCell cell = CallSiteCell.cells.get(25);
		if (cell == null) {
			try {
				cell = CallSiteCell.keep(25, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),
						"", stringSiteType(), ""), null);
			} catch (LinkageError linkageError) {
				cell = CallSiteCell.keep(25, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) cell.get()).getTarget().invokeExact(value);
		} catch (Throwable thrown) {
			throw CallSiteCell.pass(thrown);
		}
	}

	/**
	 * Slot 26, the highest slot used here, for the last builder helper.
	 */
	private static StringBuilder invokeBuilder9(Object builderValue, Object value) {
		CallSiteCell cell = CallSiteCell.cells.get(26);
		if (cell == null) {
			try {
				cell = CallSiteCell.keep(26, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),
						"", builderSiteType(), ""), null);
			} catch (LinkageError linkageError) {
				cell = CallSiteCell.keep(26, null, linkageError);
			}
		}
		try {
			return (StringBuilder) ((CallSite) cell.get()).getTarget().invokeExact(builderValue, value);
		} catch (Throwable thrown) {
			// Like every helper here, it rethrows through pass, so nothing the target throws is
			// swallowed.
			throw CallSiteCell.pass(thrown);
		}
	}
}
