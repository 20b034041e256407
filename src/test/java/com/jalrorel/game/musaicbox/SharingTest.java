/*
 * Runs the game up to the share panel of the first award and drives it through keys and Android
 * views. awardPanel starts the game, registers a proxy SMS service, calls
 * Statistic.succesfulSubmit, chooses menu entry 1, starts a session and waits for the panel. One
 * test checks that a network button starts a view intent and updates Statistic, and another that
 * the counters are read back after a restart. The SMS tests check that the form refuses an empty
 * number, cancels, sends, and shows the sent or failed result. Forms are taken from
 * AppCtrl.display, and their views are searched by type and text.
 */
package com.jalrorel.game.musaicbox;

import static com.jalrorel.game.musaicbox.GameTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Binder;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.telephony.ISms;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

/** The share panel of the first award, opened in the running game. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest
{
    private static ActivityController<Application> awardPanel()
    {
        ActivityController<Application> game = launch(null);
        // The radio is a device this machine lacks: the SMS service answers for it, the sends are
        // recorded, and the test reports their result.
        ISms sms = (ISms)Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
                (proxy, method, args) -> method.getReturnType() == int.class ? 1
                        : method.getReturnType() == boolean.class ? (Object)false
                        : method.getName().equals("asBinder") ? new Binder() : null);
        // Registered under the name "isms", the name this binder lookup uses.
        ShadowServiceManager.addBinderService("isms", ISms.class, sms);
        Statistic.succesfulSubmit();
        waitForMenu();
        choose(1);
        // Polls until Game.state becomes Game.PLAY, the session state.
        waitFor("the session", () -> Game.state == Game.PLAY);
        press(23);
        waitFor("the award's share panel", () -> !Game.hintMinimized && SocialNetworks.isInit());
        frames(30); // the buttons slide in
        return game;
    }

    /**
     * Depth-first search from v for the first view of type whose text equals text, or any such
     * view when text is null. The TextView cast means text can only be used with TextView types,
     * such as Button and EditText.
     */
    private static View find(View v, Class<?> type, String text)
    {
        if (type.isInstance(v) && (text == null || text.equals(((TextView)v).getText().toString()))) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++)
            {
                View r = find(((ViewGroup)v).getChildAt(i), type, text);
                if (r != null) return r;
            }
        return null;
    }

    private static Form form(String text)
    {
        // Waits until a Form is current and shown and its dialog layout holds the text, then
        // returns it.
        waitFor("a form showing " + text, () -> AppCtrl.display.getCurrent() instanceof Form
                && ((Form)AppCtrl.display.getCurrent()).isShown()
                && find(((Form)AppCtrl.display.getCurrent()).layoutScreenDialog, TextView.class, text) != null);
        return (Form)AppCtrl.display.getCurrent();
    }

    private static void click(Form f, String label)
    {
        // Buttons are searched in layoutScreenCommands; a label that is absent makes find return
        // null, and performClick then throws NullPointerException.
        find(f.layoutScreenCommands, Button.class, label).performClick();
    }

    private static ShadowSmsManager.TextMultipartParams lastSms()
    {
        // The last multipart send the shadow recorded. Callers compare by identity, so a new send
        // shows up as a different object.
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    /** Chooses SMS: left twice from the first network (past the close button). */
    private static Form smsForm()
    {
        press(21);
        press(21);
        // The third step goes to the canvas through keyPressed rather than through press.
        Main.canvas.keyPressed(23);
        return form("Number of your friend");
    }


    @Test
    public void aNetworkButtonOpensItsAddressAndCountsIt()
    {
        ActivityController<Application> game = awardPanel();
        try
        {
            // Key 23 acts on the button the panel opens on.
            press(23);
            waitFor("the browser", () -> shadowOf(game.get()).peekNextStartedActivity() != null);
            Intent i = shadowOf(game.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            // The share address carries the SN-Ach-URL value with id 1 and lang en appended,
            // percent-encoded into the query.
            assertEquals("http://vkontakte.ru/share.php?url=http%3A%2F%2Flocalhost%2Fshare%2Faward%3Fid%3D1%26lang%3Den", i.getDataString());
            // The statistic string for award 1 ends with st_val=1|1, with the bar encoded as %7C.
            assertTrue(Statistic.getStatisticData(1).endsWith("&st_val=1%7C1"));
        }
        finally
        {
            end(game);
        }
    }

    @Test
    public void theCountersSurviveARestart() throws Exception
    {
        ActivityController<Application> game = awardPanel();
        press(22);
        press(23);
        waitFor("the browser", () -> shadowOf(game.get()).peekNextStartedActivity() != null);
        end(game);
        Field data = Statistic.class.getDeclaredField("ST_DATA");
        data.setAccessible(true);
        // Zeroing ST_DATA by reflection clears the in-memory counters, so the value checked after
        // the relaunch must be read back from storage.
        java.util.Arrays.fill((long[])data.get(null), 0);
        ActivityController<Application> again = launch(null);
        try
        {
            waitForMenu();
            // After the restart the first value is 2, so the count from the earlier run was kept
            // and raised by this one.
            assertTrue(Statistic.getStatisticData(1).endsWith("&st_val=2%7C1"));
        }
        finally
        {
            end(again);
        }
    }

    @Test
    public void theSmsFormRefusesAnEmptyNumberAndCancels()
    {
        ActivityController<Application> game = awardPanel();
        try
        {
            Form f = smsForm();
            Object before = lastSms();
            click(f, "OK");
            // Idling the main looper runs any work the click posted before the form is checked.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // With the number empty, OK leaves the same form current.
            assertSame(f, AppCtrl.display.getCurrent());
            click(f, "Cancel");
            waitFor("the game again", () -> AppCtrl.display.getCurrent() == Main.canvas);
            // No SMS was sent: the last parameters are still the same object.
            assertSame(before, lastSms());
        }
        finally
        {
            end(game);
        }
    }

    private static void sendAndReport(int resultCode, String result)
    {
        ActivityController<Application> game = awardPanel();
        try
        {
            Form f = smsForm();
            ((EditText)find(f.layoutScreen, EditText.class, null)).setText("12345");
            Object before = lastSms();
            click(f, "OK");
            // Waits for a new send addressed to the typed number.
            waitFor("the SMS sent", () -> lastSms() != before && "12345".equals(lastSms().getDestinationAddress()));
            // Delivers the SMS_SENT report with the chosen result code; the game answers with a
            // form showing the result text.
            game.get().sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, resultCode, null, null);
            // The "Sent" or "Not sent" form must be dismissed with OK before the canvas is current
            // again.
            click(form(result), "OK");
            waitFor("the game again", () -> AppCtrl.display.getCurrent() == Main.canvas);
        }
        finally
        {
            end(game);
        }
    }

    @Test
    public void aNumberSendsTheSmsAndSuccessIsShown()
    {
        sendAndReport(Activity.RESULT_OK, "Sent");
    }

    @Test
    public void aFailedSendIsShown()
    {
        sendAndReport(SmsManager.RESULT_ERROR_GENERIC_FAILURE, "Not sent");
    }
}
