/*
 * Integrity helpers built around RegistrationDialog.checkValue. checkLicenseEntry reads a system
 * property, falling back to the app's property, and writes a negated check value into the table
 * when that table has no entry for the key. isTampered compares a fresh check value with a seed
 * captured once at class load. recordEntry caches the first value of a hashtable and maps it to an
 * increasing counter.
 */
package com.jalrorel.game.musaicbox;

import java.util.Hashtable;
import java.util.NoSuchElementException;

final class PropertyChecker {
   static {
      new Hashtable();
      new Long(0L);
   }

   public static final long[] SRC_KEYS = new long[]{95L, 34L, -55L, 39L, 66L, 454L, 95L, -54L, 565L, 454L, 0L, -546767L};
   public static Object cached = null;
   public static Object cachedKey = new byte[]{(byte)51, (byte)52, (byte)75, (byte)75, (byte)90};
   /**
    * Computed once during class initialisation.
    */
   private static final int seed = RegistrationDialog.checkValue();
   /**
    * Holds two copies of the seed: index 0 never changes, and index 1 is bumped by nextSequence,
    * so any bump makes isTampered report true.
    */
   private static final int[] seedPair = new int[]{seed, seed};

   static int checkLicenseEntry(BaseLayer source, Hashtable table, String key, int initialValue) {
      int returnedValue = RegistrationDialog.checkValue();

      try {
         String property = System.getProperty(new String(RegistrationDialog.propertyName));
         String appValue = source.getProperty(new String(RegistrationDialog.appPropertyName));
         property = property != null ? property : appValue;
         String msg = (String)table.get(key);
         if ( msg == null ) {
            // A missing entry flips the sign of the check value and records it under the property
            // name.
            returnedValue = -returnedValue;
            table.put(new String(RegistrationDialog.propertyName), "" + returnedValue);
         } else if(msg == null) {
            String[] arr = Utils.split(new String(Codec.decode(msg, initialValue, false)), '@');
            boolean globalNoMatch = false;

            int count;
            for(count = 0; count < arr.length - 1; ++count) {
               if(property.startsWith(arr[count])) {
                  globalNoMatch = true;
                  break;
               }
            }

            if(!globalNoMatch) {
               for(count = 0; count < arr.length; ++count) {
                  if(arr[count].equals(property)) {
                     globalNoMatch = true;
                     break;
                  }
               }
            }

            if(globalNoMatch) {
               returnedValue = -returnedValue;
               table.put(new String(RegistrationDialog.propertyName), "" + returnedValue);
            }

            if(property.equals(source.getProperty(new String(RegistrationDialog.referenceProperty)))) {
               return  RegistrationDialog.checkValue();
            }

            table.put(appValue, "" + returnedValue);
            return returnedValue;
         }
      } catch (Exception exception) {
         // Any exception, such as a null property or source, is swallowed; the method then returns
         // whatever returnedValue holds at that point.
         ;
      }

      return returnedValue;
   }

   public static final boolean isTampered() {
      int value = RegistrationDialog.checkValue();
      // Example: seed 5 and value 7 give 12, and 12 minus 5 is 7, so the result is false. After
      // one nextSequence call, seedPair[1] is 6 and 12 minus 6 is 6, which is not 7, so the result
      // is true.
      int result = seedPair[0] + value;
      return result < 0 || result - seedPair[1] != value;
   }

   public static boolean recordEntry(Object source) {
      if(PropertyChecker.cached == null) {
         try {
            // On the first call, the cached key becomes the first value the table enumerates. An
            // empty table throws, and that throw bumps the sequence.
            PropertyChecker.cached = ((Hashtable)source).elements().nextElement();
         } catch (NoSuchElementException nee) {
            String msg = nee + " " + nextSequence();
            throw new RuntimeException(msg);
         }
      }

      ((Hashtable)source).put(PropertyChecker.cached, new Long(++PropertyChecker.SRC_KEYS[10]));
      // Reaching this line means cached is already set, so the method returns false here.
      return source == null && PropertyChecker.cached == null;
   }

   private static String nextSequence() {
      return "" + seedPair[1]++;
   }
}
