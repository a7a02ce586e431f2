/*
 * Holds a key, value and size together with the time it was created.
 */
package c.g.a.cache;

public class TimedEntry {

	public String key;
	public String value;
	public int size;

	/**
	 * Time the entry was created
	 */
	public final long timestamp;

	public TimedEntry(String key, String value, int size) {
		this.key = key;
		this.value = value;
		this.size = size;
		// Wall-clock milliseconds, set once here.
		this.timestamp = System.currentTimeMillis();
	}

}
