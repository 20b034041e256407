/*
 * Reports whether a pack is paid for. Pack 0 always counts as paid; packs 1 to 4 ask
 * GameInterface.getActivateFlag with the PayCode at the same index.
 */
package com.jalrorel.game.musaicbox;

import android.content.Context;

import cn.emagsoftware.gamebilling.api.GameInterface;

public class IsPayClass
{
	/**
	 * Read once when the class initializes, so it keeps whatever AppCtrl.context held at that
	 * moment.
	 */
	public static Context instance = AppCtrl.context;
	public static String[] PayCode = new String[]{ "","000", "001", "002", "003"};
    public static String[] PayString_Success = new String[]{"","paysuccess_g10086cn_1", "paysuccess_g10086cn_2", "paysuccess_g10086cn_3", "paysuccess_g10086cn_4"};
    public static String[] PayString_Fail = new String[]{"","payfail_g10086cn_1", "payfail_g10086cn_2", "payfail_g10086cn_3", "payfail_g10086cn_4"};
    
	public static boolean packIsPay(int num)
	{
		if( num == 0 )
		{
			return true;
		}
		return GameInterface.getActivateFlag( PayCode[ num ] );
	}
}
