/*
 * Derives an eight-digit numeric code from the device ID, and a second code from that one. getIMEI
 * reads the telephony device ID and falls back to "unknown" on null or on any exception. hash
 * folds the characters into a non-negative int, and valueOfString trims or zero-pads its decimal
 * form to eight digits. getSN wraps the item number in fixed letters and hashes it again.
 */
package com.valletix.android;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;

public class SerialNumberGenerator
{

	private final static int ITEM_LENGTH = 8;

	private final static int PRIME1 = 37;
	private final static int PRIME2 = 37;

	private static String genSN( String itemNumber )
	{
		return hashString( "g" + itemNumber + "u" );
	}

	public static String getSN( Context ctx )
	{
		return genSN( getItemNumber( ctx ) );
	}

	public static String getItemNumber( Context ctx )
	{
		return hashString( getIMEI( ctx ) );
	}

	public static String hashString( String imei )
	{
		// The hash has up to ten decimal digits, so 1234567890 keeps its last eight, 34567890,
		// while 42 is padded to 00000042.
		return valueOfInt( hash( imei ), ITEM_LENGTH );
	}

	public static int hash( String string )
	{
		int hash = 0;
		for ( int i = 0; i < string.length(); i++ )
		{
			hash = hash * PRIME1 + ( string.charAt( i ) * PRIME2 );
		}
		// Clearing the sign bit keeps the result non-negative after int overflow, so its decimal
		// form never has a minus sign.
		return hash & 0x7FFFFFFF;
	}

	public static String valueOfInt( int num, int len )
	{
		return valueOfString( String.valueOf( num ), len );
	}

	// keeps the last len characters, or left-pads with zeros up to len
	public static String valueOfString( String str, int len )
	{
		int slen = str.length();

		String answer;
		if ( slen >= len )
			answer = str.substring( slen - len );
		else
		{
			char[] buff = new char[ len - slen ];
			Arrays.fill( buff, '0' );

			StringBuilder sb = new StringBuilder();
			sb.append( buff );
			sb.append( str );

			answer = sb.toString();
		}
		return answer;
	}

	public static String getIMEI( Context ctx )
	{
		String imei = "unknown";
		try
		{
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService( Context.TELEPHONY_SERVICE );
			imei = tm.getDeviceId();
			if ( imei == null )
				imei = "unknown";
		}
		catch ( Exception ex )
		{
			ex.printStackTrace();
		}
		return imei;
	}
}
