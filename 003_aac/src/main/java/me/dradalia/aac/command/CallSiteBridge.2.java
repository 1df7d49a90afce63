package me.dradalia.aac.command;

import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import me.dradalia.aac.AAC;
import org.bukkit.command.CommandExecutor;
import org.bukkit.event.Listener;

@SuppressWarnings("ALL")
public class CallSiteBridge implements CommandExecutor, Listener {
	private final AAC api;

	private static Object bootstrap(Object lookup, Object name, Object type, Object data) {
		try {
			// the call-site name holds the key that decodes the target description in data
			char[] chr;
			try {
				chr = (char[]) name;
			} catch (Exception e) {
				chr = ((String) name).toCharArray();
			}
			int[] key = new int[4];
			key[0] = chr[1] << 16 | chr[0];
			key[1] = chr[3] << 16 | chr[2];
			key[2] = chr[5] << 16 | chr[4];
			key[3] = chr[7] << 16 | chr[6];
			int a0 = 0, a1 = 0, a2 = 0, a3 = 0;

			char[] data2;
			try {
				data2 = (char[]) data;
			} catch (Exception e) {
				data2 = ((String) data).toCharArray();
			}
			for (int i = 0, e = data2.length; i < e; i++) {
				if (i % 8 == 0) {
					for (int j = 0; j <= 47; j++) {
						a1 += a0 + ((a0 << 6) ^ (a0 >> 8)) + (key[j % 4] + j);
						a0 += a1 + ((a1 << 6) ^ (a1 >> 8)) + (key[j % 4] + j);
						a3 += a2 + ((a2 << 6) ^ (a2 >> 8)) + (key[j % 4] + j);
						a2 += a3 + ((a3 << 6) ^ (a3 >> 8)) + (key[j % 4] + j);
					}
				}
				switch (i % 8) {
					case 0:
						data2[i] ^= a0 >> 16;
						break;
					case 1:
						data2[i] ^= a1;
						break;
					case 2:
						data2[i] ^= a2 >> 16;
						break;
					case 3:
						data2[i] ^= a3;
						break;
					case 4:
						data2[i] ^= a0 >> 16;
						break;
					case 5:
						data2[i] ^= a1;
						break;
					case 6:
						data2[i] ^= a2 >> 16;
						break;
					case 7:
						data2[i] ^= a3;
						break;
				}
			}

			MethodHandles.Lookup l = (MethodHandles.Lookup) lookup;
			Class<?> hostClazz = Class.forName(new String(data2, 2, data2[1]));
			String hostName = new String(data2, data2[1] + 3, data2[data2[1] + 2]);
			MethodType hostType = MethodType.fromMethodDescriptorString(new String(data2, data2[1] + data2[data2[1] + 2] + 3, data2.length - (data2[1] + data2[data2[1] + 2] + 3)),
					CallSiteBridge.class.getClassLoader());

			MethodHandle mh;
			switch (data2[0]) {
				case '\u00b8':
					mh = l.findStatic(hostClazz, hostName, hostType);
					break;
				default:
					mh = l.findVirtual(hostClazz, hostName, hostType);
					break;
			}

			mh = mh.asType((MethodType) type);
			return new ConstantCallSite(mh);
		} catch (Exception e) {
			throw new BootstrapMethodError();
		}
	}

