/*
 * Drives the game one frame at a time: the host calls process to read input and move the state
 * machine, then draw and lastLayer to paint it, and everything is kept in static fields. init has
 * to run first, because it loads the text table, the fonts, the sound and the saved records that
 * the other methods use. A hint shown over any state stops the state machine until it is closed,
 * and hints that arrive meanwhile queue in hintStack. Options and progress are stored as two Utils
 * records, written when they change and again in deinit.
 */
package com.jalrorel.game.musaicbox;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The game's core: main menu (state 4), a session (PLAY), the score screen (5) over the state
 * pushed under it (26, back to the menu), award hints, sound and saving.
 */
public class Game
{
    static final int PLAY = 7;
    /**
     * Ids given to Menu.addItem and matched in select through Menu.menuId, so the order of the
     * items does not matter.
     */
    private static final int ITEM_NEW = 1, ITEM_SOUND = 2, ITEM_MORE = 3, ITEM_CONTINUE = 8;
    private static final String OPTIONS = "options", PROFILE = "profile";

    public static int W, H, W2, H2, W4, graphicsSize;
    /**
     * key holds the one key this frame handles, taken from ScreenCanvas or else from virtualKey.
     */
    public static int key, virtualKey, frame, state, recordId, lastAwardId;
    public static int bookScrollX, bookScrollY;
    public static boolean gameStarting, autoclick, slowFlips;
    public static boolean hintMinimized = true;
    public static boolean manualKeyRelEnabled, manualKeyRel;
    public static int manualKeyRelK;
    public static String message, hintText, hintB1, hintB2;
    /** Waiting hints, four strings each: text, two button labels and the tag "award|id". */
    public static Vector hintStack = new Vector();
    public static int[] defRes = new int[5];
    public static final int defXorp = 65;
    public static Hashtable translate = new Hashtable();
    public static PackFont2 menu;
    public static Animation aPWorms;

    private static SoundManager sound;
    /**
     * A stack of state numbers as Integer; the score screen pops the top to decide where to go
     * next.
     */
    private static final Vector states = new Vector();
    /**
     * Set by checkStylus for one frame and cleared by resetStylus2.
     */
    private static boolean stylusTap;
    static boolean paused;
    /** Bit n set when award n was earned. */
    private static int awards;
    /**
     * The start of the session in epoch milliseconds; it is saved, so a continued session keeps
     * counting from its first start.
     */
    private static long sessionStart;

    public static void init()
    {
        // W and H must be known before the menu font, the worms and the animations are set up.
        initWH();
        MemCache.on();
        loadTranslate("/lang");
        menu = new PackFont2(0xFFFFFF);
        // A restarted activity keeps the old statics: the saved records are what counts.
        gameStarting = false;
        awards = 0;
        hintMinimized = true;
        hintStack.removeAllElements();
        states.removeAllElements();
        sound = new SoundManager(new String[] {"/s0", "/s1", "/s2", "/s3"}, SoundManager.MMAPI);
        // The sound setting is read before playMusic below, so music starts only as the saved
        // option allows.
        loadOptions();
        // Brings back the awards and any session in progress, so the menu can offer Continue.
        loadUserProfile(false);
        try
        {
            InputStream in = AppCtrl.getResourceAsStream("/midi");
            // A missing /midi asset or a missing track "0" only leaves the music unset; other
            // failures are logged and init continues.
            if (in != null) MidiPack.load(new DataInputStream(in));
            byte[] music = MidiPack.get("0");
            if (music != null) sound.setMidiData0(music);
        }
        catch (Exception e)
        {
            exception("midi", e);
        }
        playMusic();
        Menu.initLumiWorms(2);
        aPWorms = Animation.loadSP("/worm", null, 4, 4, 0);

        SocialNetworks.setEnable(true, Main.self.getAppProperty("SN-Ach-URL"), Main.self.getAppProperty("SN-Record-URL"));
        SocialNetworks.initLocalization(translate("lang"), translate("smsText"), translate("smsForm"), translate("smsNumber"),
                translate("ok"), translate("cancel"), translate("smsError"), translate("smsOk"));
        String networks = Main.self.getAppProperty("SN-Networks");
        // The locked images are loaded only when the app property lists networks.
        if (networks != null) SocialNetworks.initLockedImage(networks, "/sn", true);

        // The main menu is shown only when Platform.hibernateRestore returns false.
        if (!Platform.hibernateRestore()) showMainMenu();
    }

