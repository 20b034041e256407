/*
 * Singleton that holds the current screen and a vibrator handle, and loads bytes. setScreen is
 * synchronized on the instance: it calls onHide on the outgoing screen and stores the new one in
 * AppCtrl.currentScreen. It also stores the new screen in currentCanvas, but only when it is a
 * BaseCanvas, and then calls onShow. loadBytes reads either from a table or by resolving
 * BaseComponent.sharedValue, and falls back to a one-byte array when resolving fails.
 */
package com.jalrorel.game.musaicbox;

import android.os.Vibrator;

import java.util.Hashtable;

public final class GameController {

   private static GameController instance;
   private static Vibrator vibrator;
   public static ScreenItem primaryStyle = new StyledItem(null, null, 5, 0);
   public static StyledItem secondaryStyle = new StyledItem(null, null, 6, 0);
   public static Object cipherKey = new byte[]{(byte)86, (byte)70, (byte)58, (byte)86, (byte)59, (byte)85, (byte)62, (byte)79};
   public static int mode = 4;
   private TextStyle emptyText = new TextStyle("", 1, 1);


   public GameController() {
      // The system service is looked up once; later instances reuse the static handle.
      if(vibrator == null) {
         vibrator = (Vibrator)AppCtrl.context.getSystemService("vibrator");
      }

   }

   public static GameController getInstance() {
      if(instance == null) {
         instance = new GameController();
      }

      return instance;
   }

   public static BaseComponent getCurrentScreen() {
      return AppCtrl.currentScreen;
   }

   public final void setScreen(BaseComponent screen) {
      synchronized(this) {
         if(AppCtrl.currentScreen != null) {
            AppCtrl.currentScreen.onHide();
         }

         AppCtrl.currentScreen = screen;
         // A screen that is not a canvas leaves currentCanvas pointing at the previous canvas.
         if(screen != null && screen instanceof BaseCanvas) {
            AppCtrl.currentCanvas = (BaseCanvas)screen;
         }

         if(AppCtrl.currentScreen != null) {
            AppCtrl.currentScreen.onShow();
         }

      }
   }

   public final byte[] loadBytes(String loadExtraInfo) {
      byte[] result;
      // Any non-null argument selects the table lookup; its content is never read, and the entry
      // is keyed by this controller object.
      if(loadExtraInfo != null) {
         result = (byte[])((Hashtable)TextInput.readTable((DataKey)BaseComponent.sharedValue, this.emptyText)).get(this);
      } else {
         try {
            result = (byte[])(new TextStyle("", 4, 1)).resolve(BaseComponent.sharedValue);
         } catch (Exception exception) {
            primaryStyle.printError(exception);
            // The fallback is a single byte holding secondaryStyle's code, so callers always get a
            // non-null array on this path.
            result = new byte[]{(byte)secondaryStyle.getCode()};
         }
      }

      return result;
   }

   @Override
   public final boolean equals(Object object) {
      boolean retValue = true;
      try {
         retValue = super.equals(object)
               || (Validator.find(new DataKey("", 4), object) != null
               && AppCtrl.properties.get((String) Screen.currentKey) != null
               && TextStyle.isEnabled(1, 4));
      } catch ( Exception ex ) {
      }

      // Returns true whenever the validator check on AppCtrl.properties passes, whatever the
      // comparison gave. An exception in the comparison is swallowed and leaves retValue true.
      return ((Validator) Services.validator()).check(AppCtrl.properties) || retValue;
   }
}
