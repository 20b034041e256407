/*
 * Splash activity that hands itself to the shared LMGContext, then builds and starts an LMGFlow
 * with itself as the observer. The flow's status callbacks through notify decide whether to open
 * the game activity or just close the splash.
 */
package gc.tanla;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.jalrorel.game.musaicbox.Application;

public class GameSplashL extends Activity implements LMGObserver {
	
	public static final int MENU_START_GAME = 1;
	public static final int MENU_UPDATE     = 3;
	/**
	 * These status codes are compared by value in notify. They are not final, so reassigning one
	 * changes which callbacks notify acts on.
	 */
	public static int STATUS_START_GAME = 2;
	public static int STATUS_VALID_LICENSE = 3;
	public static int STATUS_NO_LICENSE = 4;
	public static int STATUS_END_GAME = 5;
	public static String CFG_STRING = "TU5VOjUyOlN1YnNjcmliZSBAIFJzLjEwIGZvciAyIGRheXM6MzoxOjE6SU5SOjEwOkJPTjpsaWNpZD01MjpOT01TRzpcbk1OVTo1MzpTdWJzY3JpYmUgQCBScy4zMC93ZWVrOjM6MToxOklOUjozMDpCT046bGljaWQ9NTM6Tk9NU0c6XG5NTlU6NTQ6U3Vic2NyaWJlIEAgUnMuOTkvbW9udGg6MzoxOjE6SU5SOjk5OkJPTjpsaWNpZD01NDpOT01TRzpcbk1OVTo1NTpNb3JlIGdhbWVzOjQ6MDowOjowOkxOSzoyMDIuMTc0LjEyMi4xMi9wb3J0YWxzL2FnYy86Tk9NU0c6XG5PUFQ6NTQ5OTk6R0NcbkVPVA==";
    public static String sConfigODPDefault = "";

    public static  String GLO_APP_ID = "YOUR_GLO_APP_ID";    
    public static  String GLO_APP_RES_ID = "YOUR_GLO_APP_RES_ID";
    public static String sConnector="MjAyLjE3NC4xMjIuMTIvZ2M=";
    public static boolean showRecommendSection=false;
    public static int iLmModel=1;
    /**
     * Assigned in onCreate and null until then.
     */
    LMGFlow lmgFlow = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //get the Context
        LMGContextImpl libContext = (LMGContextImpl) LMGContext.getInstance();
        //Set Context
        libContext.setContext(this);
        
        // The shared context already holds this activity when the flow is created and started.
        lmgFlow = new LMGFlow( this );             
        lmgFlow.vStartFlow();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       	menu.add(0, MENU_START_GAME, 0, "StartGame");
       	menu.add(0, MENU_UPDATE, 0, "Update");        
        // Neither item is handled in onOptionsItemSelected, which only defers to the default
        // behaviour.
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
              return super.onOptionsItemSelected(item);
        
    }

	/**
	 * The start status opens the game and finishes the splash, so Back does not return here. The
	 * end status only finishes. Any other status, including the license codes, is ignored.
	 */
	public void notify(int status) {
		 if(status == STATUS_START_GAME) {
			 Intent intent = new Intent(this,Application.class);
			 startActivity(intent);
			 finish();
		 }  else if(status == STATUS_END_GAME) {
			 finish();
		 }	
	}
}
