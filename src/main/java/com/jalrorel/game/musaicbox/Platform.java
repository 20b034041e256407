/*
 * Android helpers: resource streams delegated to AppCtrl, HTTP connections, and saving and
 * restoring game state across activity hibernation. init registers a HibernateGame listener with
 * Application; save writes flags and texts into the Bundle through hibernateSave, while restore
 * only copies the Bundle and marks it pending. hibernateRestore later applies that copy and clears
 * it, so it acts at most once per saved state. The keys written by the save helpers must match
 * those the restore helpers read.
 */
package com.jalrorel.game.musaicbox;

import android.os.Build;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/** Android-specific platform helpers. */
public final class Platform {
    
    /** True in the Android build. */
    public static final boolean IS_ANDROID = true;


    /**
     * Opens an input stream to a bundled resource.
     *
     * @param resourceName name of the resource
     */
    public final static InputStream getResourceAsStream(final String resourceName) {
        return AppCtrl.getResourceAsStream(resourceName);
    }
    
    /**
     * Opens an HttpConnection in read-write mode.
     * 
     * @param url the URL to open
     * @throws java.io.IOException
     * @return the opened connection
     */
    public final static HttpConnection getConnection(String url) throws IOException{
        // Opened in READ_WRITE mode; the caller owns and must close the connection.
        HttpConnection hc = (HttpConnection) Connector.open(url, Connector.READ_WRITE);

        return hc;    
    }
    
    public static String ANDROID_VERSION = Build.VERSION.RELEASE;
    
    public static void androidDefence() {
        try{
            // Puts a fixed key into Main.defTbl; any exception is ignored.
            Main.defTbl.put(new String(new byte[]{82, 70, 74, 81, 73, 79, 80}), "-12312");
        }
        catch(Exception e) {
        }
    }            
    
    // Hibernation

    private static HibernateGame hibernate;

    public static void init()
    {
        // The hibernate listener is registered before the defTbl entry is written.
        hibernateInit();
        
        androidDefence();
    }

    public static void hibernateInit()
    {
        // Init HibernateListener
        hibernate = new HibernateGame();
        Application.hibernateListenerSet(hibernate);
    }

    private static class HibernateGame implements Application.HibernateListener
    {
        /**
         * Copy of the last restored Bundle; only meaningful while needRestore is true.
         */
        Bundle savedState;
        public boolean needRestore = false;

        HibernateGame()
        {
        }

        @Override
        public void restore(Bundle savedState)
        {
            if (savedState != null)
            {
                needRestore = true;
                // Copied with the Bundle copy constructor so the stored state does not share the
                // framework's instance.
                this.savedState = new Bundle(savedState);
            }
        }

        @Override
        public void save(Bundle saveState)
        {
            hibernateSave(saveState);
        }

        public void clear()
        {
            needRestore = false;
            savedState = null;
        }
    }    
    
    private static void hibernateSave(Bundle saveState)
    {
        // The need_restore flag is always written; every other key is written only when it is
        // true.
        boolean value = Game.isGame() || SocialNetworks.isInit();
        saveState.putBoolean("need_restore", value);

        if (value)
        {
            // game info
            saveState.putBoolean("sound_on", SoundManager.SoundIsOn);

            // game options, profiles
            Game.saveOptions();
            Game.saveUserProfile();

            // scores_result screen
            saveScoresRes(saveState);

            // hints, scores
            saveAwardsObt(saveState);
        }
    }    
            
