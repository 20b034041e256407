package com.jalrorel.game.musaicbox;

public abstract class Displayable {
   private static Object cachedValue = null;
   public static Object sharedValue = null;
   protected String strTitle = null;
   protected CommandListener commandListener = null;
   protected int posX = 0;
   protected int posY = 0;
   protected boolean active = false;

   /**
    * If o is already the shared value, returns the earlier cached value untouched; otherwise
    * caches o and returns the shared value, or o itself while no shared value is set.
    */
   public static Object swapShared(Object o) {
      Object result;
      if(o == sharedValue) {
         result = cachedValue;
      } else {
         cachedValue = o;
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

   protected void setPosition(int posX, int posY) {
      this.posX = posX;
      this.posY = posY;
   }

   public void validateItem(Command textStyle) {
      if(textStyle == null) {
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