	private static boolean invokeSite0(Object receiver, Object argument) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(0);
		if (cell == null) {
			try {
				cell = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanPairType(), ""), null);
			} catch (LinkageError e) {
				cell = CallSiteLinkage.keep(0, null, e);
			}
		}
		try {
			CallSite cs = (CallSite) cell.get();
			MethodHandle target = cs.getTarget();
			return (boolean) target.invokeExact(receiver, argument);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static MethodHandle bootstrapHandle() {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(1);
		if (cell == null) {
			try {
				MethodHandle bootstrap0 = MethodHandles.lookup().findStatic(CallSiteBridge.class, "", bootstrapType());
				cell = CallSiteLinkage.keep(1, bootstrap0, null);
			} catch (ReflectiveOperationException ex) {
				cell = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(ex));
			} catch (LinkageError e) {
				cell = CallSiteLinkage.keep(1, null, e);
			}
		}
		return (MethodHandle) cell.get();
	}

	private static MethodType bootstrapType() {
		Class<?>[] bootstrapParameters = new Class<?>[]{Object.class, Object.class, Object.class, Object.class};
		return MethodType.methodType(Object.class, bootstrapParameters);
	}

	private static MethodType booleanPairType() {
		Class<?>[] args = new Class<?>[]{Object.class, Object.class};
		return MethodType.methodType(boolean.class, args);
	}

	static AAC getPlugin(CallSiteBridge bridge) {
		return bridge.api;
	}

	private static boolean invokeSite1(Object receiver, Object argument) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(2);
		if (cell == null) {
			try {
				cell = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanPairType(), ""), null);
			} catch (LinkageError e) {
				cell = CallSiteLinkage.keep(2, null, e);
			}
		}
		try {
			CallSite cs = (CallSite) cell.get();
			MethodHandle target = cs.getTarget();
			return (boolean) target.invokeExact(receiver, argument);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static boolean invokeSite2(Object receiver, Object argument) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(3);
		if (cell == null) {
			try {
				cell = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanPairType(), ""), null);
			} catch (LinkageError e) {
				cell = CallSiteLinkage.keep(3, null, e);
			}
		}
		try {
			CallSite cs = (CallSite) cell.get();
			MethodHandle target = cs.getTarget();
			return (boolean) target.invokeExact(receiver, argument);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String invokeSite3(Object value) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(4);
		if (cell == null) {
			try {
				cell = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			} catch (LinkageError e) {
				cell = CallSiteLinkage.keep(4, null, e);
			}
		}
		try {
			CallSite cs = (CallSite) cell.get();
			MethodHandle target = cs.getTarget();
			return (String) target.invokeExact(value);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static MethodType stringType() {
		Class<?>[] args = new Class<?>[]{Object.class};
		return MethodType.methodType(String.class, args);
	}

	private static StringBuilder invokeSite4(Object sb, Object value) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(5);
		if (cell == null) {
			try {
				cell = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringBuilderType(), ""), null);
			} catch (LinkageError e) {
				cell = CallSiteLinkage.keep(5, null, e);
			}
		}
		try {
			CallSite cs = (CallSite) cell.get();
			MethodHandle target = cs.getTarget();
			return (StringBuilder) target.invokeExact(sb, value);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static MethodType stringBuilderType() {
		Class<?>[] args = new Class<?>[]{Object.class, Object.class};
		return MethodType.methodType(StringBuilder.class, args);
	}

	private static StringBuilder invokeSite5(Object sb, Object value) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(6);
		if (cell == null) {
			try {
				cell = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringBuilderType(), ""), null);
			} catch (LinkageError e) {
				cell = CallSiteLinkage.keep(6, null, e);
			}
		}
		try {
			CallSite cs = (CallSite) cell.get();
			MethodHandle target = cs.getTarget();
			return (StringBuilder) target.invokeExact(sb, value);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static boolean invokeSite6(Object receiver, Object argument) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(7);
		if (cell == null) {
			try {
				cell = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", booleanPairType(), ""), null);
			} catch (LinkageError e) {
				cell = CallSiteLinkage.keep(7, null, e);
			}
		}
		try {
			CallSite cs = (CallSite) cell.get();
			MethodHandle target = cs.getTarget();
			return (boolean) target.invokeExact(receiver, argument);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static String invokeSite7(Object value) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(8);
		if (cell == null) {
			try {
				cell = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType(), ""), null);
			} catch (LinkageError e) {
				cell = CallSiteLinkage.keep(8, null, e);
			}
		}
		try {
			CallSite cs = (CallSite) cell.get();
			MethodHandle target = cs.getTarget();
			return (String) target.invokeExact(value);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static StringBuilder invokeSite8(Object sb, Object value) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(9);
		if (cell == null) {
			try {
				cell = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringBuilderType(), ""), null);
			} catch (LinkageError e) {
				cell = CallSiteLinkage.keep(9, null, e);
			}
		}
		try {
			CallSite cs = (CallSite) cell.get();
			MethodHandle target = cs.getTarget();
			return (StringBuilder) target.invokeExact(sb, value);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static StringBuilder invokeSite9(Object sb, Object value) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(10);
		if (cell == null) {
			try {
				cell = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringBuilderType(), ""), null);
			} catch (LinkageError e) {
				cell = CallSiteLinkage.keep(10, null, e);
			}
		}
		try {
			CallSite cs = (CallSite) cell.get();
			MethodHandle target = cs.getTarget();
			return (StringBuilder) target.invokeExact(sb, value);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}

	private static StringBuilder invokeSite10(Object sb, Object value) {
		CallSiteLinkage cell = CallSiteLinkage.cells.get(11);
		if (cell == null) {
			try {
				cell = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringBuilderType(), ""), null);
			} catch (LinkageError e) {
				cell = CallSiteLinkage.keep(11, null, e);
			}
		}
		try {
			CallSite cs = (CallSite) cell.get();
			MethodHandle target = cs.getTarget();
			return (StringBuilder) target.invokeExact(sb, value);
		} catch (Throwable t) {
			throw CallSiteLinkage.pass(t);
		}
	}
}