    /** "key: value" lines, UTF-8. */
    private static void loadTranslate(String name)
    {
        try
        {
            BufferedReader br = new BufferedReader(new InputStreamReader(AppCtrl.getResourceAsStream(name), "UTF-8"));
            for (String line; (line = br.readLine()) != null; )
            {
                int i = line.indexOf(':');
                // Lines without a colon, or with one in the first place, are skipped; only the
                // value is trimmed, so "ok: OK " stores "OK" under "ok". A later duplicate key
                // replaces an earlier one.
                if (i > 0) translate.put(line.substring(0, i), line.substring(i + 1).trim());
            }
            br.close();
        }
        catch (Exception e)
        {
            // A missing /lang asset fails inside the try and is only logged; the table stays empty
            // and every key is shown as itself.
            exception("translate", e);
        }
    }

    /** The same String object every time; a missing key is its own text. */
    public static String translate(String key)
    {
        String s = (String)translate.get(key);
        return s == null ? key : s;
    }

    public static boolean translateOn(String flag)
    {
        // Presence alone counts, so a key with an empty value still turns the flag on.
        return translate.containsKey(flag);
    }

    public static void initWH()
    {
        W = ScreenCanvas.width;
        H = ScreenCanvas.height;
        W2 = W >> 1;
        H2 = H >> 1;
        W4 = W >> 2;
        int m = Math.min(W, H);
        // The smaller side picks the art size: 320x480 gives 2 and 720x1280 gives 4.
        graphicsSize = m <= 240 ? 1 : m <= 320 ? 2 : m <= 480 ? 3 : 4;
    }

    public static String RES(String name)
    {
        return name;
    }

    public static Image loadSplash(String name)
    {
        return Animation.loadImage(name);
    }

    public static void showMainMenu()
    {
        setState(4);
        Menu.initItems();
        // Continue is offered first, and only while a session is in progress.
        if (gameStarting) Menu.addItem(translate("continue"), ITEM_CONTINUE, true);
        Menu.addItem(translate("newGame"), ITEM_NEW, true);
        // The label shows the current setting; select rebuilds the menu after a toggle so the
        // label follows.
        Menu.addItem(SoundManager.SoundIsOn ? translate("soundOn") : translate("soundOff"), ITEM_SOUND, true);
        Menu.addItem(translate("itemMoreGames"), ITEM_MORE, true);
        Menu.init(false, true);
    }

    public static void process()
    {
        frame++;
        // A real key wins over virtualKey; both are cleared, so one press is handled in one frame
        // only.
        key = ScreenCanvas.key != 0 ? ScreenCanvas.key : virtualKey;
        ScreenCanvas.key = 0;
        virtualKey = 0;
        Stylus.getStylusParam();

        // While a hint is open only the share panel runs, and the state machine waits until the
        // hint closes.
        if (!hintMinimized)
        {
            SocialNetworks.process();
            // Fire belongs to the share panel while it is open.
            if (key == 32 || key == 64 || !SocialNetworks.isInit())
            {
                key = 0;
                closeHint();
            }
            return;
        }

        switch (state)
        {
            case 4:
                if (Menu.process()) select(Menu.menuKey);
                break;
            case PLAY:
                if (Stylus.isDragged())
                {
                    // The book scrolls by how far the stylus moved since its last position.
                    bookScrollX += Stylus.stX - Stylus.stLastX;
                    bookScrollY += Stylus.stY - Stylus.stLastY;
                }
                // Going back to the menu keeps gameStarting set, so the session can be continued.
                if (key == 64) showMainMenu();
                else if (key == 16 || (Stylus.isReleased() && ScreenCanvas.stylusDpix < Stylus.ST_CORRECT_PRESSED)) endSession();
                break;
            case 5:
                SocialNetworks.process();
                if (key == 32 || (key == 16 && !SocialNetworks.isInit()))
                {
                    if (SocialNetworks.isInit()) SocialNetworks.deinit(false);
                    // The top entry is read before it is removed; after endSession that is 26,
                    // which on the next frame leads to the main menu.
                    setState(((Integer)states.lastElement()).intValue());
                    states.removeElementAt(states.size() - 1);
                }
                break;
            case 26:
                showMainMenu();
                break;
        }
    }

