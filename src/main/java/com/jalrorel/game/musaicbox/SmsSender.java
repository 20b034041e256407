/*
 * Sends a text message and blocks until the platform reports the send outcome. sendSms registers a
 * fresh receiver for the sent action and splits the message into parts, giving each part the same
 * pending intent. It then polls every 40 ms until onReceive moves status away from 0. The receiver
 * is unregistered afterwards, and an exception makes the call return false.
 */
package com.jalrorel.game.musaicbox;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.telephony.gsm.SmsManager;

import java.util.ArrayList;

/**
 * Collects sent-status broadcasts. status 0 means pending, 1 means every part was sent, 2
 * means some part failed.
 */
public final class SmsSender extends BroadcastReceiver {
   private static String sentAction = "SMS_SENT";
   private volatile int status = 0;
   private volatile int pendingParts = 0;

   public static final boolean isSupported() {
      return true;
   }

   public static boolean sendSms(String number, String message) {
      boolean result = false;
      SmsSender receiver = new SmsSender();

      try {
         AppCtrl.context.registerReceiver(receiver, new IntentFilter(sentAction));
         PendingIntent sentIntent = PendingIntent.getBroadcast(AppCtrl.context, 0, new Intent(sentAction), 0);
         SmsManager smsManager = SmsManager.getDefault();
         ArrayList<String> messageParts = smsManager.divideMessage(message);
         // Set before sending, so the callbacks count down from the number of parts. Example: with
         // 3 parts, three OK broadcasts take the count from 3 to 2, 1 and 0, and status becomes 1.
         receiver.pendingParts = messageParts.size();
         ArrayList<PendingIntent> pendingIntents = new ArrayList<>();

         for(int i = 0; i < receiver.pendingParts; ++i) {
            pendingIntents.add(sentIntent);
         }

         smsManager.sendMultipartTextMessage(number, null, messageParts, pendingIntents, null);

         // There is no time limit: the loop ends only when onReceive changes status.
         while(receiver.status == 0) {
            SystemClock.sleep(40L);
         }

         // Returns true only if every part reported success before any failure arrived.
         result = receiver.status == 1;
      } catch (Exception exception) {
         exception.printStackTrace();
      } finally {
         // On every path; only a receiver that failed to register throws here.
         try { AppCtrl.context.unregisterReceiver(receiver); } catch (Exception exception) {}
      }

      return result;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      // Locks the receiver so that the decrement and the status write happen as one step.
      synchronized(this) {
         switch(this.getResultCode()) {
         // Any code other than RESULT_OK marks failure at once.
         case Activity.RESULT_OK:
            --this.pendingParts;
            // Only the broadcast that brings the count to zero marks the whole message as sent.
            if(this.pendingParts <= 0) {
               this.status = 1;
            }
            break;
         default:
            this.status = 2;
         }

      }
   }
}
