/*
 * Static helpers shared by the game: timing and garbage collection, integer-only math (square
 * root, degree sine and cosine in 16.16 fixed point, a triangle wave), hashing, resource loading,
 * string-array editing, and parsing of comma and semicolon lists. A group of methods reads and
 * writes '|'-separated score records, which findPosition, insert and renumber edit in place.
 * Persistence goes through RecordStore, whose record 1 holds one byte blob. Array serializers
 * write a short length prefix and then the elements, and the load methods must read in the same
 * order the save methods wrote.
 */
package com.jalrorel.game.musaicbox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

public class Utils{
	private static Random random = new Random();

/**
 * Runs a collection only when Game.translateOn("NO_GC") is false, then pauses the calling thread
 * for 200 ms.
 */
public static final void gc(){
	if (!Game.translateOn("NO_GC")){
		System.gc();		
		sleep(200);
	}	
}

public static final void gc(int sleeptime){
	if (!Game.translateOn("NO_GC")){
		System.gc();
		if(sleeptime>0) sleep(sleeptime);
	}
}
public static void sleep(long time){
	// A non-positive time only yields, and an interruption during sleep is swallowed.
	if(time<=0){
		Thread.yield();
	}else{
		try{Thread.sleep(time);}catch(InterruptedException e){}
	}
}
/**
 * Clearing the sign bit gives a value in 0..Integer.MAX_VALUE, so the modulo in rand(min,max) is
 * never negative.
 */
public static int rand(){return random.nextInt() & 0x7FFFFFFF;}
/**
 * Result lies in [min, max), so max must exceed min.
 */
public static int rand(final int min,final int max){return rand()%(max-min)+min;}
/**
 * Integer Newton iteration that stops once the estimate stops falling, giving floor(sqrt(a)); for
 * a=10, x goes 10, then 3, and the next y is 3, so it returns 3.
 */
public static final int sqrt(final int a) {
	if(a==0)return 0;
	int x=a;
	int y = (a+1)>>1;
	do {
		y = (y+a/y)>>1;
		if (x<=y) break;
		x = y;
	} while (true);
	return x;
}
/**
 * 65536 * sin(a) for a = 0..90 degrees
 */
private static final int[] trigValue={
	0,1143,2287,3429,4571,5711,6850,7986,9120,10252,11380 
	,12504,13625,14742,15854,16961,18064,19160,20251,21336,22414 
	,23485,24550,25606,26655,27696,28729,29752,30767,31772,32767 
	,33753,34728,35693,36647,37589,38521,39440,40347,41243,42125 
	,42995,43852,44695,45525,46340,47142,47929,48702,49460,50203 
	,50931,51643,52339,53019,53683,54331,54963,55577,56175,56755 
	,57319,57864,58392,58903,59395,59870,60326,60763,61183,61583 
	,61965,62328,62672,62997,63302,63589,63856,64103,64331,64540 
	,64729,64898,65047,65176,65286,65376,65446,65496,65526,65536 
};
/**
 * sin(a)
 * @param a angle in degrees [0..360)
 * @return 65536 * sin(a), 0 outside the range
 */
static int sinA(int a){
	// The table covers only the first quadrant, so the other quadrants mirror the index and flip
	// the sign; cosA does the same with a 90-degree shift.
	return a <  90 & a >= 0   ?  trigValue[a]
	:      a < 180 & a >= 90  ?  trigValue[180 - a]
	:      a < 270 & a >= 180 ? -trigValue[a - 180]
	:                a < 360  & a >= 270 ? -trigValue[360 - a] 
	: 0;
}
/**
 * cos(a)
 * @param a angle in degrees [0..360)
 * @return 65536 * cos(a), 0 outside the range
 */
static int cosA(int a){       
	return  a < 90  & a >= 0   ?  trigValue[90 - a]
	:       a < 180 & a >= 90  ? -trigValue[a- 90]
	:       a < 270 & a >= 180 ? -trigValue[270 - a]
	:	       a < 360 & a >= 270 ? trigValue[a - 270]
	:0;
}

/**
 * Multiplies two 16.16 fixed-point values through a long to avoid overflow; mul(131072, 32768) is
 * (2 * 0.5) = 65536.
 */
static int mul( int a, int b ){return (int)(((long)a*b)>>16);}

/**
 * Triangle wave rising 0..max and then falling back; with max=10, a=13 gives r=13, which folds to
 * 20-13=7.
 */
public static int saw(int a,int max){
	int r = a % (max << 1);
	if ( r >= max )
		r = (max << 1) - r;
	return r;
}
	/**
	 * Feeds the four bytes of value, lowest first, through ImagePack.crcTable with a reflected CRC
	 * update, inverting the register before and after.
	 */
	public static int hash(int value){
		int c, crc = 0xFFFFFFFF;
		for(int i=0;i<4;i++){
			int val = (value>>(i<<3)) & 0xFF;
			c = (crc ^ val) & 0xFF;
			crc = ImagePack.crcTable[c] ^ (crc >>> 8);
		}
		crc = crc ^ 0xFFFFFFFF;
		return crc;
	}
	
