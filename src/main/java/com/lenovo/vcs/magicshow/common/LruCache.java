/*
 * Keeps key-value pairs in an access-ordered map guarded by the object's lock, along with a
 * running total of sizeOf over all entries. Both get and put move an entry to the end, so
 * iteration starts at the least recently used entry. After each put, trimToSize drops entries from
 * that end until the total fits maxSize or only minCount entries remain. Subclasses weigh entries
 * through sizeOf and observe removals through entryRemoved, which runs only after the lock is
 * released.
 */
package com.lenovo.vcs.magicshow.common;

import java.util.LinkedHashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Least-recently-used cache with a size budget (in the unit of sizeOf) that always keeps at least
 * minCount entries, even over budget. Thread-safe.
 */
public class LruCache<K, V> {

	private final LinkedHashMap<K, V> map;
	private final int maxSize;
	private final int minCount;
	/**
	 * Sum of safeSizeOf over the current entries, changed only inside synchronized blocks together
	 * with map.
	 */
	private int size;

	public LruCache(int maxSize, int minCount) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		this.maxSize = maxSize;
		this.minCount = minCount;
		// The third argument, true, orders entries by access, so a get also moves its entry to the
		// end.
		this.map = new LinkedHashMap<K, V>(0, 0.75f, true);
	}

	/**
	 * Size of one entry; 1 unless overridden, so the budget counts entries.
	 */
	protected int sizeOf(K key, V value) {
		return 1;
	}

	/**
	 * Called outside the lock for each entry that leaves the cache: evicted (evicted true) or
	 * replaced by put (newValue is the replacement).
	 */
	protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
	}

	/**
	 * Returns the value and marks it most recently used, or null.
	 */
	public final V get(K key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}
		synchronized (this) {
			return map.get(key);
		}
	}

	/**
	 * Stores the value as most recently used and returns the value it replaced, or null.
	 */
	public final V put(K key, V value) {
		if (key == null || value == null) {
			throw new NullPointerException("key == null || value == null");
		}
		V previous;
		synchronized (this) {
			// The new entry's size is computed before map.put, so a sizeOf that throws leaves the
			// map untouched.
			size += safeSizeOf(key, value);
			previous = map.put(key, value);
			if (previous != null) {
				size -= safeSizeOf(key, previous);
			}
		}
		if (previous != null) {
			entryRemoved(false, key, previous, value);
		}
		trimToSize();
		return previous;
	}

	/**
	 * A snapshot of the entries, least recently used first.
	 */
	public final synchronized Set<Map.Entry<K, V>> getAll() {
		return new LinkedHashSet<Map.Entry<K, V>>(new LinkedHashMap<K, V>(map).entrySet());
	}

	private void trimToSize() {
		while (true) {
			K key;
			V value;
			synchronized (this) {
				// With maxSize 3, minCount 1 and sizes of 1, a fourth put makes size 4, so the
				// oldest entry is evicted and size returns to 3.
				if (size <= maxSize || map.size() <= minCount) {
					break;
				}
				Iterator<Map.Entry<K, V>> it = map.entrySet().iterator();
				Map.Entry<K, V> eldest = it.next();
				key = eldest.getKey();
				value = eldest.getValue();
				it.remove();
				size -= safeSizeOf(key, value);
			}
			entryRemoved(true, key, value, null);
		}
	}

	private int safeSizeOf(K key, V value) {
		int result = sizeOf(key, value);
		if (result < 0) {
			throw new IllegalStateException("Negative size: " + key + "=" + value);
		}
		return result;
	}
}
