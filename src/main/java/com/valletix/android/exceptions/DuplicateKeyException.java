/*
 * DBException subtype that is built only from a message.
 */
package com.valletix.android.exceptions;

public class DuplicateKeyException extends DBException {

    public DuplicateKeyException(String message) {
        super(message);
    }
}
