/*
 * Checks that evictExpired drops an entry aged past 8000 ms and keeps a newer one.
 */
package c.g.a.cache;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

public class TimedEntryCacheTest {

	@Test
	public void evictExpiredDropsEntriesOlderThan8000MillisecondsAndKeepsTheRest() throws InterruptedException {
		TimedEntryCache cache = new TimedEntryCache();
		cache.entries.add(new TimedEntry("old", "value", 5));
		// The 8001 ms sleep puts old just past that age, and fresh is made right before eviction.
		Thread.sleep(8001);
		TimedEntry fresh = new TimedEntry("fresh", "value", 5);
		cache.entries.add(fresh);
		cache.evictExpired();
		assertEquals(Arrays.asList(fresh), cache.entries);
	}
}
