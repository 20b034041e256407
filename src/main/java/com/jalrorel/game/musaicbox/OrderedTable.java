/*
 * Map from string keys to values that keeps insertion order in a parallel key vector. put ignores
 * null keys, null values and keys already present, so the first value stored for a key wins.
 * remove deletes from both stores. valueList returns the values in the order their keys were
 * inserted.
 */
package com.jalrorel.game.musaicbox;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class OrderedTable {
   private Hashtable values;
   private Vector keys;

   public OrderedTable() {
      this.values = new Hashtable();
      this.keys = new Vector();
   }

   public final Vector valueList() {
      Vector result = new Vector();
      Enumeration keysEnum = this.keys.elements();

      while(keysEnum.hasMoreElements()) {
         result.addElement(this.values.get(keysEnum.nextElement()));
      }

      return result;
   }

   public final void remove(String key) {
      if(key != null && this.values.containsKey(key)) {
         this.values.remove(key);
         this.keys.removeElement(key);
      }

   }

   public final void put(String key, Object value) {
      // Putting an existing key again does nothing; to change a value, remove the key first.
      if(key != null && value != null && !this.values.containsKey(key)) {
         this.values.put(key, value);
         this.keys.addElement(key);
      }

   }

   public final Object get(String key) {
      return key != null?this.values.get(key):null;
   }
}
