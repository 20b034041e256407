package com.jalrorel.game.musaicbox;

import java.util.Hashtable;

/**
 * The cache is off until on() is called: before then, get returns null and put discards the
 * object. Keys must be non-null.
 */
class MemCache
{
	private static Hashtable 	cache;	
		
	/**
	 * Creates storage for the data
	 */
	public static void on()
	{
		if(cache == null) cache = new Hashtable();
	}
	
	/**
	 * Returns an object with given key
	 * @param	key string identificator for the object.
	 * @return	object with given key
	 */
	public static Object get(String key)
	{
		return (cache == null) ? null : cache.get(key);
	}
	
	/**
	 * Puts an object into memory storage
	 * @param	key string identificator for the object.
	 * @param	obj object to be placed under given key.
	 */
	public static void put(String key, Object obj)
	{
		if(cache != null) cache.put(key, obj);
	}
}
