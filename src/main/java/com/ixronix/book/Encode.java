/*
 * Wraps Android Base64 with default flags over the platform default charset. encodeString swaps
 * "/" for "[" and "*" for "]" after encoding, and decodeString reverses both swaps before
 * decoding.
 */
package com.ixronix.book;

import android.util.Base64;

public class Encode {

	public static String encode(String srt){
		return Base64.encodeToString(srt.getBytes(), 0);
	}
	
	public static String decode(String srt){
		return new String(Base64.decode(srt, 0));
	}
	
	public static String encodeString(String srt){
		
		srt = Base64.encodeToString(srt.getBytes(), 0);
		srt = srt.replace("/", "[");
		srt = srt.replace("*", "]");
		return srt;
	}
	
	public static String decodeString(String srt){
		srt = srt.replace("[", "/");
		srt = srt.replace("]", "*");
		return new String(Base64.decode(srt, 0));
	}
}
