/*
 * Each case runs one of the game's send calls on a daemon thread and waits until Robolectric's SMS
 * shadow has recorded the multipart send to that case's address. It then answers the two sent
 * reports one at a time with ordered "SMS_SENT" broadcasts and reads the call's boolean. setUp
 * must run first, because it starts AppCtrl on a fresh activity and registers a fake SMS service
 * binder.
 */
package com.jalrorel.game.musaicbox;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.telephony.SmsManager;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Proxy;
import java.util.concurrent.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Sends a two-part message on a background thread, as the game does, and answers each part's sent
 * report with an ordered broadcast carrying the part's result code.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsTest
{
    /**
     * A new char array is zero-filled, so replacing '\0' yields 200 'a' characters, enough for the
     * message to be divided into the two parts that send asserts.
     */
    private static final String TWO_PARTS = new String(new char[200]).replace('\0', 'a');
    private Activity activity;

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AppCtrl(activity);
        // Robolectric has no SMS service; divideMessage asks one for the default subscription.
        ISms sms = (ISms)Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? (Object)false
                        : method.getName().equals("asBinder") ? new Binder() : null);
        // The proxy answers every int method with 1, every boolean one with false, asBinder with a
        // new Binder and all others with null; registering it under "isms" makes the shadow
        // service manager hand it out for that name.
        ShadowServiceManager.addBinderService("isms", ISms.class, sms);
    }

    /**
     * The sender runs off the test thread because it blocks waiting for reports, and only this
     * thread delivers them; the daemon flag keeps a sender that never returns from holding the JVM
     * open. Each call needs its own dest, since the shadow keeps the previous call's parameters
     * and the loop would otherwise match them at once.
     */
    private boolean send(String dest, Callable<Boolean> sender, int... codes) throws Exception
    {
        FutureTask<Boolean> task = new FutureTask<>(sender);
        Thread t = new Thread(task);
        t.setDaemon(true);
        t.start();
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        long end = System.currentTimeMillis() + 10000;
        // Polls every 10 ms for up to 10 seconds, so no report is broadcast before the send it
        // answers.
        while (sms.getLastSentMultipartTextMessageParams() == null
                || !dest.equals(sms.getLastSentMultipartTextMessageParams().getDestinationAddress()))
        {
            assertTrue("message not sent", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        // One sent intent per part, and each call below passes two codes, one per part.
        assertEquals(2, sms.getLastSentMultipartTextMessageParams().getSentIntents().size());
        for (int i = 0; i < codes.length; i++)
        {
            // The 200 ms pause gives a sender that does not wait for its reports time to finish,
            // so the check catches it before the first report and again before the second.
            Thread.sleep(200);
            assertFalse("finished before all reports", task.isDone());
            // The code becomes the broadcast's initial result code, which is what a receiver's
            // getResultCode returns; idling the main looper runs the receivers before the next
            // step.
            activity.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, codes[i], null, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return task.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void trueOnlyWhenEveryPartIsSent() throws Exception
    {
        int ok = Activity.RESULT_OK, failed = SmsManager.RESULT_ERROR_GENERIC_FAILURE;
        // A failure on the second report alone is enough to turn the result false.
        assertTrue(send("101", () -> SMSHandler.sendMessage("101", TWO_PARTS), ok, ok));
        assertFalse(send("102", () -> SMSHandler.sendMessage("102", TWO_PARTS), ok, failed));
        assertTrue(send("201", () -> SmsSender.sendSms("201", TWO_PARTS), ok, ok));
        assertFalse(send("202", () -> SmsSender.sendSms("202", TWO_PARTS), ok, failed));
    }
}
