/*
 * The base of everything Display can show: it keeps the title, command listener, size and active
 * flag, and turns changes of setActive into onShow and onHide calls. swapShared and resolve work
 * on a pair of static values shared by every Displayable, not on any one instance.
 */
package com.jalrorel.game.musaicbox;

public abstract class Displayable {
   /**
    * Written only by swapShared, when it is given something other than sharedValue.
    */
   private static Object cachedValue = null;
   public static Object sharedValue = null;
   protected String strTitle = null;
   protected CommandListener commandListener = null;
   protected int canvasWidth = 0;
   protected int canvasHeight = 0;
   protected boolean active = false;

   /**
    * If o is already the shared value, returns the earlier cached value untouched; otherwise
    * caches o and returns the shared value, or o itself while no shared value is set.
    */
   public static Object swapShared(Object o) {
      Object result;
      if(o == sharedValue) {
         // For example, with sharedValue s, swapShared(b) caches b and returns s, and a later
         // swapShared(s) returns b. While both are null, swapShared(null) takes this branch too
         // and returns null.
         result = cachedValue;
      } else {
         cachedValue = o;
         // With no shared value set, swapShared(a) caches a and returns a.
         result = sharedValue == null ? cachedValue : sharedValue;
      }

      return result;
   }

   /**
    * Returns the cache after swapShared: o itself, unless o is the shared value, which keeps the
    * earlier cached value.
    */
   public final Object resolve(Object o) {
      swapShared(o);
      return cachedValue;
   }

   public void setCommandListener(CommandListener eventListener) {
      this.commandListener = eventListener;
   }

   /**
    * The Command methods do nothing here, so commands added to a plain Displayable never appear.
    */
   public void addCommand(Command cmd) {
   }

   public void removeCommand(Command cmd) {
   }

   public void printError(Exception exception) {
      exception.printStackTrace();
   }

   protected final void setActive(boolean active) {
      // Hooks fire only on a real change, so repeating the same flag does nothing.
      if(active != this.active) {
         this.active = active;
         if(active) {
            this.onShow();
         } else {
            this.onHide();
         }
      }

   }

   protected void setSize(int width, int height) {
      this.canvasWidth = width;
      this.canvasHeight = height;
   }

   public void validateItem(Command cmd) {
      // A null command fails at once with NullPointerException; any other command passes.
      if(cmd == null) {
         throw new NullPointerException();
      }
   }

   public void setTitle(String title) {
      this.strTitle = title;
   }

   protected void onShow() {
   }

   protected void onHide() {
   }
}
