/*
 * LRU cache of messages keyed by Long that cancels PDU loading on every entry it drops or
 * replaces.
 */
package ib.soda.model;

import android.util.LruCache;

public class SodaMessageCache extends LruCache<Long, SodaMessage>
{

	public SodaMessageCache(int maxSize)
	{
		super(maxSize);
	}

	@Override
	protected void entryRemoved(boolean evicted, Long key, SodaMessage oldValue, SodaMessage newValue)
	{		
		oldValue.cancelPduLoading();		
	}

}
