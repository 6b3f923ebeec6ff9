/*
 * Extracts the payload of a dot-separated token and decodes it from URL-safe Base64 to a UTF-8
 * string.
 */
package org.valtebex.saspro.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class JWTDecode {


	public static String decoded(String JWTEncoded){
		try {
			// A token without a dot throws ArrayIndexOutOfBoundsException, which is not caught.
			String[] split = JWTEncoded.split("\\.");

			// The payload is the second part of the token
			String result = getJson(split[1]);

			return result;
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	private static String getJson(String strEncoded) throws UnsupportedEncodingException{       
		byte[] decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE);
		return new String(decodedBytes, "UTF-8");

	} 


}
