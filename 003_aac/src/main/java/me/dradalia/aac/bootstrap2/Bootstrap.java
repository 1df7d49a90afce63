/*
 * Runs a verification step for the plugin and then continues loading it, with its string building,
 * reflective calls, logging and loader hand-off all routed through lazily linked call sites.
 * execute builds a value from its four string arguments through a chain of link calls, takes a
 * stored value through link0 from parts and index 2, and lets a Boolean obtained through a Method
 * decide the path: on failure it logs, disables the plugin and clears two AAC fields; on success
 * it may call link25 for command setup and returns what link26 yields for the LoaderContext. Each
 * linkN helper links its call site once, using the static bootstrap that linkHandle finds, and
 * caches the site or its linking error in one of the 28 LinkCell slots before calling the target
 * with invokeExact. resolveHandle, whose parameters match the type linkHandle looks up, decodes a
 * packed owner, member name and descriptor with an eight-char key and returns a ConstantCallSite.
 */
package me.dradalia.aac.bootstrap2;

import java.io.UnsupportedEncodingException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReferenceArray;

import me.dradalia.aac.AAC;
import me.dradalia.aac.bootstrap.CommandRegistrar;
import me.dradalia.aac.check.AbstractCheck;

import org.bukkit.Bukkit;

/**
 * All members are static, and the only shared state is LinkCell.cells, which every linkN method
 * and linkHandle read and fill.
 */
