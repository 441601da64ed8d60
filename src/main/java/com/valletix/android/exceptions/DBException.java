/*
 * Checked exception for database failures that wraps an SQLException or carries a message.
 */
package com.valletix.android.exceptions;

import android.database.SQLException;

public class DBException extends Exception {

    public DBException(SQLException e) {
        super(e);
    }
    
    public DBException(String message) {
        super(message);
    }
}
