/*
 * Sends a text message and blocks until the result is known. sendMessage registers a new handler
 * instance as a receiver for the sent broadcast and splits the text into parts. It sends every
 * part with the same sent intent, then polls the handler's status. onReceive sets success once all
 * parts report OK, or failure on the first other result code.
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

public class SMSHandler extends BroadcastReceiver
{
    public  static  final   boolean         SMS_ENABLED     = true;

    private static  final   int             STATUS_WAIT     = 0;
    private static  final   int             STATUS_OK       = 1;
    private static  final   int             STATUS_FAIL     = 2;

    /**
     * The sent PendingIntent and the receiver's IntentFilter both use this action, so they must
     * match.
     */
    private static          String          ACTION_SENT     = "SMS_SENT";

    /**
     * Shared between onReceive, which writes it, and the polling loop in sendMessage, which reads
     * it.
     */
    private volatile        int             status          = STATUS_WAIT;
    /**
     * Parts still awaiting a sent result; it is set before sending so that every callback counts
     * down from the full total.
     */
    private volatile        int             parts2send      = 0;


    public static final boolean isSupported()
    {
        return SMS_ENABLED;
    }

    
	public static boolean sendMessage(String dest, String msg)
	{
        boolean ret = false;
        SMSHandler  smsHandler = new SMSHandler();
        try {
            AppCtrl.context.registerReceiver( smsHandler, new IntentFilter( ACTION_SENT ) );
            PendingIntent sentPI = PendingIntent.getBroadcast(AppCtrl.context, 0, new Intent( ACTION_SENT ), 0);
            SmsManager      smsMgr = SmsManager.getDefault();
            ArrayList<String>   arrMsg = smsMgr.divideMessage( msg );
            // For example, a text split into 3 parts sets 3, so onReceive needs three OK results
            // to reach 0.
            smsHandler.parts2send = arrMsg.size();
            ArrayList<PendingIntent> arrSentPI= new ArrayList<PendingIntent>();
            // One entry per part, all the same PendingIntent, so each part's result reaches this
            // receiver.
            for (int ii=0; ii<smsHandler.parts2send; ++ii)
                arrSentPI.add( sentPI );
            smsMgr.sendMultipartTextMessage(
                    dest,       // dest,
                    null,       // SC
                    arrMsg,     // text
                    arrSentPI,  // sent intents
                    null        // delivery report
            );
            // Checks every 40 ms until onReceive sets OK or FAIL.
            while (smsHandler.status==STATUS_WAIT)
                    SystemClock.sleep( 40 );
            // Any exception above skips this line, so ret stays false.
            ret = smsHandler.status==STATUS_OK;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // On every path; only a receiver that failed to register throws here.
            try { AppCtrl.context.unregisterReceiver( smsHandler ); } catch (Exception e) {}
        }
        return ret;
	}


    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        synchronized (this)
        {
            // A non-OK code from any part sets FAIL at once, ending the wait even while other
            // parts are outstanding.
            if (getResultCode()==Activity.RESULT_OK)
            {
                // It decrements before comparing: with 2 parts, the first OK leaves 1 and the
                // second leaves 0 and sets STATUS_OK.
                if (--this.parts2send<=0)
                    this.status = STATUS_OK;
            }
            else
                this.status = STATUS_FAIL;
        }
    }

}