    private static void select(int menuKey)
    {
        if (menuKey == 64)
        {
            // Clearing Main.isActive ends the game; Application.onDestroy clears the same flag.
            Main.isActive = false;
            return;
        }
        switch (Menu.menuId[Menu.menuActive])
        {
            case ITEM_CONTINUE:
                continueGame();
                break;
            case ITEM_NEW:
                gameStarting = true;
                // A new session restarts the clock and centers the scroll on the screen.
                sessionStart = System.currentTimeMillis();
                bookScrollX = W2;
                bookScrollY = H2;
                Menu.setLumiWormsTo(0, 0);
                setState(PLAY);
                break;
            case ITEM_SOUND:
                SoundManager.SoundIsOn = !SoundManager.SoundIsOn;
                // Saved at once, so the choice survives even if deinit never runs.
                saveOptions();
                if (SoundManager.SoundIsOn) playMusic();
                else sound.stop();
                showMainMenu();
                break;
            case ITEM_MORE:
                try
                {
                    Main.self.platformRequest(Main.self.getAppProperty("More-Games-URL"));
                }
                catch (Exception e)
                {
                    // A failed request is only logged, and the menu stays as it was.
                    exception("more games", e);
                }
                break;
        }
    }

    /** The result is the session's length in whole seconds; the first finished one earns award 1. */
    private static void endSession()
    {
        gameStarting = false;
        // For example, 95400 ms gives a record of 95.
        recordId = (int)((System.currentTimeMillis() - sessionStart) / 1000);
        message = Utils.format(translate("result"), "" + recordId);
        // 26 is pushed before showing state 5, so leaving the score screen pops back to 26 and
        // then to the menu.
        pushState(26);
        setState(5);
        SocialNetworks.setRecordUrl(recordId);
        SocialNetworks.init(Main.self, translate("title"));
        // Award 1 is bit 1 (value 2) and is given only for the first finished session.
        if ((awards & 2) == 0)
        {
            awards |= 2;
            pushHint(translate("award1"), translate("ok"), translate("share"), "award|1");
        }
        // Saved at once, so the award and the cleared session survive a restart.
        saveUserProfile();
    }

    /** Shows the hint, or stacks it while another is open. */
    public static void pushHint(String text, String b1, String b2, String tag)
    {
        if (!hintMinimized)
        {
            // Queued as four strings in a fixed order that closeHint reads back in groups of four.
            hintStack.addElement(text);
            hintStack.addElement(b1);
            hintStack.addElement(b2);
            hintStack.addElement(tag);
            return;
        }
        hintText = text;
        hintB1 = b1;
        hintB2 = b2;
        // "award|1" gives 1; with no '|' indexOf returns -1, so the whole tag is parsed.
        lastAwardId = Integer.parseInt(tag.substring(tag.indexOf('|') + 1));
        hintMinimized = false;
        SocialNetworks.setAchUrl(lastAwardId);
        SocialNetworks.init(Main.self);
    }

