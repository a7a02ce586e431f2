package c.g.a.cache;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import org.junit.Test;

public class TimedEntryCacheTest {

	@Test
	public void evictExpiredKeepsEntriesYoungerThan8000Milliseconds() {
		TimedEntryCache cache = new TimedEntryCache();
		TimedEntry fresh = new TimedEntry("key", "value", 5);
		cache.entries.add(fresh);
		cache.evictExpired();
		assertEquals(Arrays.asList(fresh), cache.entries);
	}
}
