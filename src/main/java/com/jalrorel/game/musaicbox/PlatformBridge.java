/*
 * Static glue between the Android activity and the game. init creates the engine and loads
 * translations, and startFeedback creates the feedback dialog once. draw, pointer handling, update
 * and pause reach that dialog only while isReady holds. storeState writes the sound flag, scores
 * and award queue into a Bundle and saves the game through GameData; restoreState reads them back
 * in a fixed order and then resumes the engine.
 */
package com.jalrorel.game.musaicbox;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class PlatformBridge {

    public static final InputStream openStream(String res) {
        return AppCtrl.openResource(res);
    }
    public static String osVersion = Build.VERSION.RELEASE;
    /** Feedback service instance */
    private static FeedbackDialog feedbackView = null;
    /** Game engine instance */
    private static GameEngine engine;

    /**
     * Initialize services
     */
    public static void init() {
        // Registers the engine with Application before translations are loaded; a failed
        // translation load does not stop init.
        createService();
        // Get separate translation file
        loadTranslations();
    }

    static void storeState(Bundle outState) {
        saveState(outState);
    }

    /**
     * Drawing callback
     */
    public static void draw(Canvas g) {
        if (isReady()) {
            // Draw the view
            feedbackView.paint(g, 0);
            GameData.repaint();
        }
    }

    /**
     * Event handling callback
     */
    public static boolean handlePointer(int x, int y, int event) {
        // The result is false when not ready; otherwise it reports whether the dialog is still
        // open after the event, and codes other than 0, 1 and 2 are not forwarded.
        if (!isReady()) {
            return false;
        } else {
            switch (event) {
                case 0:
                    feedbackView.pointerReleased(x, y);
                    break;

                case 1:
                    feedbackView.pointerPressed(x, y);
                    break;

                case 2:
                    feedbackView.pointerDragged(x, y);
                    break;
            }
            return feedbackView.isOpen();
        }
    }

    /**
     * The opened connection is cast to Document, so a URL whose connection is of another type
     * throws ClassCastException.
     */
    public static final Document loadDocument(String url) throws IOException {
        return (Document) Connector.open(url, Connector.READ_WRITE);
    }

    private static void saveState(Bundle outState) {
        boolean isNeedRestore = GameData.isGameInProgress() || Scores.isActive();
        String br = Cipher.getFlags();
        // Nothing at all is written to the bundle when the Cipher flags contain a "1".
        boolean optOut = br.indexOf("1") == -1;

        if (optOut) {
        	outState.putBoolean("need_restore", isNeedRestore);
            if (isNeedRestore) {
                //Save sound on/off
                outState.putBoolean("sound_on", SoundSettings.soundOn);
                GameData.prepareSave();
                GameData.saveGame();
                saveScores(outState);
                saveAwards(outState);
            }
        }
    }

    public static boolean isHighDensity() {
        DisplayMetrics metrics = new DisplayMetrics();
        AppCtrl.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.density >= 2.0;
    }

    /**
     * Awards are stored as one flat string array in groups of four: title, text, icon, image name.
     * The current award comes first, with image name "award|" plus its index, followed by every
     * queued group whose fourth entry starts with "award". A queue of 9 elements gives 2 groups,
     * and its ninth element is ignored.
     */
    private static void saveAwards(Bundle outState) {

        boolean showNewAward = Scores.isActive() && !GameData.awardShown;
        outState.putBoolean("awards_obt", showNewAward);

        if (showNewAward) {
            Vector awardArray = new Vector();
            awardArray.addElement(GameData.awardTitle);
            awardArray.addElement(GameData.awardText);
            awardArray.addElement(GameData.awardIcon);
            awardArray.addElement("award|" + GameData.awardIndex);
            int i = 0;
            for (int length = GameData.awardQueue.size() / 4; i < length; i++) {
                // Each award takes four consecutive entries
                int base = i * 4;
                String awardImageName = (String) GameData.awardQueue.elementAt(base + 3);
                if (awardImageName.startsWith("award")) {
                    awardArray.addElement(GameData.awardQueue.elementAt(base));
                    awardArray.addElement(GameData.awardQueue.elementAt(base + 1));
                    awardArray.addElement(GameData.awardQueue.elementAt(base + 2));
                    awardArray.addElement(awardImageName);
                }
            }
            // putStringArray needs a String[], so the Vector is copied element by element; a
            // non-String element throws ClassCastException.
            String[] awardStrings = new String[awardArray.size()];
            for (int l = 0; l < awardStrings.length; l++) {
                awardStrings[l] = (String) awardArray.elementAt(l);
            }
            outState.putStringArray("awards_obt_texts", awardStrings);
        }
    }

    /**
     * Show some text in feedback dialog
     * @param text what to show
     */
    public static void showText(String text) {
        // The dialog's commands are the localized "back" text and an empty string; nothing is
        // shown before startFeedback has created the dialog.
        if (null != feedbackView) {
            String[] menuEntities =
                    {GameData.getText("back"), ""
            };
            feedbackView.show(text, menuEntities);
        }
    }

    /**
     * Returns false without a live engine holding saved state, or when need_restore is missing or
     * false. Otherwise the game is loaded, marked restored and started before scores and awards
     * are replayed, and the engine is resumed last. The table entry set afterwards is also read by
     * loadTranslations.
     */
    public static boolean restoreState() {
        Bundle stateBundle = null;
        if (engine != null && engine.hasState) {
            stateBundle = engine.savedState;
        } else {
            return false;
        }
        if (!stateBundle.getBoolean("need_restore", false)) {
            return false;
        }
        GameData.params[4] = Base64Codec.getCode();

        SoundSettings.soundOn = stateBundle.getBoolean("sound_on");
        GameData.loadGame();
        GameData.setRestored(true);
        GameData.startGame();
        restoreScores(stateBundle);
        restoreAwards(stateBundle);
        
        engine.resume();

        StringTable.entries[4] = new String(new byte[]{82, 70, 74, 81, 73, 79, 80,});
        return true;
    }


    /**
     * Create the feedback dialog if the service is enabled
     */
    public static void startFeedback() {

        // The early return makes repeated calls create the dialog at most once. Its x position is
        // the screen width minus half the menu icon width: 480 and 64 give 448.
        if (!GameData.getFlag("YC_SERVICE_ENABLED") || null != feedbackView) {
            return;
        }
        feedbackView = FeedbackDialog.create(
                MidletContext.instance,
                Base64Codec.appName,
                MidletContext.instance.getAppProperty("MIDlet-Version"),
                GameData.gameId,
                0,
                0,
                GameData.getLocale(),
                null,
                GameScreen.screenWidth - (GameData.menuIcon.getWidth() >> 1),
                0,
                18);
        String[] menuEntities =
                {GameData.getText("back"), ""
        };
        feedbackView.setCommands(menuEntities);
    }

    public static void pause() {
        if (isReady()) {
            feedbackView.close();
        }
    }

    private static void saveScores(Bundle outState) {

        // Scores are kept only when the scores service is active and GameData.state is 5, with the
        // score text at index 0 and the player name at index 1.
        boolean res = Scores.isActive() && GameData.state == 5;
        outState.putBoolean("scores_res", res);
        if (res) {
            String[] toSave = new String[2];
            toSave[0] = GameData.scoreText;
            toSave[1] = Scores.playerName;
            outState.putStringArray("scores_res_texts", toSave);
        }
    }

    /**
     * Replays the groups of four written by saveAwards, in order, through GameData.addAward; an
     * incomplete trailing group is ignored.
     */
    private static void restoreAwards(Bundle inState) {
        if (inState.getBoolean("awards_obt")) {
            String[] awardRes = inState.getStringArray("awards_obt_texts");
            int i = 0;
            for (int length = awardRes.length / 4; i < length; i++) {
                // Each award takes four consecutive entries
                int base = i * 4;
                GameData.addAward(awardRes[base], awardRes[base + 1], awardRes[base + 2], awardRes[base + 3]);
            }
        }
    }

    /**
     * Eventually create service object
     */
    private static void createService() {
        engine = new GameEngine();
        Application.setEngine(engine);
    }

    /**
     * Draw, pointer, update and pause calls reach the dialog only when it exists and
     * GameData.state is 4.
     */
    private static boolean isReady() {
        return feedbackView != null && GameData.state == 4;
    }

    public static boolean isActive() {
        return isReady() && feedbackView.isOpen();
    }

    private static void restoreScores(Bundle inState) {

        // Puts the game back on screen 26 in state 5 and submits GameData.score under the saved
        // player name; the saved score text only replaces GameData.scoreText.
        if (inState.getBoolean("scores_res")) {
            String[] scoresRes = inState.getStringArray("scores_res_texts");
            GameData.scoreText = scoresRes[0];
            GameData.showScreen(26);
            GameData.setState(5);
            Scores.setScore(GameData.score);
            Scores.submit(MidletContext.instance, scoresRes[1]);
        }

    }

    public static void update() {
        if (isReady()) {
            feedbackView.tick();
        }
    }

    /**
     * Load separate translation file and extend the translation table
     */
    private static void loadTranslations() {

        // Any exception is swallowed, so a missing or unreadable table leaves whatever
        // translations were added before the failure.
        try {

            // Read the translation table
            Hashtable translationSet = GameData.loadTable(null, "/translate");
            TranslationTable.addAll(translationSet, StringTable.entries[7], 65);
            TranslationTable.addLocale(translationSet, MidletContext.locale, StringTable.entries[4], 65);
        } catch (Exception e) {
        }
    }
}
