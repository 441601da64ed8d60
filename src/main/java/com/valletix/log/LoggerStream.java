package com.valletix.log;

/**
 * Output target for Logger messages.
 */
public interface LoggerStream
{

    /**
     * Error information.
     * 
     * @param s
     *            The error information
     */
    void error( String s );

    /**
     * Error information with a throwable.
     * 
     * @param s
     *            The error information
     * @param t
     *            The throwable (exception)
     */
    void error( String s, Throwable t );

    /**
     * Status information.
     * 
     * @param s
     *            The status info
     */
    void info( String s );

    /**
     * Status information with a throwable.
     * 
     * @param s
     *            The status info
     * @param t
     *            The throwable (exception)
     */
    void info( String s, Throwable t );

}
