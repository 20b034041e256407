/*
 * Emulates the MIDP application lifecycle and environment on Android. Subclasses supply startApp,
 * pauseApp and destroyApp, and setState calls the first two only when the state actually changes.
 * getAppProperty answers version keys from the Android package manager. Other keys come from a
 * text resource that is parsed once into a static table. platformRequest opens a URL with an
 * Android VIEW intent, and notifyDestroyed forwards shutdown to AppCtrl.appcontrol.
 */
package com.jalrorel.game.musaicbox;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;

public abstract class MIDlet 
{
	protected static final int		STATE_NONE = 0;
	protected static final int		STATE_RUN = 1;
	protected static final int		STATE_PAUSE = 2;
	
	private static final byte []	resourcePath = {'/', 'r', 's', 'u'};
	private static Hashtable		htAppProperties = null;

    public static int				GET_SIGNATURES = 0;

    protected int					state = STATE_NONE;

	protected								MIDlet() { }
	protected abstract void					startApp();
	protected abstract void					pauseApp();
	protected abstract void				destroyApp(boolean unconditional);

	protected void setState(int new_state)
	{
		// Returning on an unchanged state keeps startApp or pauseApp from running twice in a row
		// for the same request.
		if (new_state == state) return;
		switch(new_state)
		{
			case STATE_RUN:
				
				// The finally block records the new state even if startApp throws, so a repeated
				// RUN request is then ignored; the exception itself still propagates to the
				// caller.
				try
				{
					startApp();
				}
				finally
				{
					state = new_state;
				}
				
				break;

			case STATE_PAUSE:
			
				try
				{
					pauseApp();
				}
				finally
				{
					state = new_state;
				}
				
				break;

			// STATE_NONE and any unknown value only record the state; no lifecycle callback runs,
			// and destroyApp is never called from here.
			default:

				state = new_state;

				break;
		}
	}

	public final void		notifyDestroyed()
	{
		try
		{
			if (AppCtrl.appcontrol != null) AppCtrl.appcontrol.destroy();
		}
		catch (Exception e)
		{
		}
	}

	public final void		notifyPaused()
	{
	}

	/**
	 * Every permission name gets 1.
	 */
	public final int		checkPermission(String name) { return 1; }

	public final String		getAppProperty(String key) 
	{
		// The table is static and built only on the first call. If the resource read fails, the
		// table stays empty or partly filled and is not read again, because it is no longer null.
		if (htAppProperties == null)
		{
			htAppProperties = new Hashtable();
		
			try
			{
				BufferedReader br = new BufferedReader(new InputStreamReader(AppCtrl.getResourceAsStream(new String(resourcePath))), 8192);
				
				while (true)
                {
					String line = br.readLine();
					if (line == null) break;
					
                    int ind = line.indexOf(':');
					
                    // Lines use the form "key: value": the key is the text before the first colon,
                    // and the value starts two characters after it. For example, "Name: Box" gives
                    // key "Name" and value "Box". A line is skipped if its colon is at position 0
                    // or if nothing follows the ": ".
                    if ((ind > 0) && (line.length() > (ind + 2))) htAppProperties.put(line.substring(0, ind), line.substring(ind + 2, line.length()));
                }
				
				br.close();
			}
			catch (Exception e)
			{
			}
		}

		String res = null;
		try 
		{		
			PackageManager pm = AppCtrl.context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(AppCtrl.context.getPackageName(), GET_SIGNATURES);

			// Version keys come from the package manager; versionCode is turned into a decimal
			// string.
			if (key.equals("MIDlet-Version") || key.equals("versionName")) res = pi.versionName;
			else if (key.equals("versionCode")) res = "" + pi.versionCode;
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
		}		

		// The parsed resource table is used only when the package lookup produced no value.
		if ((res == null) && (key != null)) res = (String)htAppProperties.get(key);

		return res;
	}

	public final boolean	platformRequest(String URL) throws ConnectionNotFoundException 
	{
		try 
		{
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.BROWSABLE");
			intent.setData(Uri.parse(URL));
			AppCtrl.context.startActivity(intent);
			SystemClock.sleep(10);
		} 
		catch (Exception e) 
		{
		}
		// Errors are swallowed and the result is always false, so callers cannot learn whether the
		// browser was opened.
		return false;
	}

	public final void		resumeRequest() { }

}
