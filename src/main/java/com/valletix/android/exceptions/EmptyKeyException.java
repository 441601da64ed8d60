/*
 * Checked exception with no message or cause; it does not extend DBException.
 */
package com.valletix.android.exceptions;

public class EmptyKeyException extends Exception {
	// empty
}
