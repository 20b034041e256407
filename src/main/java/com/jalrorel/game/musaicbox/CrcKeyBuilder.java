/*
 * Builds a string key from an Object[]. The key is the prefix plus the integer parsed from element
 * 0; if that fails, the integer from element 1; if that fails too, the CRC32 of the byte array in
 * element 2.
 */
package com.jalrorel.game.musaicbox;

import java.util.zip.CRC32;

public final class CrcKeyBuilder extends CRC32 {

	protected String prefix = null;

	public CrcKeyBuilder(String prefix) {
		if (prefix == null) {
			throw new NullPointerException();
		} else {
			this.prefix = prefix;
		}
	}

	public static Object buildKey(Object source) {
		CrcKeyBuilder builder = new CrcKeyBuilder("");
		String key = null;

		try {
			key = builder.prefix;
			// If element 0 does not parse, key already holds the prefix, so the fallbacks append
			// to it. For example {"x", "7", bytes} appends 7.
			key = key + Integer.parseInt("" + ((Object[]) source)[0]);
		} catch (Exception e) {
			try {
				key = key + Integer.parseInt("" + ((Object[]) source)[1]);
			} catch (Exception e2) {
				try {
					builder.update((byte[]) ((Object[]) source)[2]);
				} catch (Exception e3) {
				}
				// The cast keeps the low 32 bits of the CRC, so the appended number can be
				// negative.
				key = key + (int) builder.getValue();
			}
		}

		return key;
	}
}