public class Bootstrap {
   // Compares a value computed from the given parts with the stored one; on mismatch the plugin is disabled.
   public static Object execute(ArrayList<String> parts, String first, String second, String third, String fourth, AAC aac, Object context) {
      // Any Throwable from the steps below is rethrown unchanged through rethrow, so checked
      // exceptions from link targets leave execute without a throws clause.
      try {
         // Read once before the verification and load steps run, so a change to LoaderContext.mode
         // during them does not affect whether the counter is bumped at the end.
         int mode = LoaderContext.mode;
         // break verified is the only way past this block; falling through the inner try reaches
         // the IllegalStateException and so the failure path.
         verified: {
            try {
               // Java rejects a catch of a checked exception that the try body can never throw;
               // these unreachable throws keep the multi-catch below legal.
               if (false) {
                  throw (IllegalAccessException) null;
               }
               if (false) {
                  throw (NoSuchMethodException) null;
               }
               if (false) {
                  throw (NoSuchAlgorithmException) null;
               }
               if (false) {
                  throw (UnsupportedEncodingException) null;
               }
               // An IndexOutOfBoundsException raised here or in a later step is one of the caught
               // types, so it ends in the failure path rather than escaping.
               String stored = (String) link0(parts, 2);
               // A fresh StringBuilder goes through link7, link6, link5, link4 and link3 with a
               // decoded constant, first, another constant, second and third in that order; link2
               // turns it into a String and link1 combines that with one more constant.
               String combined = link1(StringCipher.decode(""),
                     link2(link3(link4(link5(link6(link7(new StringBuilder(),
                     StringCipher.decode("")), first), StringCipher.decode("")), second),
                     third)));
               // third is fed in a second time here, after combined, so it appears twice in the
               // material that computed is derived from.
               String extended = link8(StringCipher.decode(""),
                     link9(link10(link11(new StringBuilder(), combined), third)));
               String converted = link12(StringCipher.decode(""), extended);
               // fourth enters only at this step, after converted, so it is the last argument
               // string folded into the result.
               String appended = link13(StringCipher.decode(""),
                     link14(link15(link16(new StringBuilder(), converted), fourth)));
               String computed = link17(StringCipher.decode(""), appended);
               // link18 gets the class of computed, a decoded name and a one-element parameter
               // list holding String; a null computed would raise NullPointerException, which is
               // not in the multi-catch and escapes through rethrow.
               Method method = link18(computed.getClass(),
                     StringCipher.decode(""),
                     new Class[]{String.class});
               try {
                  if (false) {
                     throw (InvocationTargetException) null;
                  }
                  // link20 receives the Method, stored and computed; its result must be a Boolean,
                  // because any other type raises ClassCastException, which the multi-catch does
                  // not cover. Only a true result from link19 leaves the block.
                  if (link19((Boolean) link20(method, stored, new Object[]{computed}))) {
                     break verified;
                  }
               } catch (InvocationTargetException e) {
                  // Rethrown from the inner catch, it reaches the enclosing multi-catch, so a
                  // failing target also ends in the failure path.
                  throw e;
               }
               // Reached only when link19 returned false, turning a mismatch into one of the
               // caught types.
               throw new IllegalStateException(StringCipher.decode(""));
            } catch (InvocationTargetException | IllegalAccessException | NoSuchMethodException | IndexOutOfBoundsException | NoSuchAlgorithmException | IllegalStateException | UnsupportedEncodingException e) {
               // Failure path: the exception goes to link21, two messages go to the server logger,
               // and the plugin is disabled before its fields are cleared.
               link21(e);
               link22(Bukkit.getLogger(),
                     StringCipher.decode(""));
               link23(Bukkit.getLogger(),
                     StringCipher.decode(""));
               Bukkit.getServer().getPluginManager().disablePlugin(aac);
               // After this, code that reads aac.checkLoader or aac.logger sees null.
               aac.checkLoader = null;
               aac.logger = null;
               // execute returns link24's result here and never reaches the command or load steps
               // below.
               return link24((LoaderContext) context,
                     StringCipher.decode(""),
                     StringCipher.decode(""));
            }
         }
         try {
            if (false) {
               throw (InvocationTargetException) null;
            }
            // execute never sets CommandRegistrar.registered itself, so every successful call runs
            // link25 again while the flag stays false.
            if (!CommandRegistrar.registered) {
               link25(aac, aac.checkManager);
            }
         } catch (InvocationTargetException e) {
            // Goes to the outer catch, which rethrows it unchanged.
            throw e;
         }
         Object outcome = link26((LoaderContext) context,
               StringCipher.decode(""),
               StringCipher.decode(""));
         // With a nonzero mode the counter rises by one per successful call, for example 4 becomes
         // 5; mode 0 leaves it alone, and the failure path returns before reaching this.
         if (mode != 0) {
            int count = AbstractCheck.counter;
            count++;
            AbstractCheck.counter = count;
         }
         return outcome;
      } catch (Throwable undeclared) {
         // rethrow never returns; the throw keyword only lets Java see that this statement ends
         // the method.
         throw rethrow(undeclared);
      }
   }

