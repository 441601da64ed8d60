package com.valletix.util;

/**
 * Mutable int holder, so an int can be passed by reference.
 */
public class IntByRef
{
    /**
     * Holds zero until setValue is first called.
     */
    private int _value;

    /**
     * Sets the value.
     * 
     * @param value
     *            Value to set.
     */
    public void setValue( int value )
    {
        _value = value;
    }

    /**
     * @return the current value
     */
    public int getValue( )
    {
        return _value;
    }
}