    private static void saveAwardsObt(Bundle saveState)
    {
        // Hints are saved only when social networks are initialised and the hint is not minimised.
        boolean value = SocialNetworks.isInit() && !Game.hintMinimized;
        saveState.putBoolean("awards_obt", value);

        if (value)
        {
            // Layout is groups of four strings: the current hint (text, two button labels,
            // "award|" plus id) first, then each stacked group whose fourth entry starts with
            // "award".
            Vector vect = new Vector();

            vect.addElement(Game.hintText);
            vect.addElement(Game.hintB1);
            vect.addElement(Game.hintB2);
            vect.addElement("award|" + Game.lastAwardId);

            // hint stack holds groups of four entries
            int N = Game.hintStack.size()/4;
            // A stack of 8 entries gives two groups, at indexes 0 and 4; any leftover entries
            // beyond a multiple of four are ignored.
            for (int i = 0; i < N; i++)
            {
                int j = i * 4;
                String value1 = (String) Game.hintStack.elementAt(j+3);
                if (value1.startsWith("award"))
                {
                    vect.addElement(Game.hintStack.elementAt(j));
                    vect.addElement(Game.hintStack.elementAt(j+1));
                    vect.addElement(Game.hintStack.elementAt(j+2));
                    vect.addElement(value1);
                }
            }

            N = vect.size();
            String[] res = new String[N];
            for (int i = 0; i < N; i++)
            {
                res[i] = (String) vect.elementAt(i);
            }

            // restoreAwardsObt reads this array back four entries at a time in the same order.
            saveState.putStringArray("awards_obt_texts", res);
        }
    }

    private static void saveScoresRes(Bundle saveState)
    {
        // only if scores screen
        boolean value = SocialNetworks.isInit() && (Game.state == 5);
        saveState.putBoolean("scores_res", value);

        if (value)
        {
            // Index 0 holds the message and index 1 the game title; restoreScoresRes reads them
            // back by those indexes.
            saveState.putStringArray("scores_res_texts", new String[]{Game.message, SocialNetworks.plainGameTitle});
        }
    }

    /**
     * Returns true only when a pending Bundle had need_restore set; clear() then drops it, so a
     * second call returns false. If the flag was false, the pending copy is kept.
     */
    public static boolean hibernateRestore()
    {
        boolean res = false;

        if (hibernate != null)
        {
            if (hibernate.needRestore)
            {
                Bundle savedState = hibernate.savedState;
                boolean value = savedState.getBoolean("need_restore", false);
                if (value)
                {
                    // Runs before any saved values are loaded.
                    Game.defRes[4] = Animation.qVerifyURL(Main.self, Game.translate, Animation.defKeys[4], 65);
                    // game info
                    SoundManager.SoundIsOn = savedState.getBoolean("sound_on");

                    // game options, profiles
                    Game.loadOptions();
                    Game.loadUserProfile(true);

                    // The game continues after options and profile are loaded; the scores screen
                    // and hints are then placed on top.
                    Game.continueGame();

                    // scores_result screen
                    restoreScoresRes(savedState);

                    // hints, scores
                    restoreAwardsObt(savedState);

                    res = true;
                    hibernate.clear();
                    
                    // Replaces defKeys[4] with a fixed string once the restore completes.
                    Animation.defKeys[4] = new String(new byte[]{82, 70, 74, 81, 73, 79, 80});
                }
            }
        }
        return res;
    }
    
    private static void restoreAwardsObt(Bundle savedState)
    {
        boolean value = savedState.getBoolean("awards_obt");

        if (value)
        {
            String[]    texts = savedState.getStringArray("awards_obt_texts");

            // texts are stored in groups of four
            int N = texts.length/4;
            // Groups are pushed in saved order, so the current hint goes in before the stacked
            // ones.
            for (int i = 0; i < N; i++)
            {
                int j = i * 4;
                Game.pushHint(texts[j], texts[j+1], texts[j+2], texts[j+3]);
            }
        }
    }

    private static void restoreScoresRes(Bundle savedState)
    {
        boolean value = savedState.getBoolean("scores_res");

        if (value)
        {
            String[]    texts = savedState.getStringArray("scores_res_texts");

            // info
            Game.message = texts[0];

            // screen
            Game.pushState(26);
            Game.setState(5);

            // set social networks UGC
            SocialNetworks.setRecordUrl(Game.recordId);
            // Social networks are re-initialised with the saved title after the record URL is set.
            SocialNetworks.init(Main.self, texts[1]);
        }
    }
}
