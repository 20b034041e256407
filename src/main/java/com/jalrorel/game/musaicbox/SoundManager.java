/*
 * Loads one player per sound name from the app assets and keeps it in Players, where the slot
 * index is the name's index. A slot plays only when the static SoundIsOn flag is set and that slot
 * is not already playing. Playback starts by seeking to zero, and the seek-complete callback calls
 * start. The completion callback seeks back again for counted repeats. setMidiData0 writes raw
 * MIDI bytes to a private file and replaces slot 0 with a player over that file. The instance
 * registers for application status, so onStop pauses all slots; destroy releases the players and
 * unregisters.
 */
package com.jalrorel.game.musaicbox;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class SoundManager implements AppCtrl.ApplicationStatusListener
{
    public static int MMAPI             =   0;
    public static int MMAPI_IDEN        =   1;
    public static int MMAPI_MOTOROLA    =   2;
    public static int MMAPI_NOTHREAD    =   3;
    public static int MMAPI_NOTHREAD_2  =   4;
    
    /**
     * Order matters: createPlayer keeps the first extension that opens, so for one name .ogg is
     * tried before .mp3 and .mid.
     */
    private static String[] FILE_EXTENSIONS = new String[] {".ogg", ".mp3", ".mid"};
    
    /**
     * One entry per constructor name, in the same order; an entry is null when no extension
     * loaded, and the array itself is null after destroy.
     */
    public MediaPlayerAdequate[]        Players;

    /**
     * Shared by every instance; play and vibrate read these on each call.
     */
    public static boolean   SoundIsOn   =   false;
    /**
     * Static, so constructing any SoundManager replaces it, and destroy on any instance clears it
     * for all.
     */
    private static Vibrator vibrator    =   null;
    public static boolean   VibraIsOn   =   false;

    public SoundManager (String[] fn, int thread_create_mode)
    {
        this (null, null, fn, thread_create_mode, false);
    }
    
    public SoundManager (String[] fn, int thread_create_mode, boolean setPrio_MIN)
    {
        this (null, null, fn, thread_create_mode, setPrio_MIN);
    }
    
    public SoundManager (MIDlet m, Canvas c, String[] fn, int thread_create_mode, boolean setPrio_MIN)
    {
        // Every name is loaded here, at construction; play, stop, isLoaded and isPlayed take these
        // slot indices.
        Players   =   new MediaPlayerAdequate[fn.length];
        
        for (int i = 0; i < fn.length; i++)
        {
            Players[i]   =   createPlayer(fn[i]);
        }

        // AppCtrl.context must be set before a SoundManager is constructed.
        vibrator    =   (Vibrator)AppCtrl.context.getSystemService(Context.VIBRATOR_SERVICE);

        AppCtrl.addApplicationStatusListener(this);
    }
    
    public void setPriority(String resname)
    {
        
    }

    public void destroy ()
    {
        // After destroy, Players is null, so the slot methods and stopAll must not be called on
        // this instance again.
        vibrator    =   null;
        if (Players != null) {
            for (int i = 0; i < Players.length; i++)
            {
                if (Players[i] != null) {
                    Players[i].release();
                    Players[i]   =   null;
                }
            }
            Players   =   null;
        }
        AppCtrl.removeApplicationStatusListener(this);
    }

    // tries each known extension and returns the first player that loads
    public MediaPlayerAdequate createPlayer(String resname)
    {
        // For example, resname "theme" tries theme.ogg, then theme.mp3, then theme.mid; a failed
        // open or prepare is printed and the next extension is tried.
        for (int i = 0; i < FILE_EXTENSIONS.length; ++i) {
            try {
                AssetFileDescriptor afd =  AppCtrl.getResourceAsAssetFileDescriptor(
                        resname + FILE_EXTENSIONS[i]);
                if (afd != null) {
                    try {
                        return new MediaPlayerAdequate(afd);
                    }
                    finally {
                        // The descriptor is closed whether or not the player was built;
                        // MediaPlayer allows closing it once setDataSource has returned.
                        afd.close();
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void setMidiData0(byte[] data)
    {
	    try{
	        // Pauses every slot, so nothing is playing while slot 0 is swapped.
	        stop();
	        
		    // Each call overwrites the same private file in the app's files directory.
		    FileOutputStream fileOut = AppCtrl.context.openFileOutput("t.mid", Context.MODE_PRIVATE);
			DataOutputStream out = new DataOutputStream(fileOut);        
			try {
				out.write(data);
				out.flush();
			}
			finally {
				out.close();
			}
			
			File f = AppCtrl.context.getFileStreamPath("t.mid");
			
			// The old slot 0 player is released only after the new data is written; if writing
			// throws, slot 0 stays as it was.
			destroyMidiData0();
			
			// stateReady is set only by the onPrepared callback, and play ignores a player until
			// it is set; the loop below gives that callback time to arrive.
			Players[0] = new MediaPlayerAdequate(f);
            // wait up to about a second for the player to get ready
            for (int i = 0; i < 100 && !Players[0].stateReady; ++i) {
                Utils.sleep(10);
            }
		} 
		catch (Exception e) {
		    e.printStackTrace();
		}
    }
    
    public void destroyMidiData0()
    {
	    // Slot 0 must exist, so the instance needs at least one name.
	    if (Players[0] != null) {
	        Players[0].release();
            Players[0]   =   null;
	    }
    }

    public boolean isLoaded (int i)
    {
        return Players[i] != null;
    }

    public boolean isPlayed (int i)
    {
        return Players[i] != null && Players[i].isPlaying ();
    }

    public boolean isPlayed() 
    {
        return false;
    }
    /**
     * Returns i when sound is on and the slot is loaded, otherwise -1. A player that is already
     * playing is not restarted. loopCount is the play count, and -1 loops forever.
     */
    public int play (int i, int loopCount)
    {
        if (SoundIsOn && (Players[i] != null))
        {
            // A paused player also reports not playing, so a call here restarts it from the
            // beginning with seekTo(0) rather than resuming it.
            if (! Players[i].isPlaying()) {
                try {
                    Players[i].play(loopCount);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            i   =   -1;
        }
        
        return i;
    }

    public void stop(int i)
    {
        if (Players[i] != null && Players[i].isPlaying()) 
        {
            // pause rather than stop keeps the player prepared, so a later play can seek and start
            // it without preparing again.
            Players[i].pause();
        }
    }

    public void stop()
    {
        stopAll();
    }

    public void stopAll()
    {
        for (int i = 0; i < Players.length; i++)
        {
            stop(i);
        }
    }

    /**
     * Does nothing while vibration is off or after destroy has cleared the shared vibrator;
     * duration is passed to Vibrator.vibrate in milliseconds.
     */
    public static void vibrate (int duration) 
    {
        if (VibraIsOn && vibrator != null) {
            vibrator.vibrate(duration);
        }
    }

    /**
     * Prepares synchronously in its constructor and reports readiness through stateReady; loops
     * holds the plays still to go and is counted down in onCompletion.
     */
    private class MediaPlayerAdequate extends MediaPlayer
            implements MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnPreparedListener {

        public int loops = 1;
        public boolean stateReady = false;
        
        public MediaPlayerAdequate(AssetFileDescriptor assetFd) throws IllegalArgumentException, IllegalStateException, IOException {
            super();
            try {
                // The offset and length limit reading to this asset's slice of the file the
                // descriptor points into.
                setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
                setOnSeekCompleteListener(this);
                setOnCompletionListener(this);
                setOnPreparedListener(this);
                prepare();
            }
            catch (IOException | RuntimeException e) {
                // A player that does not prepare is released here, since no caller gets it.
                release();
                throw e;
            }
        }
        
        public MediaPlayerAdequate(File f) throws IllegalArgumentException, IllegalStateException, IOException {
            super();
            try {
                setDataSource(AppCtrl.context, Uri.fromFile(f));
                setOnSeekCompleteListener(this);
                setOnCompletionListener(this);
                setOnPreparedListener(this);
                prepare();
            }
            catch (IOException | RuntimeException e) {
                // A player that does not prepare is released here, since no caller gets it.
                release();
                throw e;
            }
        }

        // playback actually starts in onSeekComplete
        public void play(int loopCount) {
            if (stateReady) {
                loops = loopCount;

                // With -1, MediaPlayer repeats on its own and the completion callback is not used,
                // so loops does not count down; a loopCount of 0 or 1 gives one play.
                setLooping(loopCount == -1);
                seekTo(0);
            }
        }

        public void onSeekComplete(MediaPlayer mp) {
            // Runs after every seek, including the seeks made by onCompletion, which is how
            // repeated plays start again.
            mp.start();
        }
        
        /**
         * loops counts total plays. With loopCount = 3 it seeks back at 3 and at 2, then stops at 1,
         * giving three plays.
         */
        public void onCompletion(MediaPlayer mp) {
            if (loops > 1) {
                --loops;
                mp.seekTo(0);
            }
        }
        
        public void onPrepared(MediaPlayer mp) {
            stateReady = true;
        }
        
        public void release() {
            // Cleared before the native release, so play ignores this object afterwards.
            stateReady = false;
            super.release();
        }
    }

    public void onStart() {
        
    }
    
    public void onStop() {
        // Pauses all slots when the application stops; onStart does not resume them.
        stop();
    }

}
