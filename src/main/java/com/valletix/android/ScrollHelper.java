/*
 * Maps letter sections to list positions for a fast-scroll list. A string resource is split into
 * one-letter sections, and position lookups go to an indexer over the cursor's sort column. The
 * indexer is built at construction if a cursor is given, otherwise on the first lookup, and each
 * lookup rebinds it to the cursor passed in.
 */
package com.valletix.android;

import android.content.Context;
import android.database.Cursor;

public class ScrollHelper
	{
		private AlphabetIndexer _indexer;
		private String[] _alphabet;
		private String _sort;
		
		public ScrollHelper( Context context, Cursor cursor, String sort )
		{
			// Must run before the indexer is created, since the indexer is given the section
			// array.
			getAlphabet( context );
			_sort = sort;
			if( cursor != null )
			{
				_indexer = new AlphabetIndexer( cursor, cursor.getColumnIndex( sort ), _alphabet );
			}
		}

	    public Object[] getSections(){
	        return _alphabet;
	    }
	    
	    public int getPositionForSection(int section, Cursor cursor){
	    	// build the indexer lazily when no cursor was available at construction
	    	if (_indexer == null)
	    	{
	    		if (cursor == null)
	    			return 0;
	    		_indexer = new AlphabetIndexer( cursor, cursor.getColumnIndex( _sort ), _alphabet );
	    	}
	    	// follow the adapter's current cursor, which filtering replaces
	    	_indexer.setCursor( cursor );
	        return _indexer.indexOf(section);
	    }

	    public int getSectionForPosition(int position){
	        return 0;
	    }
	    
	    private void getAlphabet( Context context )
	    {
			String alphabet = context.getResources().getString( R.string.alphabet );
			_alphabet = new String[ alphabet.length() ];
			for( int i = 0; i < _alphabet.length; i++ )
			{
				_alphabet[ i ] = String.valueOf( alphabet.charAt( i ) );
			}
	    }
	}
