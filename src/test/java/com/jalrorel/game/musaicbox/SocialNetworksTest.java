/*
 * Drives SocialNetworks through its static state. Private helpers are reached by reflection, and
 * the public calls set the game URL, localization, title and button panel that later calls read.
 * Each case sets every static it depends on rather than relying on another case, and the panel
 * cases end with deinit(true) so no open panel leaks into the next one. A panel goes through init,
 * then many process calls while its buttons slide to their end positions, then setKey followed by
 * process.
 */
package com.jalrorel.game.musaicbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialNetworksTest
{
    private static final String REC = "http://g.example/rec?id=";
    private static final String URL = "http://g.example/rec";

    /**
     * getDeclaredMethod needs the exact parameter types, setAccessible opens private methods, and
     * the null receiver means only static methods can be called; an exception thrown inside
     * arrives wrapped in InvocationTargetException.
     */
    private static Object call(String name, Class<?>[] types, Object... args) throws Exception
    {
        Method m = SocialNetworks.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    private static String encode(String s) throws Exception
    {
        return (String)call("urlEncode", new Class<?>[] {String.class}, s);
    }

    private static String social(int id) throws Exception
    {
        return (String)call("getSocialURL", new Class<?>[] {int.class}, id);
    }

    private static boolean in(int x, int y) throws Exception
    {
        // Inside means strictly within: with a half width of 20 and a height of 30, x runs from 81
        // to 119 and y from 51 to 79, as the edge asserts check.
        int[] button = {100, 50, 0, 40, 30, 0, 0}; // centre x, top y, id, w, h
        return (Boolean)call("inButton", new Class<?>[] {int[].class, int.class, int.class}, button, x, y);
    }

    /** A canvas on the display, where the panel finds it. */
    private static Canvas shown()
    {
        Canvas canvas = new Canvas()
        {
            protected void paint(Graphics g) {}
        };
        AppCtrl.display.setCurrent(canvas);
        return canvas;
    }

    @Test
    public void urlEncoding() throws Exception
    {
        // Letters, digits and . - * _ ! pass unchanged.
        assertEquals("azAZ09.-*_!", encode("azAZ09.-*_!"));
        // A space becomes '+', and other characters become %XX with upper-case hex, '~' included.
        assertEquals("a+b%2F%3A%3F%26%3D%23%7E", encode("a b/:?&=#~"));
        // Non-ASCII text is encoded as its UTF-8 bytes: two for é and three for €.
        assertEquals("%C3%A9%E2%82%AC", encode("\u00e9\u20ac"));
    }

    @Test
    public void gameUrlsCarryLanguage() throws Exception
    {
        // The second and third arguments are the prefixes that achievement and record ids are
        // appended to; the language then follows the id as "&lang=".
        SocialNetworks.setEnable(true, "http://g.example/ach?id=", REC);
        SocialNetworks.initLocalization("ru");
        SocialNetworks.setAchUrl(12);
        assertEquals("http://g.example/ach?id=12&lang=ru", SocialNetworks.snGameUrl);
        SocialNetworks.setRecordUrl(5);
        assertEquals(REC + "5&lang=ru", SocialNetworks.snGameUrl);
        // The whole game URL, query included, is percent-encoded into each share address: ':' '/'
        // '?' '=' '&' become %3A %2F %3F %3D %26.
        String enc = "http%3A%2F%2Fg.example%2Frec%3Fid%3D5%26lang%3Dru";
        assertEquals("http://vkontakte.ru/share.php?url=" + enc, social(SocialNetworks.SN_VKONTAKTE));
        assertEquals("http://m.facebook.com/sharer.php?u=" + enc, social(SocialNetworks.SN_FACEBOOK));
        assertEquals("http://connect.mail.ru/share?url=" + enc, social(SocialNetworks.SN_MAIL));
        assertEquals("http://www.google.com/buzz/post?url=" + enc, social(SocialNetworks.SN_BUZZ));
        // SMS has no share address, so null.
        assertNull(social(SocialNetworks.SN_SMS));

        // A null language drops the "&lang=" suffix.
        SocialNetworks.initLocalization(null);
        SocialNetworks.setRecordUrl(5);
        assertEquals(REC + "5", SocialNetworks.snGameUrl);
    }

    @Test
    public void tweetCutsQueryAndAddsTagsWithin136Chars() throws Exception
    {
        // Set directly, so the tweet does not depend on the previous case's calls.
        SocialNetworks.snGameUrl = REC + "5&lang=ru";
        String tw = "https://mobile.twitter.com/home?status=";
        SocialNetworks.setTitle("My Game");
        // The tweet uses the game URL cut at '?', and with a short title all three tags fit.
        assertEquals(tw + encode("My Game " + URL + " #gamestudio #gaming #android"), social(SocialNetworks.SN_TWITTER));
        String title = new String(new char[103]).replace('\0', 'a'); // 103 + 1 + 20 + 12 = 136
        SocialNetworks.setTitle(title);
        assertEquals(tw + encode(title + " " + URL + " #gamestudio"), social(SocialNetworks.SN_TWITTER));
        // 104 + 1 + 20 = 125, and the first tag's 12 would make 137, past 136. No tag is added,
        // even though " #gaming" (133) or " #android" (134) alone would fit, so tags go in order
        // and stop at the first that doesn't fit. Lengths are counted on the plain text, before
        // encoding.
        SocialNetworks.setTitle(title + "a");
        assertEquals(tw + encode(title + "a " + URL), social(SocialNetworks.SN_TWITTER));
    }

    @Test
    public void buttonHitTestAndKeyMoves() throws Exception
    {
        assertTrue(in(100, 60));
        assertTrue(in(81, 51));
        assertTrue(in(119, 79));
        assertFalse("left edge", in(80, 60));
        assertFalse("right edge", in(120, 60));
        assertFalse("top edge", in(100, 50));
        assertFalse("bottom edge", in(100, 80));

        // The panel part needs a running AppCtrl and a screen size, here 320 by 470.
        new AppCtrl(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        Game.W = 320;
        Game.H = 470;
        SocialNetworks.setEnable(true, "a", "r");
        SocialNetworks.initLocalization(null);
        SocialNetworks.initLockedImage("11111", "/sn", true);
        assertEquals(6, SocialNetworks.snButtons.length); // five networks and close
        Canvas canvas = shown();
        SocialNetworks.init(MIDletTest.midlet());
        assertTrue(SocialNetworks.isInit());
        for (int i = 0; i < 200; i++) SocialNetworks.process(); // let the buttons arrive
        // Read by reflection because the selected button's index is private.
        Field active = SocialNetworks.class.getDeclaredField("snActivateNetwork");
        active.setAccessible(true);
        assertEquals(0, active.getInt(null));
        // Traced from the start at 0: 21 wraps back to 5, the last button; 22 wraps forward to 0;
        // 22 goes to 1; and 21 goes back to 0. So 21 moves to the previous button and 22 to the
        // next, both wrapping.
        int[] keys = {21, 22, 22, 21};
        int[] expected = {5, 0, 1, 0};
        for (int i = 0; i < keys.length; i++)
        {
            // Each of these keys is taken, and the move shows only after process, which stays in
            // the working state.
            assertTrue(SocialNetworks.setKey(keys[i], true, canvas));
            assertEquals(SocialNetworks.SN_P_STATE_WORK, SocialNetworks.process());
            assertEquals("after key " + keys[i], expected[i], active.getInt(null));
        }
        // Closing the panel resets it for the other cases.
        SocialNetworks.deinit(true);
    }

    /**
     * The networks whose images pathPanel puts in the assets and whose buttons it asks for.
     */
    private static final int[] UCRAFT_AND_OK = {SocialNetworks.SN_UCRAFT, SocialNetworks.SN_ODNOKLASSNIKI};

    /** A panel from the path "/t" with no close button, on a portrait canvas: its buttons stand in a column. */
    private static Canvas pathPanel() throws Exception
    {
        Map<String, byte[]> files = new HashMap<>();
        // Asset keys carry no leading slash, while init is given "/t"; each image is a 40 by 30
        // PNG from TestAssets.
        for (int id : UCRAFT_AND_OK) files.put("t/sn_" + id + ".png", TestAssets.png(40, 30, 0xFF3050A0));
        TestAssets.install(files);
        // Clears any panel a previous call left open, before the new one is built from these
        // assets.
        SocialNetworks.deinit(true);
        // Without the close button, the panel holds only the two network buttons.
        SocialNetworks.needCloseButton = false;
        SocialNetworks.setEnable(true, "a", "r");
        SocialNetworks.initLocalization(null);
        Canvas canvas = shown();
        SocialNetworks.init(MIDletTest.midlet(), UCRAFT_AND_OK, "/t");
        assertTrue(SocialNetworks.isInit());
        return canvas;
    }

    private static int click(Canvas canvas) throws Exception
    {
        SocialNetworks.setKey(22, true, canvas); // to the next button
        SocialNetworks.process();
        SocialNetworks.setKey(23, true, canvas); // fire, clicked on the next frame
        SocialNetworks.process();
        // The third process is the frame that reports the click as its returned state.
        return SocialNetworks.process();
    }

    @Test
    public void pathPanelArrivesWholeClicksAndClosesOnAGameKey() throws Exception
    {
        Canvas canvas = pathPanel();
        for (int i = 0; i < 200; i++) SocialNetworks.process(); // let the buttons arrive
        int[][] b = SocialNetworks.snButtons;
        // A smaller top y puts the first button above the second.
        assertTrue("a column", b[0][1] < b[1][1]);
        for (int[] button : b) assertEquals("arrived", button[6], button[1]); // y and its end
        // Each click moves on one button before firing, so the two clicks fire different buttons.
        assertEquals(SocialNetworks.SN_P_STATE_CALL_UCRAFT, click(canvas));
        assertEquals(SocialNetworks.SN_P_STATE_WORK, click(canvas)); // no address, no call
        // A click that makes no call leaves the panel open.
        assertTrue(SocialNetworks.isInit());

        // On the score screen, fire closes a panel with no close button, even while it moves in.
        pathPanel();
        // The panel built just above is not processed, so it is still sliding in. Game.state and
        // Game.key are statics the panel reads, and the finally block sets them back to 0 so later
        // cases don't see this screen or key.
        Game.state = 5;
        Game.key = 16;
        try
        {
            assertEquals(SocialNetworks.SN_P_STATE_CLOSE, SocialNetworks.process());
            assertFalse(SocialNetworks.isInit());
        }
        finally
        {
            Game.state = 0;
            Game.key = 0;
            SocialNetworks.deinit(true);
        }
    }
}
