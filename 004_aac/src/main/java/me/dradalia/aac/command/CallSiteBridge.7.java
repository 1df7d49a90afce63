/*
 * Routes string building, value description and a two-argument boolean test through method-handle
 * call sites that are linked on first use. Every bridge method is tied to one fixed index, 72
 * through 86, in the shared CallSiteCell.cells table. The first call builds a CallSite from the
 * bootstrap handle, this class's lookup and a method type, and stores it through keep. It then
 * invokes the site's current target with invokeExact, and a Throwable from that step is passed to
 * CallSiteCell.pass and the result thrown. The class is declared a Bukkit CommandExecutor and
 * Listener; the members here are private static helpers.
 */
package me.dradalia.aac.command;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import org.bukkit.command.CommandExecutor;
import org.bukkit.event.Listener;

public class CallSiteBridge implements CommandExecutor, Listener {

	// Each site links once through the shared bootstrap handle; the call site or the linkage error is cached by index.
	private static StringBuilder appendObjects(Object a, Object b) {
		// Index 72 is used only by this method; a stored cell, whether it holds a site or an
		// error, means no new linking is attempted.
		CallSiteCell bridged = CallSiteCell.cells.get(72);
		if (bridged == null) {
			try {
				// The lookup created here belongs to CallSiteBridge, giving the bootstrap this
				// class's access; appendType() supplies the type the site is linked with.
				bridged = CallSiteCell.keep(72, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),  "", appendType(), ""), null);
			} catch (LinkageError error) {
				// The caught error is kept rather than rethrown, so execution reaches the invoke
				// step with a cell that has no call site.
				bridged = CallSiteCell.keep(72, null, error);
			} 
		}
		try {
			// The static shape here, (Object, Object) returning StringBuilder via the cast, must
			// match the linked type exactly; without the cast the return type would be Object and
			// invokeExact would throw WrongMethodTypeException.
			return (StringBuilder) ((CallSite) bridged.get()).getTarget().invokeExact(a, b);
		} catch (Throwable throwable) {
			// Both target exceptions and failures of the cast or lookup go through pass, and
			// whatever it returns is thrown, so no checked exception escapes the method.
			throw CallSiteCell.pass(throwable);
		}
	}

	/**
	 * Index 73; the char parameter means this site links with appendCharType rather than the
	 * two-Object appendType.
	 */
	private static StringBuilder appendChar(Object a, char ch) {
		CallSiteCell bridged = CallSiteCell.cells.get(73);
		if (bridged == null) {
			try {
				bridged = CallSiteCell.keep(73, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),  "", appendCharType(), ""), null);
			} catch (LinkageError error) {
				bridged = CallSiteCell.keep(73, null, error);
			} 
		}
		try {
			// Passing ch as a primitive char matches (Object, char)StringBuilder; a boxed
			// Character would not satisfy invokeExact.
			return (StringBuilder) ((CallSite) bridged.get()).getTarget().invokeExact(a, ch);
		} catch (Throwable throwable) {
			throw CallSiteCell.pass(throwable);
		}
	}

	/**
	 * appendChar is the only bridge passing a primitive argument, so only it uses this (Object,
	 * char) returning StringBuilder type.
	 */
	private static MethodType appendCharType() {
		Class<?>[] parameters = new Class<?>[] { Object.class, char.class };
		return MethodType.methodType(StringBuilder.class, parameters);
	}

	/**
	 * Index 74 links a one-argument site with describeType; the target takes an Object and must
	 * return a String.
	 */
	private static String describe(Object value) {
		CallSiteCell bridged = CallSiteCell.cells.get(74);
		if (bridged == null) {
			try {
				bridged = CallSiteCell.keep(74, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),  "", describeType(), ""), null);
			} catch (LinkageError error) {
				bridged = CallSiteCell.keep(74, null, error);
			} 
		}
		try {
			// Because the target is fetched on each call, retargeting the cached CallSite changes
			// what the next call runs.
			return (String) ((CallSite) bridged.get()).getTarget().invokeExact(value);
		} catch (Throwable throwable) {
			throw CallSiteCell.pass(throwable);
		}
	}

	/**
	 * Shares appendType with appendObjects but uses index 75, so its linking and any stored error
	 * are separate from every other slot.
	 */
	private static StringBuilder appendPair(Object a, Object b) {
		CallSiteCell bridged = CallSiteCell.cells.get(75);
		if (bridged == null) {
			try {
				bridged = CallSiteCell.keep(75, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),  "", appendType(), ""), null);
			} catch (LinkageError error) {
				bridged = CallSiteCell.keep(75, null, error);
			} 
		}
		try {
			return (StringBuilder) ((CallSite) bridged.get()).getTarget().invokeExact(a, b);
		} catch (Throwable throwable) {
			throw CallSiteCell.pass(throwable);
		}
	}

	/**
	 * Index 76; the arguments pass through untouched, and the StringBuilder comes entirely from
	 * the target.
	 */
	private static StringBuilder appendPairTwo(Object a, Object b) {
		CallSiteCell bridged = CallSiteCell.cells.get(76);
		if (bridged == null) {
			try {
				bridged = CallSiteCell.keep(76, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),  "", appendType(), ""), null);
			} catch (LinkageError error) {
				bridged = CallSiteCell.keep(76, null, error);
			} 
		}
		try {
			return (StringBuilder) ((CallSite) bridged.get()).getTarget().invokeExact(a, b);
		} catch (Throwable throwable) {
			throw CallSiteCell.pass(throwable);
		}
	}

	/**
	 * Index 77, a describeType site that forwards one Object and expects exactly a String.
	 */
	private static String describeTwo(Object value) {
		CallSiteCell bridged = CallSiteCell.cells.get(77);
		if (bridged == null) {
			try {
				bridged = CallSiteCell.keep(77, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),  "", describeType(), ""), null);
			} catch (LinkageError error) {
				bridged = CallSiteCell.keep(77, null, error);
			} 
		}
		try {
			return (String) ((CallSite) bridged.get()).getTarget().invokeExact(value);
		} catch (Throwable throwable) {
			throw CallSiteCell.pass(throwable);
		}
	}

	/**
	 * Index 78; after a cell is stored, even an error-only cell, this slot is not linked again.
	 */
	private static String describeThree(Object value) {
		CallSiteCell bridged = CallSiteCell.cells.get(78);
		if (bridged == null) {
			try {
				bridged = CallSiteCell.keep(78, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),  "", describeType(), ""), null);
			} catch (LinkageError error) {
				bridged = CallSiteCell.keep(78, null, error);
			} 
		}
		try {
			return (String) ((CallSite) bridged.get()).getTarget().invokeExact(value);
		} catch (Throwable throwable) {
			throw CallSiteCell.pass(throwable);
		}
	}

	/**
	 * Index 79, another appendType site with two Object arguments.
	 */
	private static StringBuilder appendPairThree(Object a, Object b) {
		CallSiteCell bridged = CallSiteCell.cells.get(79);
		if (bridged == null) {
			try {
				bridged = CallSiteCell.keep(79, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),  "", appendType(), ""), null);
			} catch (LinkageError error) {
				bridged = CallSiteCell.keep(79, null, error);
			} 
		}
		try {
			return (StringBuilder) ((CallSite) bridged.get()).getTarget().invokeExact(a, b);
		} catch (Throwable throwable) {
			throw CallSiteCell.pass(throwable);
		}
	}

	/**
	 * Index 80; the StringBuilder return must remain to match appendType exactly.
	 */
	private static StringBuilder appendPairFour(Object a, Object b) {
		CallSiteCell bridged = CallSiteCell.cells.get(80);
		if (bridged == null) {
			try {
				bridged = CallSiteCell.keep(80, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),  "", appendType(), ""), null);
			} catch (LinkageError error) {
				bridged = CallSiteCell.keep(80, null, error);
			} 
		}
		try {
			return (StringBuilder) ((CallSite) bridged.get()).getTarget().invokeExact(a, b);
		} catch (Throwable throwable) {
			throw CallSiteCell.pass(throwable);
		}
	}

	/**
	 * Index 81, cached independently like the other append sites.
	 */
	private static StringBuilder appendPairFive(Object a, Object b) {
		CallSiteCell bridged = CallSiteCell.cells.get(81);
		if (bridged == null) {
			try {
				bridged = CallSiteCell.keep(81, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),  "", appendType(), ""), null);
			} catch (LinkageError error) {
				bridged = CallSiteCell.keep(81, null, error);
			} 
		}
		try {
			return (StringBuilder) ((CallSite) bridged.get()).getTarget().invokeExact(a, b);
		} catch (Throwable throwable) {
			throw CallSiteCell.pass(throwable);
		}
	}

	/**
	 * Index 82, a one-argument describeType site.
	 */
	private static String describeFour(Object value) {
		CallSiteCell bridged = CallSiteCell.cells.get(82);
		if (bridged == null) {
			try {
				bridged = CallSiteCell.keep(82, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),  "", describeType(), ""), null);
			} catch (LinkageError error) {
				bridged = CallSiteCell.keep(82, null, error);
			} 
		}
		try {
			return (String) ((CallSite) bridged.get()).getTarget().invokeExact(value);
		} catch (Throwable throwable) {
			throw CallSiteCell.pass(throwable);
		}
	}

	/**
	 * Index 83, another two-Object append site.
	 */
	private static StringBuilder appendPairSix(Object a, Object b) {
		CallSiteCell bridged = CallSiteCell.cells.get(83);
		if (bridged == null) {
			try {
				bridged = CallSiteCell.keep(83, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),  "", appendType(), ""), null);
			} catch (LinkageError error) {
				bridged = CallSiteCell.keep(83, null, error);
			} 
		}
		try {
			return (StringBuilder) ((CallSite) bridged.get()).getTarget().invokeExact(a, b);
		} catch (Throwable throwable) {
			throw CallSiteCell.pass(throwable);
		}
	}

	/**
	 * Index 84, the final appendType site in this class.
	 */
	private static StringBuilder appendPairSeven(Object a, Object b) {
		CallSiteCell bridged = CallSiteCell.cells.get(84);
		if (bridged == null) {
			try {
				bridged = CallSiteCell.keep(84, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),  "", appendType(), ""), null);
			} catch (LinkageError error) {
				bridged = CallSiteCell.keep(84, null, error);
			} 
		}
		try {
			return (StringBuilder) ((CallSite) bridged.get()).getTarget().invokeExact(a, b);
		} catch (Throwable throwable) {
			throw CallSiteCell.pass(throwable);
		}
	}

	/**
	 * Index 85 links with sameValueType; the primitive boolean cast requires that type to return
	 * boolean rather than Boolean.
	 */
	private static boolean sameValue(Object a, Object b) {
		CallSiteCell bridged = CallSiteCell.cells.get(85);
		if (bridged == null) {
			try {
				bridged = CallSiteCell.keep(85, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),  "", sameValueType(), ""), null);
			} catch (LinkageError error) {
				bridged = CallSiteCell.keep(85, null, error);
			} 
		}
		try {
			return (boolean) ((CallSite) bridged.get()).getTarget().invokeExact(a, b);
		} catch (Throwable throwable) {
			throw CallSiteCell.pass(throwable);
		}
	}

	/**
	 * Index 86, the highest slot used here, linked with describeType.
	 */
	private static String describeFive(Object value) {
		CallSiteCell bridged = CallSiteCell.cells.get(86);
		if (bridged == null) {
			try {
				bridged = CallSiteCell.keep(86, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(),  "", describeType(), ""), null);
			} catch (LinkageError error) {
				bridged = CallSiteCell.keep(86, null, error);
			} 
		}
		try {
			// The String goes back to the caller exactly as the target produced it, with no check
			// or conversion on the way.
			return (String) ((CallSite) bridged.get()).getTarget().invokeExact(value);
		} catch (Throwable throwable) {
			throw CallSiteCell.pass(throwable);
		}
	}
}