	/**
	 * Returns null when the resource cannot be opened or read, since every exception is swallowed.
	 */
	public static byte[] load(String dir) {
		byte data[] = null;
		DataInputStream in = null;
    	try {
			in = new DataInputStream(Platform.getResourceAsStream(dir));
			data = dataRead(in);
		} catch (Exception e) {
		} finally {
			try{in.close();}catch(Exception e){}
		}
		return data;
	}
/**
 * In byte mode each byte becomes one char; a '\r' ends the line and the byte after it is skipped.
 * End of stream also ends the line, and an empty result becomes null.
 */
public static final String readLine(DataInputStream is,boolean utf)throws IOException{
		String res;
		if(!utf){
			StringBuffer sb = new StringBuffer();
			try{
				for(;;){
					byte b = is.readByte();
					if(b=='\r'){
						is.readByte();
						break;
					}
					sb.append((char)b);
				}
			}catch(Exception e){}
			res = sb.length()>0?sb.toString():null;
		}else{
			res = is.readUTF();
		}
		return res;
}
/**
 * Copies the stream in 1024-byte blocks until read returns -1.
 */
public static byte[] dataRead(DataInputStream dis)throws IOException{
	ByteArrayOutputStream  baos = new ByteArrayOutputStream();
	int len;
	byte[] blck = new byte[1024];
	while ((len = dis.read(blck)) != -1) {
		baos.write(blck, 0, len);
	}
	return baos.toByteArray();
}
public static boolean fileExist(String dir) {
	boolean r = false;
	try {
		InputStream is = Platform.getResourceAsStream(dir);
		if (is != null) {
			r = true;
			is.close();
		}
	} catch (Exception e) {}
		return r;
}
/**
 * Returns line number ind (0-based) of '\n'-separated text, or null for an empty line or an index
 * past the end; for "a\nb" and ind=1, the second pass takes substring(2,3)="b".
 */
public static String val(String s,int ind){
		String res = null;
		if(s!=null){
			int l = s.length();
			for(int i=0;i<l;){
				int b = s.indexOf('\n',i);
				if(b<0) b = l;
				if(--ind<0){//нужный подстроку
					if(i!=b)
						res = s.substring(i,b);
					break;
				}
				i = b+1;
			}			
		}
	return res;
}
public static int val(String s,int ind,int def){
	String res = val(s,ind);
	return res!=null?Integer.parseInt(res):def;
}
/**
 * When one side is null, the other array itself is returned, not a copy.
 */
public static String[] cat(String[] a1,String[] a2){
	String[] r;
	if(a1!=null){
		if(a2==null){
			r=a1;
		}else{
			r = new String[a1.length+a2.length];
			System.arraycopy(a1,0,r,0,a1.length);
			System.arraycopy(a2,0,r,a1.length,a2.length);
		}		
	}else{
		r=a2;
	}
	return r;
}

public static String[] append(final String[] a,final String s){
	String[] r;
	if(a==null){
		r = new String[]{s};
	}else{
		r = new String[a.length+1];
		System.arraycopy(a,0,r,0,a.length);
		r[a.length] = s;
	}
	return r;
}

/**
 * index must lie in 0..a.length-1, and remove below behaves the same way.
 */
public static String[] delete(final String[] a,final int index){
	String[] r = new String[a.length-1];
	System.arraycopy(a,0,r,0,index);
	System.arraycopy(a,index+1,r,index,a.length-index-1);
	return r;
}

public static boolean contain(String[] a,String s){
	boolean r = false;
	if(a!=null){
		for(int i=0;i<a.length;i++){
			if(s.equals(a[i])){
				r = true;
				break;
			}
		}
	}
	return r;
}
/**
 * Replaces only the first '%'; format("Score %","12") gives "Score 12".
 */
public static String format(String s,String value){
	String r=s;
	int index = s.indexOf('%');
	if(index>=0)
		r = s.substring(0,index)+value+s.substring(index+1,s.length());
	return r;
}
public static boolean[] copy(boolean[] s1){
	boolean[] s2 = new boolean[s1.length];
	System.arraycopy(s1, 0, s2, 0, s1.length);
	return s2;
}
/**
 * Tests all 32 bits, so the sign bit counts too.
 */
public static int bitCount(int v){
	int r = 0;
	for(int i=0;i<32;i++){		
		if((v&1)!=0) r++;
		v = v>>1;		
	}
	return r;
}
public static int summ(boolean[] a){
	int r = 0;
	for(int i=0;i<a.length;i++){
		if(a[i])r++;
	}
	return r;
}
public static int summ(int[] a){
	int r = 0;
	for(int i=0;i<a.length;i++)
		r+=a[i];
	return r;
}
public static boolean contain(byte[] a,int s){
	boolean r = false;
	if(a!=null){
		for(int i=0;i<a.length;i++){
			if(a[i]==s){
				r = true;
				break;
			}
		}
	}
	return r;
}
/**
 * The Hashtable drops nulls and duplicates, and the output follows its key enumeration, not the
 * input order.
 */
public static String[] unique(String[] s){
	Hashtable h = new Hashtable(s.length);
	for(int i=0;i<s.length;i++){
		if(s[i]!=null)
			h.put(s[i],"");
	}
	String[] r = new String[h.size()];
	int i=0;
	for(Enumeration e=h.keys();e.hasMoreElements();i++)
		r[i] = (String)e.nextElement();
	return r;
}
/**
 * Counts over the half-open range [start, end).
 */
public static int count(String str,char c,int start,int end){
	int r = 0;
	for(int i=start;i<end;i++){
		if(str.charAt(i)==c) r++;
	}
	return r;
}
public static int count(String str,char c){
	return count(str,c,0,str.length());
}
/**
 * Accepts one leading sign and stops at the first non-digit, so "-12x" gives -12; an empty range
 * returns Integer.MIN_VALUE.
 */
public static int parseInt(String str,int start,int end){
	if(start<end){
		int r=0;
		boolean negative = false;
		switch(str.charAt(start)){
			case '+':start++;break;
			case '-':start++;negative=true;break;
		}
		for(;start<end;){
			char c = str.charAt(start++);
			if(c<'0' || c>'9') break;
			r = r*10 + (c-'0');				
		}
		if(negative) r = -r;
		return r;
	}
	return Integer.MIN_VALUE;
}
	/**
	 * Sizes the result from the separator count; a trailing separator breaks the loop before the
	 * last slot is filled, so "a|b|" gives {"a","b",null}.
	 */
	public static String[] split(String str,char sep){
	int n = count(str,sep);				
	String[] r = new String[n+1];
	int k = 0;
	for(int b=0,e,l=str.length();;){
		e = str.indexOf(sep,b);
		if(e<0) e=l;				
		r[k++] = (str.substring(b,e));
		if((b=e+1)>=l) break;
	};		
	return r;
}
public static int[][] parse2DArray(String str){
	return str!=null && str.length()!=0 ? parse2DArray(str,0,str.length()):null;
}
/**
 * ';' separates rows and ',' separates values, so "1,2;3" gives {{1,2},{3}}. Clamping p to e keeps
 * each row inside the range.
 */
public static int[][] parse2DArray(String str,int s,int e){
	int N = count(str,';',s,e)+1;
	int[][] r = new int[N][];
	for(int i=0;i<N;i++){
		int p = str.indexOf(';',s);
		if(p<0 || p>e)p = e;
		r[i] = parseArray(str,s,p);
		s = p+1;
	}		
	return r;
}
public static int[] parseArray(String str){
	return str!=null && str.length()!=0 ? parseArray(str,0,str.length()):null;
}
public static int[] parseArray(String str,int s,int e){
	int N = count(str,',',s,e)+1;
	int[] r = new int[N]; 
	for(int i=0;i<N;i++){
		int p = str.indexOf(',',s);
		if(p<0 || p>e) p = e;
		r[i] = parseInt(str,s,p);
		s = p+1;
	}		
	return r;
}
/**
 * Each value is cast to byte, keeping only its low 8 bits.
 */
public static byte[] parseArrayB(String str){
	byte[] b;
	if(str!=null && str.length()!=0){
		int[] r = parseArray(str);
		b = new byte[r.length];
		for(int i=0;i<b.length;i++)
			b[i] = (byte)r[i];
	}else{
		b = null;
	}		
	return b;
}
public static String[] remove(String[] r,int pos){
	String[] t = new String[r.length-1];
	System.arraycopy(r,0,t,0,pos);
	System.arraycopy(r,pos+1,t,pos,t.length-pos);
	return t;
}
public static String[] insert(String[] r,String s,int pos){
	String[] t = new String[r.length+1];
	System.arraycopy(r,0,t,0,pos);
	System.arraycopy(r,pos,t,pos+1,r.length-pos);
	t[pos] = s;
	return t;
}

/**
 * A score is the digits after the last '|'. Returns the first record whose score is below the
 * given one, which is the insertion point in a descending table, or -1.
 */
public static int findPosition(String[] tbl,int score){
		for(int i=0;i<tbl.length;i++){
			String record = tbl[i];
			int b = record.lastIndexOf('|');
			if(b>=0){
				int e = record.length();
				int sc = parseInt(record,b+1,e);
				if(score>sc) return i; 
			}
		}
		return -1;
	}
	/**
	 * The name is the second '|' field, so each record needs at least two fields.
	 */
	public static int findName(String[] tbl,String name){
		for(int i=0;i<tbl.length;i++){			
			String[] t = split(tbl[i],'|');
			if(name.equals(t[1])) return i;					
		}
		return -1;
	}
/**
 * Skips records starting with '-'. The others have their leading number replaced by their 1-based
 * position, and only fields 1 and 2 are rebuilt.
 */
public static void renumber(String[] tbl){
	for(int i=0,n=1;i<tbl.length;i++,n++){
		String record = tbl[i];
		if(!record.startsWith("-")){
			int e = record.length();				
			int tn = parseInt(record,0,e);										
			if(tn!=n){
				String[] t = split(record,'|');
				tbl[i] = new StringBuilder(String.valueOf(n)).append("|").append(t[1]).append("|").append(t[2]).toString();
			}
		}
	}
}

/**
 * Reads unsigned digits from i; skipInt returns the index just past them.
 */
public static int parseInt(String sval,int i){
	int e = sval.length();
	int r = 0;
	while(i<e){
		char c = sval.charAt(i++);
		if(c<'0' || c>'9') break;
		r = r*10+c-'0';
	}
	return r;
}
public static int skipInt(String sval,int i){
	int e = sval.length();
	while( i<e 
		&& sval.charAt(i)>='0'
		&& sval.charAt(i)<='9'){
		i++;
	}
	return i;
}
/**
* Читает массив байтов из нужного слота рекорд-стора
* @param store Название рекорд-стора
* @return результат
*/
public static byte[] loadRecord(String store){
	// Reads record id 1, and returns null when the store cannot be opened, is empty, or fails.
	byte[] r = null;
	RecordStore rs = null;
	try{					
		rs = RecordStore.openRecordStore(store,false);
		if(rs.getNumRecords()!=0){
			r = rs.getRecord(1);
			rs.closeRecordStore();
		}
	}catch(Exception e){
		r = null;
	}finally{
		try{ rs.closeRecordStore();}catch(Exception e){}
	}
	return r;
}

/**
* Записывает массив байтов в нужный слот рекорд-стора
* @param store Название рекорд-стора
* @return результат
*/
public static boolean saveRecord(String store,byte[] buf){
	return buf!=null?saveRecord(store,buf,0,buf.length):false;
 } 
/**
 * The first save adds the record and later saves overwrite record 1, so the store keeps one slot.
 * Any exception yields false.
 */
public static boolean saveRecord(String store,byte[] buf,int off,int len){
	RecordStore rs = null;
	boolean r = true;
	try{
		rs = RecordStore.openRecordStore(store,true);
	if(rs.getNumRecords()==0){
		rs.addRecord(buf,off,len);
	}else{
		rs.setRecord(1,buf,off,len);
	}
	rs.closeRecordStore();
}catch(Exception e){
	r = false;
}finally{
	try{rs.closeRecordStore();}catch(Exception e){}
}
return r;
}
public static void deleteRecord(String store){
		try{
			RecordStore.deleteRecordStore(store);
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
/**
 * Null and empty both write length 0, and the loaders turn 0 back into null. Values are cut to 16
 * bits and sign-extended on read.
 */
public static void saveIntArrayS(DataOutputStream dos,int[] a)throws IOException{
	if(a==null){
		dos.writeShort(0);
	}else{
		dos.writeShort(a.length);
		for(int i=0;i<a.length;i++)
			dos.writeShort((short)a[i]);
	}
}
public static int[] loadIntArrayS(DataInputStream dis)throws IOException{
	int[] a;
	int l = dis.readShort();
	if(l<=0){
		a = null;
	}else{
		a = new int[l];
		for(int i=0;i<a.length;i++)
		a[i] = dis.readShort();
	}
	return a;
}

public static void saveBooleanArray(DataOutputStream dos,boolean[] a)throws IOException{
	if(a==null){
		dos.writeShort(0);
	}else{
		dos.writeShort(a.length);
		for(int i=0;i<a.length;i++)
			dos.writeBoolean(a[i]);
	}
}
public static boolean[] loadBooleanArray(DataInputStream dis)throws IOException{
	boolean[] a;
	int l = dis.readShort();
	if(l<=0){
		a = null;
	}else{
		a = new boolean[l];
		for(int i=0;i<a.length;i++)
			a[i] = dis.readBoolean();
	}
	return a;
}
public static void saveStringArray(DataOutputStream dos,String[] a)throws IOException{
	if(a==null){
		dos.writeShort(0);
	}else{
		dos.writeShort(a.length);
		for(int i=0;i<a.length;i++)
			dos.writeUTF(a[i]);
	}
}
public static String[] loadStringArray(DataInputStream dis)throws IOException{
	String[] a;
	int l = dis.readShort();
	if(l<=0){
		a = null;
	}else{
		a = new String[l];
		for(int i=0;i<a.length;i++)
			a[i] = dis.readUTF();
	}
	return a;
}
public static void saveStringArray(String rec, String[] a){
	try{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		saveStringArray(dos,a);
		saveRecord(rec,baos.toByteArray());
	}catch(Exception e){}
}
public static String[] loadStringArray(String rec){
	String[] a = null;
	byte[] t = loadRecord(rec);
	if(t!=null){
		DataInputStream dis = null;
		try{
			dis = new DataInputStream(new ByteArrayInputStream(t));
			a = loadStringArray(dis);
		}catch(Exception e){}finally{
			try{dis.close();}catch(Exception e){}
		}
	}
	return a;

}
/**
 * Packs 7-bit groups, most significant first, setting 0x80 on every byte but the last; 300 builds
 * buffer 0x2C82 and writes 0x82 then 0x2C.
 */
public static void writePackedInt(DataOutputStream dos, int value)throws IOException{
	int buffer = value&0x7f;
	for(;;){
		value=value>>7;
		if(value==0) break;
		buffer=buffer<<8;
		buffer|=(value&0x7f)|0x80;
	}
	for(;;){
		dos.writeByte(buffer&0xFF);
		if((buffer&0x80)==0) break;
		buffer=buffer>>>8;
	}		
}
/**
 * readByte sign-extends, so a set 0x80 flag is masked off before the groups accumulate; 0x82 then
 * 0x2C gives (2<<7)+44=300.
 */
public static int readPackedInt(DataInputStream dis) throws IOException{
	int r = dis.readByte();
	if((r&0x80)!=0){
		r&=0x7F;
		int c;
		do{
			c = dis.readByte();
			r=(r<<7)+(c&0x7F);
		}while((c&0x80)!=0);
	}			
	return r;
}
}