    private static void closeHint()
    {
        // Marked closed first, so the pushHint below shows the next hint instead of queueing it
        // again.
        hintMinimized = true;
        if (SocialNetworks.isInit()) SocialNetworks.deinit(false);
        if (hintStack.size() >= 4)
        {
            String[] h = new String[4];
            for (int i = 0; i < 4; i++)
            {
                // Taken from the front, so queued hints appear in the order they arrived.
                h[i] = (String)hintStack.elementAt(0);
                hintStack.removeElementAt(0);
            }
            pushHint(h[0], h[1], h[2], h[3]);
        }
    }

    public static void draw(Graphics g)
    {
        switch (state)
        {
            case 4:
                if (Menu.mainBg == null) Menu.drawBackground(g);
                Menu.draw(g);
                break;
            case PLAY:
                Menu.drawBackground(g);
                // Angles are kept in 0..359; worm 0 turns 12 degrees per frame and completes a
                // circle every 30 frames, worm 1 every 45.
                Menu.LW(g, 0, Utils.cosA((frame * 12) % 360) >> 12, Utils.sinA((frame * 12) % 360) >> 12, 0, 1);
                Menu.LW(g, 1, -Utils.sinA((frame * 8) % 360) >> 12, Utils.cosA((frame * 8) % 360) >> 12, 0, 2);
                break;
            case 5:
                Menu.drawBackground(g);
                // Below the award hint's frame, which ends at 5.5 font heights (lastLayer).
                menu.drawString(g, message, W2, menu.height() * 7, Graphics.HCENTER | Graphics.VCENTER);
                break;
            default:
                Menu.drawBackground(g);
        }
    }

    /** The open hint and the share panel, over everything else. */
    public static void lastLayer(Graphics g)
    {
        if (!hintMinimized)
        {
            int fh = menu.height();
            // Starts at W/8 and is W - W/4 wide, so it is centered: for W 480, x is 60 and the
            // width is 360. It spans four font heights from fh, and the text rows at 2 fh and 4 fh
            // fall inside it.
            drawFrame(g, W >> 3, fh, W - (W >> 2), fh * 4, true, fh >> 1);
            menu.drawString(g, hintText, W2, fh * 2, Graphics.HCENTER | Graphics.VCENTER);
            menu.drawString(g, hintB1 + "  |  " + hintB2, W2, fh * 4, Graphics.HCENTER | Graphics.VCENTER);
        }
        SocialNetworks.draw(g);
    }

    public static void drawFrame(Graphics g, int x, int y, int w, int h, boolean filled, int border)
    {
        g.setColor(0x4060A0);
        // The border is a larger rectangle painted first, with the inner box drawn over it.
        g.fillRect(x - border, y - border, w + (border << 1), h + (border << 1));
        g.setColor(0x102040);
        g.fillRect(x, y, w, h);
    }

    public static int tiledButtonH(int type)
    {
        // Half the height of button tile 4.
        return Menu.aMenu2.h(4) >> 1;
    }

    /** A row of button tiles in the look of state (0 normal, 1 disabled, 2 selected, 3 pressed). */
    public static void drawTiledButton(Graphics g, int x, int y, int w, String text, int type, int state)
    {
        int h = Menu.aMenu2.h(4);
        // The tile for state is centered within the height of tile 4, so shorter tiles line up
        // with the text.
        Menu.aMenu2.fillH(g, state, x, y + ((h - Menu.aMenu2.h(state)) >> 1), w);
        menu.drawString(g, text, x + (w >> 1), y + (h >> 1), Graphics.HCENTER | Graphics.VCENTER);
    }

    /** A tap of this frame (a release that did not drag) lands inside the box. */
    public static boolean stylusIn(Graphics g, int x, int y, int w, int h)
    {
        // The box is half-open: x counts but x + w does not, so boxes that touch never both take
        // one tap.
        return stylusTap && ScreenCanvas.stylusX >= x && ScreenCanvas.stylusX < x + w
                && ScreenCanvas.stylusY >= y && ScreenCanvas.stylusY < y + h;
    }

    public static void checkStylus()
    {
        // A release that moved less than ST_CORRECT_PRESSED counts as a tap, and a drag does not.
        stylusTap = ScreenCanvas.stylusReleased && ScreenCanvas.stylusDpix < Stylus.ST_CORRECT_PRESSED;
    }

