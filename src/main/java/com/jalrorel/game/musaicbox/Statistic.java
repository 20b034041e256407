/*
 * Counts share actions per kind in a fixed array of longs and saves them with a unique id as one
 * record in the "st_data" store. init must run first. On first use it takes the current time as
 * the id and writes a record; otherwise it reads the saved record. isInit gates counting and
 * reporting. getStatisticData turns the nonzero counters into a URL query fragment with an encoded
 * value list, and succesfulSubmit clears the counters once they are sent. deinit writes the data
 * back and turns counting off.
 */
package com.jalrorel.game.musaicbox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Statistic {

    // social
    /** Sms amount and etc */
    public static final int ST_SMS  =   0; // sms amount send
    public static final int ST_VKONTAKTE  =   1;
    public static final int ST_FACEBOOK  =   2;
    public static final int ST_TWITTER  =   3;
    public static final int ST_MAIL  =   4;
    public static final int ST_BUZZ  =   5;
    
    /**
     * Number of counters and the exclusive bound checked by incSocialStatistic; adding a kind
     * changes the saved record's size.
     */
    public static final int ST_LAST_ID  =   6;
    
    /** record id */
    private static final int ST_RMS_ID   =   1;
    private static final String ST_RMS_NAME    =   "st_data";
    
    /**
     * Indexed by the ST_ constants and saved after the id in this same order.
     */
    private static long[] ST_DATA   =   new long[ST_LAST_ID];
    private static boolean stInit   =   false;
    
    /**
     * -1 until init reads or creates it.
     */
    private static long  stUniqId    =   -1;
    
    private static char[] hexChar ={ '0', '1', '2', '3', '4', '5', '6', '7','8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    /**
     * must be save on game start
     */
    public static final void init() {

        // Set first; an exception here or in readData clears it, and readData does not set it
        // again.
        stInit  =   true;
        
        try {
            RecordStore r   =   RecordStore.openRecordStore(ST_RMS_NAME, true);
            if(r.getNumRecords() == 0) {
                r.closeRecordStore();
                
                // new id
                stUniqId    =   System.currentTimeMillis() ;
                writeData();
                return;
            }
            // readData opens the store again itself, so this open is closed too.
            r.closeRecordStore();
        } catch (Exception e) {
            stInit  =   false;
            e.printStackTrace();
        }
        
        readData();

    }

    public static final void deinit() {
        writeData();
        stInit  =   false;
    }
    
    public static final void succesfulSubmit() {
        // Clears the counters but keeps the id, then saves at once.
        for(int i =0;i<ST_DATA.length;i++) {
            ST_DATA[i]  =   0;
        }
        writeData();
    }
    

    /**
     * @return unique id for statistic
     */
    public static final long getUniqId() {
        return stUniqId;
    }

    /**
     * @param gameId - game id sent with the statistic
     * @return statistic string
     */
    public static final String getStatisticData(int gameId) {
        if(stInit) {
            String ret  =   "";
            ret +=   ("&game_id=" + gameId);
            ret +=   ("&uid=" + stUniqId);
            ret +=   ("&st_v=" + 1); // version
            ret +=   "&st_val="; 
            String data =   "";
            // Example: counters {2,0,1,0,0,0} with gameId 7 give data "0|2;2|1" once the trailing
            // ";" is removed, and the result ends "&st_v=1&st_val=0%7C2%3B2%7C1".
            for(int i=0;i<ST_DATA.length;i++) {
                if(ST_DATA[i] > 0) {
                    data += (i + "|" + ST_DATA[i] + ";");
                }
            }
            
            if(data.length() > 0) {
                data =   data.substring(0, data.length()-1);
            }
            
            // Returns null when every counter is zero, even after init, so there is nothing to
            // send.
            if(data.length() <= 0)
                return null;
            
            // encode all custom data
            ret +=   urlEncode(data);
            
            return ret;
        } else {
            return null;
        }
    }
    
    /**
     * inc social statisitcs data
     * @param which
     */
    public static final void incSocialStatistic(int which) {
        // Calls before init and kinds outside 0..ST_LAST_ID-1 are ignored.
        if(isInit() && which >=0 && which < ST_LAST_ID) {
            ST_DATA[which]++;
        }
    }
    
    /**
     * @return if statistics ready to use
     */
    public static final boolean isInit() {
        return stInit;
    }
    
    
    /////////// privates
    
    private static final void readData() {
        try { 
            RecordStore r   =   RecordStore.openRecordStore(ST_RMS_NAME, true);
            // The record is read as the id followed by one long per counter; a shorter record
            // throws and turns statistics off.
            if(r.getNumRecords() != 0) {
                byte[] data1    =   r.getRecord(ST_RMS_ID);
                ByteArrayInputStream bai    =   new ByteArrayInputStream(data1);
                DataInputStream dai =   new DataInputStream(bai);
                stUniqId =   dai.readLong();

                for(int i =0;i<ST_DATA.length;i++) {
                    ST_DATA[i]  =   dai.readLong();
                }
                
                dai.close();
                r.closeRecordStore();
            }
        } catch (Exception e) {
            stInit  =   false;
            e.printStackTrace();
        }
    }
    
    private static final void writeData() {
        try {
            RecordStore r   =   RecordStore.openRecordStore(ST_RMS_NAME, true);
            ByteArrayOutputStream bas    =   new ByteArrayOutputStream();
            DataOutputStream das =   new DataOutputStream(bas);
            das.writeLong(stUniqId);
            
            for(int i =0;i<ST_DATA.length;i++) {
                das.writeLong(ST_DATA[i]);
            }
            
            das.close();
            byte[] data1    =   bas.toByteArray();
            // Later writes overwrite record ST_RMS_ID, the one readData reads.
            if(r.getNumRecords() != 0) {
                r.setRecord(ST_RMS_ID, data1,0,data1.length);
            } else {
                r.addRecord(data1,0,data1.length);
            }
            r.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }


    /**
     * Percent-encodes the bytes of s from getUTFBytes: letters, digits and . - * _ ! pass through,
     * a space becomes +, and any other byte becomes %XX in upper-case hex.
     */
    private static String urlEncode(String s) {
        StringBuffer buffer =   new StringBuffer();
        byte[] data =   getUTFBytes(s);
        for(int pos = 0;pos < data.length;) {
            // The byte is sign-extended, so bytes 0x80 and above are negative here and take the c
            // < 0x80 branch, each as its own %XX; é, bytes C3 A9, becomes %C3%A9.
            int c = data[pos++];
            if( (   ((c >= 'a') && (c <= 'z')) ||
                    ((c >= 'A') && (c <= 'Z')) ||
                    ((c >= '0') && (c <= '9')) || (c == '.') || 
                    (c == '-') || (c == '*') || (c == '_') || (c == '!')) ) {

                buffer.append( (char)c );
                
            } else 
            if(c == ' ') {
                buffer.append('+');
                
            } else
            if(c < 0x80) {
                appendHex(c, buffer);                
                
            } else
            if(c < 0xe0) {
                appendHex(c, buffer);                
                c   =   data[pos++];
                appendHex(c, buffer);                
                
            } else
            if(c < 0xf0) {
                appendHex(c, buffer);                
                c   =   data[pos++];
                appendHex(c, buffer);                
                c   =   data[pos++];
                appendHex(c, buffer);                
                
            }
        }       
    
        return buffer.toString();
    }
    
    private static void appendHex(int code, StringBuffer buffer) {
        buffer.append('%');
        // The masks keep only the low byte, so a negative value still gives two digits; -61 gives
        // %C3.
        buffer.append(hexChar[(code & 0xF0) >> 4]);
        buffer.append(hexChar[ code & 0x0F]);
    }


    /**
     * Encodes each char on its own in one to three bytes, with U+0000 written as the two bytes C0
     * 80 and each half of a surrogate pair encoded separately.
     */
    private static byte[] getUTFBytes(String string) {
        int utf8Length = utf8Length(string, 0, string.length());
        byte[] buf = new byte[utf8Length];
        int jutf8 = 0;
        char c;
        for(int i = 0, len = string.length(); i < len; i++) {
            c = string.charAt(i);
            if((c >= 0x0001) && (c <= 0x007F)) {
                buf[jutf8++] = (byte)c;
            } else if(((c == 0x0000) || (c >= 0x0080)) && (c <= 0x07FF)) {
                buf[jutf8++] = (byte)(0xC0 | ((c >> 6) & 0x1F));
                buf[jutf8++] = (byte)(0x80 | (c & 0x3F));
            } else {
                buf[jutf8++] = (byte)(0xE0 | ((c >> 12) & 0x0F));
                buf[jutf8++] = (byte)(0x80 | ((c >> 6) & 0x3F));
                buf[jutf8++] = (byte)(0x80 | (c & 0x3F));
            }
        }
        return buf;
    }

    /**
     * Must count exactly as getUTFBytes writes, or its buffer is the wrong size: 1 byte for
     * U+0001..U+007F, 2 for U+0000 and for U+0080..U+07FF, and 3 above that.
     */
    private static int utf8Length(String string, int startIndex, int endIndex) {
        int res = 0;
        for( int i = startIndex; i < endIndex; i++ )
        {
            char c = string.charAt( i );
            if( c >= 0x0001 && c <= 0x007F )
            {
                res += 1;
            }
            else
            {
                if( c > 0x07FF )
                {
                    res += 3;
                }
                else 
                {
                    res += 2;
                }
            }
        }
        return res;
    }
    
}