   // Decodes the packed owner, member name and descriptor with the key and links a constant call site to it.
   private static Object resolveHandle(Object lookup, Object name, Object type, Object encoded) {
      char[] buffer = null;
      int index = 0;
      int offset = 0;
      Object result = null;
      int attempt = 0;
      Exception failure = null;
      // The body runs at most once: attempt becomes 2 before any work, so a continue after a
      // failure leaves the loop and reaches the BootstrapMethodError.
      while (attempt == 0) {
         MethodHandle handle;
         try {
            attempt = 2;
            // The four mix words start at zero on every call, so the mask depends only on the key
            // chars and on the position in data.
            int mix0 = 0;
            int mix1 = 0;
            int mix2 = 0;
            int mix3 = 0;
            int[] keyWords = new int[4];
            int keyFallback = 0;
            Exception keyFailure = null;
            char[] keyChars;
            // name may arrive as char[] or as String; the cast is tried first, and on
            // ClassCastException the loop goes round again and keyFallback makes it use
            // toCharArray instead.
            while (true) {
               if (keyFallback != 0) {
                  Exception lastKeyFailure = keyFailure;
                  keyChars = ((String) name).toCharArray();
                  break;
               }
               try {
                  keyFallback = 2;
                  keyChars = (char[]) name;
               } catch (Exception castFailure) {
                  keyFailure = castFailure;
                  continue;
               }
               break;
            }
            // Two chars pack into one int with the odd-indexed char high, for example chars 0x0061
            // and 0x0062 give 0x00620061; a key shorter than eight chars raises
            // ArrayIndexOutOfBoundsException and ends in BootstrapMethodError.
            keyWords[0] = keyChars[1] << 16 | keyChars[0];
            keyWords[1] = keyChars[3] << 16 | keyChars[2];
            keyWords[2] = keyChars[5] << 16 | keyChars[4];
            keyWords[3] = keyChars[7] << 16 | keyChars[6];
            int dataFallback = 0;
            Exception dataFailure = null;
            char[] data;
            // Same fallback for encoded; a char[] argument is decoded in place and so is changed
            // for the caller, while a String yields a fresh array.
            while (true) {
               if (dataFallback != 0) {
                  Exception lastDataFailure = dataFailure;
                  data = ((String) encoded).toCharArray();
                  break;
               }
               try {
                  dataFallback += 2;
                  data = (char[]) encoded;
               } catch (Exception castFailure) {
                  dataFailure = castFailure;
                  continue;
               }
               break;
            }
            int length = data.length;
            for (int pos = 0; pos < length; pos++) {
               // Every eighth position runs 48 more rounds on state carried over from the previous
               // block, so block two's masks depend on block one's rounds and decoding must start
               // at position 0.
               if (pos % 8 == 0) {
                  for (int round = 0; round <= 47; round++) {
                     // Round r mixes in keyWords[r % 4] + r, for example round 5 adds keyWords[1]
                     // + 5; int overflow wraps silently, which the mask relies on.
                     mix1 += mix0 + (mix0 << 6 ^ mix0 >> 8) + (keyWords[round % 4] + round);
                     mix0 += mix1 + (mix1 << 6 ^ mix1 >> 8) + (keyWords[round % 4] + round);
                     mix3 += mix2 + (mix2 << 6 ^ mix2 >> 8) + (keyWords[round % 4] + round);
                     mix2 += mix3 + (mix3 << 6 ^ mix3 >> 8) + (keyWords[round % 4] + round);
                  }
               }
               // Positions 0 and 4 of a block use the upper half of mix0, 1 and 5 the lower half
               // of mix1, 2 and 6 the upper half of mix2, and 3 and 7 the lower half of mix3. For
               // example, pos 12 gives 12 % 8 = 4 and uses mix0 >> 16 from the rounds run at pos
               // 8.
               switch (pos % 8) {
                  case 0:
                     data[pos] = (char) (mix0 >> 16 ^ data[pos]);
                     break;
                  case 1:
                     data[pos] = (char) (mix1 ^ data[pos]);
                     break;
                  case 2:
                     data[pos] = (char) (mix2 >> 16 ^ data[pos]);
                     break;
                  case 3:
                     data[pos] = (char) (mix3 ^ data[pos]);
                     break;
                  case 4:
                     data[pos] = (char) (mix0 >> 16 ^ data[pos]);
                     break;
                  case 5:
                     data[pos] = (char) (mix1 ^ data[pos]);
                     break;
                  case 6:
                     data[pos] = (char) (mix2 >> 16 ^ data[pos]);
                     break;
                  case 7:
                     data[pos] = (char) (mix3 ^ data[pos]);
                     break;
                  // Never taken, since pos is non-negative and pos % 8 is always 0 to 7.
                  default:
                     break;
               }
            }
            // Decoded layout: data[0] is a kind tag and data[1] the owner length L, with the owner
            // name in chars 2 to L+1. For example, L = 3 puts the owner at indexes 2 to 4, the
            // member-name length N at index 5, the name from 6, and the descriptor from 3 + N + 3
            // to the end.
            Class owner = Class.forName(new String(data, 2, data[1]));
            MethodHandle found;
            switch (data[0]) {
               case '\u00b8':
                  // Descriptor classes are resolved with Bootstrap's class loader, so types named
                  // in the descriptor must be visible to it.
                  found = ((MethodHandles.Lookup) lookup)
                        .findStatic(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                        MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                        data.length - (data[1] + data[data[1] + 2] + 3)), Bootstrap.class.getClassLoader()));
                  break;
               default:
                  found = ((MethodHandles.Lookup) lookup)
                        .findVirtual(owner, new String(data, data[1] + 3, data[data[1] + 2]),
                        MethodType.fromMethodDescriptorString(new String(data, data[1] + data[data[1] + 2] + 3,
                        data.length - (data[1] + data[data[1] + 2] + 3)), Bootstrap.class.getClassLoader()));
                  break;
            }
            // asType adapts the found handle to the type the call site asked for; an unconvertible
            // type throws WrongMethodTypeException, which lands in the catch below like any lookup
            // or index failure.
            handle = found.asType((MethodType) type);
         } catch (Exception caught) {
            failure = caught;
            continue;
         }
         // A ConstantCallSite's target never changes, so each slot keeps the method it was first
         // linked to.
         return new ConstantCallSite(handle);
      }
      Exception lastFailure = failure;
      // The error carries no cause or message; the caught exception is not attached.
      throw new BootstrapMethodError();
   }

   /**
    * The cast to the type variable is erased and never checked at run time, so any Throwable,
    * checked or not, leaves this method as it is.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Slot 0, type (Object,int)Object. Links on first use and then reuses the cached site, while a
    * linking error is cached and rethrown on every later call.
    */
   private static Object link0(Object p0, int p1) {
      LinkCell linked = LinkCell.cells.get(0);
      if (linked == null) {
         try {
            // Arguments reach the bootstrap in the order lookup, name, type, data, which are the
            // four Object parameters of linkType0; index 2 is the type that site checks the target
            // against.
            linked = LinkCell.keep(0,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType1(),
                  ""),
                  null);
         } catch (LinkageError error) {
            // Storing the error makes later calls rethrow it through get instead of trying to link
            // again.
            linked = LinkCell.keep(0, null, error);
         }
      }
      try {
         // invokeExact needs the call's static types to equal the target type exactly: Object and
         // int in, result cast to Object, matching linkType1. Changing a cast or parameter type
         // here makes it throw WrongMethodTypeException.
         return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Slot 1 holds the bootstrap handle used by every linkN method, so one failed lookup here makes
    * every later link fail with the same cached error.
    */
   private static MethodHandle linkHandle() {
      LinkCell linked = LinkCell.cells.get(1);
      if (linked == null) {
         try {
            // The lookup is created inside Bootstrap, so findStatic can see private static methods
            // of this class.
            linked = LinkCell.keep(1, MethodHandles.lookup().findStatic(Bootstrap.class, "", linkType0()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective exceptions are mapped to a LinkageError so they fit the cell's error
            // field and are thrown the same way as linking errors.
            linked = LinkCell.keep(1, null, LinkCell.failure(error));
         } catch (LinkageError error) {
            linked = LinkCell.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Four Object parameters returning Object, the same shape as resolveHandle's parameters.
    */
   private static MethodType linkType0() {
      Class<?>[] parameters = {Object.class, Object.class, Object.class, Object.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Used only by link0; the int parameter stays primitive in the exact call.
    */
   private static MethodType linkType1() {
      Class<?>[] parameters = {Object.class, int.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Slot 2, type (Object,Object)String, used once in execute to build combined.
    */
   private static String link1(Object p0, Object p1) {
      LinkCell linked = LinkCell.cells.get(2);
      if (linked == null) {
         try {
            linked = LinkCell.keep(2,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType2(),
                  ""),
                  null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Shared by link1, link8, link12, link13 and link17.
    */
   private static MethodType linkType2() {
      Class<?>[] parameters = {Object.class, Object.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Slot 3, type (Object)String; receives the finished builder chain for combined.
    */
   private static String link2(Object p0) {
      LinkCell linked = LinkCell.cells.get(3);
      if (linked == null) {
         try {
            linked = LinkCell.keep(3,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType3(),
                  ""),
                  null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Shared by link2, link9 and link14, each of which turns a builder chain into a String.
    */
   private static MethodType linkType3() {
      Class<?>[] parameters = {Object.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Slot 4; link3 to link7 each have a separate slot and so a separate site, even though they
    * share linkType4.
    */
   private static StringBuilder link3(Object p0, Object p1) {
      LinkCell linked = LinkCell.cells.get(4);
      if (linked == null) {
         try {
            linked = LinkCell.keep(4,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType4(),
                  ""),
                  null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(4, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Shared by link3 to link7, link10, link11, link15 and link16, all of which take a builder and
    * one value and return a builder.
    */
   private static MethodType linkType4() {
      Class<?>[] parameters = {Object.class, Object.class};
      return MethodType.methodType(StringBuilder.class, parameters);
   }

   /**
    * Slot 5, the step of the combined chain that takes second.
    */
   private static StringBuilder link4(Object p0, Object p1) {
      LinkCell linked = LinkCell.cells.get(5);
      if (linked == null) {
         try {
            linked = LinkCell.keep(5,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType4(),
                  ""),
                  null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(5, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Slot 6, fed the result of link6 and a decoded constant.
    */
   private static StringBuilder link5(Object p0, Object p1) {
      LinkCell linked = LinkCell.cells.get(6);
      if (linked == null) {
         try {
            linked = LinkCell.keep(6,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType4(),
                  ""),
                  null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(6, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Slot 7, the step of the combined chain that takes first.
    */
   private static StringBuilder link6(Object p0, Object p1) {
      LinkCell linked = LinkCell.cells.get(7);
      if (linked == null) {
         try {
            linked = LinkCell.keep(7,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType4(),
                  ""),
                  null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(7, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Slot 8, the innermost step of the combined chain, called with the fresh StringBuilder.
    */
   private static StringBuilder link7(Object p0, Object p1) {
      LinkCell linked = LinkCell.cells.get(8);
      if (linked == null) {
         try {
            linked = LinkCell.keep(8,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType4(),
                  ""),
                  null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(8, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Slot 9, gives extended from a decoded constant and link9's String.
    */
   private static String link8(Object p0, Object p1) {
      LinkCell linked = LinkCell.cells.get(9);
      if (linked == null) {
         try {
            linked = LinkCell.keep(9,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType2(),
                  ""),
                  null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(9, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Slot 10, turns the extended builder chain into a String.
    */
   private static String link9(Object p0) {
      LinkCell linked = LinkCell.cells.get(10);
      if (linked == null) {
         try {
            linked = LinkCell.keep(10,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType3(),
                  ""),
                  null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(10, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Slot 11, the step that appends the second use of third.
    */
   private static StringBuilder link10(Object p0, Object p1) {
      LinkCell linked = LinkCell.cells.get(11);
      if (linked == null) {
         try {
            linked = LinkCell.keep(11,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType4(),
                  ""),
                  null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(11, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Slot 12, called first on the fresh builder with combined.
    */
   private static StringBuilder link11(Object p0, Object p1) {
      LinkCell linked = LinkCell.cells.get(12);
      if (linked == null) {
         try {
            linked = LinkCell.keep(12,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType4(),
                  ""),
                  null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(12, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Slot 13, gives converted from a constant and extended.
    */
   private static String link12(Object p0, Object p1) {
      LinkCell linked = LinkCell.cells.get(13);
      if (linked == null) {
         try {
            linked = LinkCell.keep(13,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType2(),
                  ""),
                  null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(13, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Slot 14, gives appended.
    */
   private static String link13(Object p0, Object p1) {
      LinkCell linked = LinkCell.cells.get(14);
      if (linked == null) {
         try {
            linked = LinkCell.keep(14,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType2(),
                  ""),
                  null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(14, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Slot 15, turns the appended builder chain into a String.
    */
   private static String link14(Object p0) {
      LinkCell linked = LinkCell.cells.get(15);
      if (linked == null) {
         try {
            linked = LinkCell.keep(15,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType3(),
                  ""),
                  null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(15, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Slot 16, the step that takes fourth.
    */
   private static StringBuilder link15(Object p0, Object p1) {
      LinkCell linked = LinkCell.cells.get(16);
      if (linked == null) {
         try {
            linked = LinkCell.keep(16,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType4(),
                  ""),
                  null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(16, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Slot 17, called first on the fresh builder with converted.
    */
   private static StringBuilder link16(Object p0, Object p1) {
      LinkCell linked = LinkCell.cells.get(17);
      if (linked == null) {
         try {
            linked = LinkCell.keep(17,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType4(),
                  ""),
                  null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(17, null, error);
         }
      }
      try {
         return (StringBuilder) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Slot 18, gives computed, the value checked against stored.
    */
   private static String link17(Object p0, Object p1) {
      LinkCell linked = LinkCell.cells.get(18);
      if (linked == null) {
         try {
            linked = LinkCell.keep(18,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType2(),
                  ""),
                  null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(18, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Slot 19, type (Object,Object,Class[])Method; the Class[] parameter must stay an array type
    * for invokeExact to match.
    */
   private static Method link18(Object p0, Object p1, Class[] p2) {
      LinkCell linked = LinkCell.cells.get(19);
      if (linked == null) {
         try {
            linked = LinkCell.keep(19,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType5(),
                  ""),
                  null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(19, null, error);
         }
      }
      try {
         return (Method) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Used only by link18.
    */
   private static MethodType linkType5() {
      Class<?>[] parameters = {Object.class, Object.class, Class[].class};
      return MethodType.methodType(Method.class, parameters);
   }

   /**
    * Slot 20; the result is a primitive boolean, so the (boolean) cast must not become Boolean.
    */
   private static boolean link19(Object p0) {
      LinkCell linked = LinkCell.cells.get(20);
      if (linked == null) {
         try {
            linked = LinkCell.keep(20,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType6(),
                  ""),
                  null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(20, null, error);
         }
      }
      try {
         return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Used only by link19; the primitive return type is part of the exact match.
    */
   private static MethodType linkType6() {
      Class<?>[] parameters = {Object.class};
      return MethodType.methodType(boolean.class, parameters);
   }

   /**
    * Slot 21, type (Object,Object,Object[])Object; its result is cast to Boolean in execute.
    */
   private static Object link20(Object p0, Object p1, Object[] p2) {
      LinkCell linked = LinkCell.cells.get(21);
      if (linked == null) {
         try {
            linked = LinkCell.keep(21,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType7(),
                  ""),
                  null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(21, null, error);
         }
      }
      try {
         return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Used only by link20.
    */
   private static MethodType linkType7() {
      Class<?>[] parameters = {Object.class, Object.class, Object[].class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Slot 22, void; called with the caught exception on the failure path.
    */
   private static void link21(Object p0) {
      LinkCell linked = LinkCell.cells.get(22);
      if (linked == null) {
         try {
            linked = LinkCell.keep(22,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType8(),
                  ""),
                  null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(22, null, error);
         }
      }
      // Called as a statement without a cast, which makes the exact type return void as linkType8
      // requires.
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(p0);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Used only by link21.
    */
   private static MethodType linkType8() {
      Class<?>[] parameters = {Object.class};
      return MethodType.methodType(void.class, parameters);
   }

   /**
    * Slot 23, void, taking the server logger and a decoded message.
    */
   private static void link22(Object p0, Object p1) {
      LinkCell linked = LinkCell.cells.get(23);
      if (linked == null) {
         try {
            linked = LinkCell.keep(23,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType9(),
                  ""),
                  null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(23, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Shared by link22, link23 and link25.
    */
   private static MethodType linkType9() {
      Class<?>[] parameters = {Object.class, Object.class};
      return MethodType.methodType(void.class, parameters);
   }

   /**
    * Slot 24, the second logger call on the failure path.
    */
   private static void link23(Object p0, Object p1) {
      LinkCell linked = LinkCell.cells.get(24);
      if (linked == null) {
         try {
            linked = LinkCell.keep(24,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType9(),
                  ""),
                  null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(24, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Slot 25; its result is what execute returns after disabling the plugin.
    */
   private static Object link24(Object p0, Object p1, Object p2) {
      LinkCell linked = LinkCell.cells.get(25);
      if (linked == null) {
         try {
            linked = LinkCell.keep(25,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType10(),
                  ""),
                  null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(25, null, error);
         }
      }
      try {
         return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Shared by link24 and link26, which both take the LoaderContext and two decoded strings.
    */
   private static MethodType linkType10() {
      Class<?>[] parameters = {Object.class, Object.class, Object.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Slot 26, void, called with aac and its checkManager while CommandRegistrar.registered is
    * false.
    */
   private static void link25(Object p0, Object p1) {
      LinkCell linked = LinkCell.cells.get(26);
      if (linked == null) {
         try {
            linked = LinkCell.keep(26,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType9(),
                  ""),
                  null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(26, null, error);
         }
      }
      try {
         ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   /**
    * Slot 27, the last slot in cells; its result is execute's normal return value.
    */
   private static Object link26(Object p0, Object p1, Object p2) {
      LinkCell linked = LinkCell.cells.get(27);
      if (linked == null) {
         try {
            linked = LinkCell.keep(27,
                  LinkCell.site(linkHandle(), MethodHandles.lookup(), "", linkType10(),
                  ""),
                  null);
         } catch (LinkageError error) {
            linked = LinkCell.keep(27, null, error);
         }
      }
      try {
         return (Object) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1, p2);
      } catch (Throwable thrown) {
         throw LinkCell.pass(thrown);
      }
   }

   // Holds a linked call site (or the error raised while linking it) per slot.
   private static final class LinkCell {
      /**
       * 28 slots: 0 for link0, 1 for linkHandle, and N+1 for linkN with N from 1 to 26, so a new
       * link method needs a larger array.
       */
      static final AtomicReferenceArray<LinkCell> cells = new AtomicReferenceArray<>(28);
      /**
       * A CallSite in linkN slots, a MethodHandle in slot 1, and null when error is set.
       */
      final Object value;
      final LinkageError error;

      LinkCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet installs the new cell only if the slot is still empty and then returns
       * whatever the slot holds, so racing threads all use the first stored cell and a later
       * success never replaces a cached error.
       */
      static LinkCell keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new LinkCell(value, error));
         return cells.get(cell);
      }

      Object get() {
         // A cached error is thrown again on each call, so a slot that failed once never links
         // again.
         if (error != null) {
            throw error;
         }
         return value;
      }

      /**
       * bootstrap receives the arguments as given, so their order must match its parameters.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            // arguments[2] is the MethodType the linkN method asked for; resolveHandle's asType
            // normally makes this equal.
            if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            }
            return made;
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // The bootstrap must take at least two parameters with a Lookup first, otherwise it
            // fails before being invoked.
            if (bootstrap.type().parameterCount() < 2
                  || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            // identity of the class in arguments[2], called through invoke, casts the bootstrap's
            // result to that class, or unboxes it when the class is primitive.
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      static LinkageError failure(ReflectiveOperationException thrown) {
         // A cause that is already a LinkageError is returned as is, with no new wrapper.
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         }
         // The instanceof tests cover disjoint types, so at most one replaces the
         // IncompatibleClassChangeError default.
         LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }
         // For example, a NoSuchMethodException with no cause becomes a NoSuchMethodError whose
         // cause is that exception.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same erased-cast rethrow as Bootstrap.rethrow; linkN methods write throw pass(...) so
       * their bodies still end in a throw.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }
   }
}