    public static void resetStylus2()
    {
        stylusTap = false;
        ScreenCanvas.stylusReleased = false;
        ScreenCanvas.stylusPressed = false;
    }

    /** Index of v among the menu's items, or -1. */
    public static int indexOf(int[] a, int v)
    {
        // Only the first Menu.nItems entries are searched, so stale entries past the current items
        // are ignored.
        for (int i = 0; i < Menu.nItems; i++) if (a[i] == v) return i;
        return -1;
    }

    public static int limit(int v, int min, int max)
    {
        // limit(15, 0, 10) gives 10 and limit(-3, 0, 10) gives 0.
        return v < min ? min : v > max ? max : v;
    }

    public static void setState(int s)
    {
        state = s;
    }

    public static void pushState(int s)
    {
        states.addElement(new Integer(s));
    }

    public static boolean isGame()
    {
        return gameStarting;
    }

    public static void continueGame()
    {
        if (gameStarting) setState(PLAY);
        else showMainMenu();
    }

    /** Every frame is drawn, so there is nothing to request. */
    public static void forceRedraw()
    {
    }

    public static void play(int i)
    {
        // sound is null after deinit, so late sound requests are skipped; effects play once, while
        // music uses -1.
        if (sound != null) sound.play(i, 1);
    }

    private static void playMusic()
    {
        if (sound.isLoaded(0)) sound.play(0, -1);
    }

    /** A session in play goes back to the menu, which offers to continue it. */
    public static void paused()
    {
        // Repeated pause calls do nothing until restored runs.
        if (paused) return;
        paused = true;
        if (sound != null) sound.stop();
        // A session in play moves to the menu with gameStarting still set, so Continue picks it up
        // again.
        if (state == PLAY) showMainMenu();
    }

    public static void restored()
    {
        if (!paused) return;
        paused = false;
        if (sound != null) playMusic();
    }

    public static void stop()
    {
        if (sound != null) sound.stop();
    }

    public static void deinit()
    {
        // The records are written before the sound and social resources go away.
        saveOptions();
        saveUserProfile();
        if (sound != null) sound.destroy();
        sound = null;
        MidiPack.unload();
        SocialNetworks.deinit(true);
    }

    public static void saveOptions()
    {
        // One byte: 1 when sound is on, 0 when it is off.
        Utils.saveRecord(OPTIONS, new byte[] {(byte)(SoundManager.SoundIsOn ? 1 : 0)});
    }

    public static void loadOptions()
    {
        byte[] b = Utils.loadRecord(OPTIONS);
        if (b != null) SoundManager.SoundIsOn = b[0] != 0;
    }

    /** Awards earned and the game in progress. */
    public static void saveUserProfile()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // 13 bytes in all: a 4-byte int, a 1-byte boolean and an 8-byte long, read back in the
            // same order by loadUserProfile.
            out.writeInt(awards);
            out.writeBoolean(gameStarting);
            out.writeLong(sessionStart);
            Utils.saveRecord(PROFILE, bytes.toByteArray());
        }
        catch (Exception e)
        {
            exception("save profile", e);
        }
    }

    /** restoring: called by Platform while it brings back a saved Bundle. */
    public static void loadUserProfile(boolean restoring)
    {
        byte[] b = Utils.loadRecord(PROFILE);
        // With no saved profile the current values stay as they are.
        if (b == null) return;
        try
        {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
            awards = in.readInt();
            gameStarting = in.readBoolean();
            // A record shorter than 13 bytes stops at the first missing field; the fields read
            // before it keep their new values and the error is logged.
            sessionStart = in.readLong();
        }
        catch (Exception e)
        {
            exception("load profile", e);
        }
    }

    public static void log(String s)
    {
        Log.d("musaicbox", s);
    }

    public static void exception(String where, Exception e)
    {
        Log.e("musaicbox", where, e);
    }
}
