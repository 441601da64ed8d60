package com.valletix.log;

public final class Logger
{
	private static LoggerStream _loggerStream = new SystemLoggerStream();

	public static final Logger DEFAULT = new Logger( Logger.class );

	/**
	 * Register a new LoggerStream class to use for all Logger instances.
	 * 
	 * @param loggerStream - the new LoggerStream to use.
	 */
	public static void registerLoggerStream( LoggerStream loggerStream )
	{
		// Every Logger reads this static field at each call, so loggers created earlier also
		// switch to the new stream.
		_loggerStream = loggerStream;
	}

	/**
	 * Factory method to create Logger for the given class.
	 * 
	 * @param clazz
	 * @return Logger
	 */
	public static Logger getLogger( Class<?> clazz )
	{
		return new Logger( clazz );
	}

	private Class<?> _clazz;

	private Logger( Class<?> clazz )
	{
		_clazz = clazz;
	}

	public void error( Object... msgs )
	{
		_loggerStream.error( getFormattedMsg( msgs ) );
	}

	public void error( Throwable t )
	{
		_loggerStream.error( getTagString(), t );
	}

	public void info( Object... msgs )
	{
		_loggerStream.info( getFormattedMsg( msgs ) );
	}

	public void info( Throwable t )
	{
		_loggerStream.info( getTagString(), t );
	}

	public String getTagString()
	{
		return "[" + _clazz.getSimpleName() + "]:";
	}

	public String getFormattedMsg( Object... msgs )
	{
		// With zero or several messages, each is followed by a space: ("a", 3) gives "[Foo]:a 3 ",
		// and none gives only the tag. A single message gets no trailing space.
		if( (msgs.length != 1) )
		{
			StringBuilder sb = new StringBuilder();
			sb.append( getTagString() );
			for( Object s : msgs )
			{
				sb.append( s );
				sb.append( ' ' );
			}
			
			return sb.toString();
		}

		return new StringBuilder( getTagString() ).append( msgs[0] ).toString();
	}

}
