package com.valletix.util;

public class IOUtil
{

    /**
     * Sleep for the given MS.
     * 
     * @param ms
     */
    public static void sleep( long ms )
    {
        // An interrupt ends the sleep early, and the thread's interrupt status stays cleared.
        try
        {
            Thread.sleep( ms );
        }
        catch( InterruptedException e )
        {
            // IGNORE
        }
    }

}
