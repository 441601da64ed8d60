/*
 * Compile-time switches for error logging and debug behaviour, both turned on.
 */
package com.valletix.android.runtime;

public class Deploy {

	public static final boolean errorLog = true;

	public static final boolean debug = true;
}
