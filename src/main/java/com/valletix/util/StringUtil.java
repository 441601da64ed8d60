package com.valletix.util;

import java.util.Arrays;
import java.util.Collection;

public class StringUtil
{

    public static boolean isEmpty( CharSequence s )
    {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty( CharSequence s )
    {
        return !isEmpty( s );
    }

    /**
     * Joins the items' string forms with the separator, e.g. " " and {3, 17} give "3 17".
     */
    public static <T> String joinString( String separator, T[] array )
    {
        return joinString( separator, Arrays.asList( array ) );
    }

    public static String joinString( String separator, Collection<?> collection )
    {
        StringBuilder sb = new StringBuilder();
        for( Object item : collection )
        {
            sb.append( item ).append( separator );
        }
        // drops the separator after the last item
        sb.setLength( Math.max( 0, sb.length() - separator.length() ) );
        return sb.toString();
    }
}
