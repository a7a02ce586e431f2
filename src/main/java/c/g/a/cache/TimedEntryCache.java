package c.g.a.cache;

import java.util.Iterator;
import java.util.LinkedList;

public class TimedEntryCache {

	public final LinkedList<TimedEntry> entries = new LinkedList<TimedEntry>();

	/**
	 * Remove items which are too old from the cache
	 */
	public void evictExpired() {
		try {
			Iterator<TimedEntry> it = entries.iterator();
			while (it.hasNext()) {
				TimedEntry ent = it.next();
				// An entry survives while its age is at most 8000 ms; this is checked only when
				// evictExpired runs.
				if (System.currentTimeMillis() - ent.timestamp > 8000) {
					// Removing through the iterator avoids ConcurrentModificationException during
					// the walk.
					it.remove();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
