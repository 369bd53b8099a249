package com.lorrerio.framework.ntlm.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Map whose entries expire a fixed time after put. The constructor takes seconds and stores
 * milliseconds, so 300 becomes 300000.
 */
public class SessionMap <K,V> {


	String name;
	long expiration;
	long period;
	HashMap<Object,SessionMap<K,V>.Entry> map;
	long nextClean = 0L;

	public SessionMap( String name, long expiration, long period) {

		this.name = name;
		this.expiration = expiration * 1000L;
		this.period = period * 1000L;
		map = new HashMap<Object,SessionMap<K,V>.Entry>();
	}
	

	/**
	 * Called for every value that leaves by expiry, replacement or removal. It does nothing here,
	 * so subclasses can release resources.
	 */
	protected void dispose( V val ) {
	}

	void clean() {
		// Sweeps at most once per period, so get can still return an expired entry until the next
		// sweep.
		if( System.currentTimeMillis() <= nextClean ) {
			return;
		}

		Iterator iter = map.entrySet().iterator();
		map.size();

		while( iter.hasNext() ) {
			Map.Entry me = (Map.Entry) iter.next();
			SessionMap<K,V>.Entry e = (Entry) me.getValue();

			if( System.currentTimeMillis() > e.expiration ) {
				iter.remove();

				String k = me.getKey() instanceof String ? ": " + me.getKey() : "";
				

				dispose( e.value );
			}
		}

		nextClean = System.currentTimeMillis() + period;
	}

	public V get( K key ) {
		Object ret = null;
		clean();
		SessionMap<K,V>.Entry e = map.get( key );
		if( e != null ) {
			ret = e.value;
		}
		return (V)ret;
	}

	public V put( K key, V val ) {
		Object ret = null;
		// Never sweeps. Replacing a key resets its expiry and disposes the old value, while get
		// does not extend expiry.
		SessionMap<K,V>.Entry e = map.put( key, new Entry( val, System.currentTimeMillis() + expiration ) );
		if( e != null ) {
			ret = e.value;
			dispose( e.value );
		}
		return (V)ret;
	}

	public V remove( K key ) {
		Object ret = null;
		clean();
		SessionMap<K,V>.Entry e = map.remove( key );
		if( e != null ) {
			// The value is disposed before it is handed back.
			dispose( e.value );
			ret = e.value;
		}
		return (V)ret;
	}

	/**
	 * Includes expired entries not yet swept.
	 */
	public int size() {
		return map.size();
	}

	class Entry {
		V value;
		long expiration;
		Entry( Object value, long expiration ) {
			this.value = (V)value;
			this.expiration = expiration;
		}
	}

}
