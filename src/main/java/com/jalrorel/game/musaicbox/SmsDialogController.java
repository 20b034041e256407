/*
 * Modal SMS number prompt and result notice, both of which block the calling thread. show fills in
 * defaults for missing labels and builds a dialog with a number field and send and cancel
 * commands. waitForResponse then displays it and polls every 30 ticks until onCommand clears the
 * waiting flag, restores the previous canvas and drops the dialog references. sendMessage reuses
 * the labels and number field from the last show for a one-button notice, so show must run first.
 */
package com.jalrorel.game.musaicbox;

public final class SmsDialogController implements CommandHandler {
   private static BaseLayer formManager;
   private ChildContainer dialog;
   private TextStyle sendButton;
   private TextStyle cancelButton;
   /**
    * volatile so that the polling loop in waitForResponse re-reads the value that onCommand
    * writes.
    */
   private volatile boolean waiting;
   private String[] labels;
   private TextInput numberField = null;
   private String number = null;

   private void waitForResponse() {
      if(this.dialog != null) {
         this.waiting = true;

         GameController.getInstance();
         // The current screen is captured before the dialog replaces it, so it can be restored
         // afterwards; it must be a BaseCanvas for this cast to succeed.
         BaseCanvas screen = (BaseCanvas)GameController.getCurrentScreen();
         GameScreen.showDialog(this.dialog);

         // Only onCommand clears this flag, so the thread calling show must not be the one that
         // delivers commands.
         while(this.waiting) {
            pause(30L);
         }

         GameScreen.showCanvas(screen);
         this.dialog = null;
         this.cancelButton = null;
         this.sendButton = null;
         Utils.setMode(0);
      }

   }

   private static void pause(long millis) {
      // A non-positive delay only yields. An interrupt ends the sleep early and is ignored.
      if(millis <= 0L) {
         Thread.yield();
      } else {
         try {
            Thread.sleep(millis);
         } catch (InterruptedException interruptedException) {
         }
      }

   }

   /**
    * Missing labels get English defaults, written into the caller's array, which needs at least
    * six entries. Returns the trimmed number, or null on cancel.
    */
   public final String show(BaseLayer formManager, String[] labels) {
      SmsDialogController.formManager = formManager;
      // Reset so that a cancel returns null rather than a number from an earlier call.
      this.number = null;


      this.labels = labels;
      this.labels[0] = this.labels[0] == null?"Send SMS":this.labels[0];
      this.labels[1] = this.labels[1] == null?"OK":this.labels[1];
      this.labels[2] = this.labels[2] == null?"CANCEL":this.labels[2];
      this.labels[3] = this.labels[3] == null?"Number of your friend":this.labels[3];
      this.labels[4] = this.labels[4] == null?"Successful":this.labels[4];
      this.labels[5] = this.labels[5] == null?"Send sms error":this.labels[5];
      this.dialog = new ChildContainer(this.labels[0]);
      this.sendButton = new TextStyle(this.labels[1], 4, 1);
      this.cancelButton = new TextStyle(this.labels[2], 3, 2);
      this.numberField = new TextInput(this.labels[3], "", 25, 3);

      try {
         this.dialog.addChild(this.numberField);
         this.dialog.containsChild(this.sendButton);
         this.dialog.containsChild(this.cancelButton);
         this.dialog.setListener(this);
      } catch (Exception exception) {
      }

      this.waitForResponse();
      return this.number;
   }

   @Override
   public final void onCommand(TextStyle command) {
      if(command == this.sendButton) {
         // Send is ignored while the trimmed number is empty.
         if (this.numberField.getString().trim().length() > 0) {
            // The number is read again and trimmed, so leading and trailing spaces never reach the
            // caller.
            this.number = this.numberField.getString().trim();
            this.waiting = false;
         }
      } else if(command == this.cancelButton) {
         this.waiting = false;
      }

   }

   /**
    * Needs labels from an earlier show; the message is labels[4] when result is true and labels[5]
    * otherwise.
    */
   public final void sendMessage( boolean result ) {
      this.dialog = new ChildContainer(this.labels[0]);
      this.sendButton = new TextStyle(this.labels[1], 4, 1);

      try {
          String message = result ? this.labels[4] : this.labels[5];
          this.dialog.addLabelChild( message );
          this.dialog.containsChild(this.sendButton);
          this.dialog.setListener(this);
      } catch (Exception exception) {
      }

      // OK goes through the same send branch in onCommand. It ends the wait only while the number
      // field from the last show still holds non-blank text, and it overwrites number with that
      // text.
      this.waitForResponse();
   }
}
