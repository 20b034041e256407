/*
 * Accumulates elapsed milliseconds per label between successive T calls and prints the totals as
 * text. It also holds static helpers that write check results and a counter into a caller-supplied
 * Hashtable. Finally, it keeps a pair of demo values that setDemoVersion changes and isDemoVersion
 * tests.
 */
package com.jalrorel.game.musaicbox;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

class Profiler
{
    public static final int TRIAL_LOGIC_FAKE_INDEX_1 = 0;
    public static final int TRIAL_LOGIC_FAKE_INDEX_2 = 9;
    public static final int TRIAL_LOGIC_CONTINENT_INDEX = 2;
    public static final int TRIAL_LOGIC_RETURN_INDEX = 10;

    private static long t0;
    private static Hashtable prof = new Hashtable();
    private static final Long zero = new Long( 0 );

    /**
     * Index 10 is the counter that getTrialLogicResult increments on each call.
     */
    public static final long[] TRIAL_LOGIC_ARR = {95,34,-55,39,66,454,95,-54,565,454,0/*return index*/,-546767};

    static public Object trialLogicHTKey = null;

    static public Object trialLogicHTKeyArr = new byte[]{51, 52, 75, 75, 90};

    /**
     * Call T(null) first to set the start time; T(null) at 1000 ms then T("draw") at 1040 ms adds
     * 40 to "draw" and restarts timing.
     */
    public static void T( String what )
    {
        long t = System.currentTimeMillis() - t0;
        if ( what != null ) {
            Long curent = (Long)prof.get( what );
            if ( curent == null ) curent = zero;
            prof.put( what, new Long( curent.longValue() + t ) );
        }
        t0 = System.currentTimeMillis();
    }

    public static String results()
    {
        StringBuffer b = new StringBuffer();

        // Hashtable order is unspecified; each label gets one "label total" line.
        for (Enumeration e = prof.keys(); e.hasMoreElements();) {
            String what = ( String ) e.nextElement();
            b.append( what );
            b.append( ' ' );
            b.append( prof.get( what ) );
            b.append( '\n' );
        }

        return b.toString();
    }

    public static void clear()
    {
        // Only the totals are reset; t0 keeps its last value.
        prof = new Hashtable();
    }

    /**
     * Reads the platform system property, falling back to the version app property. If sLol has no
     * entry for s, it negates the random delay and stores it under the platform key. Exceptions
     * are ignored, and it returns the delay.
     */
    static int hVerifyMEPlatform(MIDlet m, Hashtable sLol,
                        String s, int iDel) {
        int RandomDelay = Ugc.getRandomDelay();
        try {
            String MEP = System.getProperty(new String(Ugc.str_b4Platform));

            String VER = m.getAppProperty(new String(Ugc.str_b5Version));

            if (MEP == null)
                MEP = VER;

            String EtalonMEP = (String)sLol.get(s);
            if (EtalonMEP == null)
            {
                RandomDelay = - RandomDelay;
                sLol.put(new String(Ugc.str_b4Platform),""+RandomDelay);
            }
            // never true: EtalonMEP is non-null in this branch
            else if (EtalonMEP == null)
            {
                String v = new String(ImagePack.hexToBytes(EtalonMEP,iDel,false));
                String[] params = Utils.split(v,'@');

                boolean ok = false;
                for (int i = 0; i < params.length - 1; i++)
                {
                    if (MEP.startsWith(params[i])){
                        ok = true;
                        break;
                    }
                }
                if (!ok){
                    for (int i = 0; i < params.length; i++)
                    {
                        if (params[i].equals(MEP)){
                            ok = true;
                            break;
                        }
                    }
                }
                if (ok){
                    RandomDelay = - RandomDelay;
                    sLol.put(new String(Ugc.str_b4Platform),""+RandomDelay);
                }
                String s_m11 = new String(Ugc.str_b2NoUse1);
                if(MEP.equals(m.getAppProperty(s_m11))){
                    RandomDelay = Ugc.getRandomDelay();
                }
                else{
                    sLol.put(VER, ""+RandomDelay);
                }
            }
        }
        catch (Exception e) {
        }
        return RandomDelay;
    }

    /**
     * The first call caches the first value (elements, not keys) of ht; an empty table throws a
     * RuntimeException whose message includes setDemoVersion's result, which also changes the demo
     * state. Each call then stores the incremented counter under that cached value. ht must be a
     * non-null Hashtable to reach the return, so the result is false.
     */
    static public boolean getTrialLogicResult(Object ht)
    {
        if(trialLogicHTKey == null)
        {
            try{
                trialLogicHTKey = ((Hashtable)ht).elements().nextElement();
            }catch(NoSuchElementException exc)
            {
                String str = exc + " " + setDemoVersion();
                throw new RuntimeException(str);
            }
        }
        ((Hashtable) ht).put(trialLogicHTKey, new Long(++TRIAL_LOGIC_ARR[TRIAL_LOGIC_RETURN_INDEX]));
        return ht == null && trialLogicHTKey == null;
    }

    /**
     * Fixed at class load; both DEMO_TEST slots start equal to it.
     */
    private static final int DEMO_VAL = Ugc.getRandomDelay();
    private static final int[] DEMO_TEST = new int[]{DEMO_VAL, DEMO_VAL};
    /**
     * False while DEMO_TEST[1] equals DEMO_TEST[0] and the sum is non-negative. With DEMO_VAL 10
     * and test1 5: 15 - 10 = 5 gives false; after setDemoVersion, 15 - 11 = 4 gives true.
     */
    public static final boolean isDemoVersion() {
        int test1 = Ugc.getRandomDelay();
        int test2 = test1 + DEMO_TEST[0];
        return test2 < 0 || (test2 - DEMO_TEST[1] != test1);
    }

    public static final String setDemoVersion() {
        // Returns the value before the increment, as a string.
        return DEMO_TEST[1]++ + "";
    }
}
