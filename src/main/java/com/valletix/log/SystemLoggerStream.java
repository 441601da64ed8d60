/*
 * Writes error messages to standard error and info messages to standard output, each followed by a
 * stack trace when a throwable is given.
 */
package com.valletix.log;

public class SystemLoggerStream implements LoggerStream
{

	@Override
	public void error( String s )
	{
		System.err.println( s );
	}

	@Override
	public void error( String s, Throwable t )
	{
		System.err.println( s );
		t.printStackTrace();
	}

	@Override
	public void info( String s )
	{
		System.out.println( s );
	}

	@Override
	public void info( String s, Throwable t )
	{
		System.out.println( s );
		// The trace follows the info text on standard output rather than standard error.
		t.printStackTrace( System.out );
	}

}
