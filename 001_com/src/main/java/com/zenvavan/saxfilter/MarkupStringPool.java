package com.zenvavan.saxfilter;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A "weak intern" pool for markup strings (e.g. element names, prefixes, namespace URIs, etc.).
 * <p>
 * The technique used is as follows:
 * <ol>
 * <li>A hashmap is used for fast string lookups. The key is the string's hashcode; the value is a list of pooled
 * strings with that hashcode.</li>
 * <li>The pooled strings are held by weak references (via WeakReference).</li>
 * <li>An internal class extends WeakReference to hold a string and its hashcode.</li>
 * <li>A reference queue collects the references of garbage collected strings. A background thread later removes
 * them from the map.</li>
 * </ol>
 * 
 * The static {@link #pooled(String)} method can be used to ensure that the passed-in string value is unique (in
 * memory), thereby saving memory on duplicate strings.
 */
public class MarkupStringPool {
    /**
     * The key is a hash code, so one bucket can hold several unequal strings with that code.
     * Cleanup locks the map and then a bucket. pooled() never holds both locks at once.
     */
    private static Map<Integer, List<PooledString>> pool = new HashMap<>();
    //weak references whose strings have been garbage collected
    private static ReferenceQueue<String> gcQueue = new ReferenceQueue<>();
    /**
     * Counts hash buckets, not strings.
     */
    private static volatile int maxSize;

    private static final Thread cleanupThread;
    private static volatile boolean stopped = false;

    static {
        cleanupThread = new Thread(MarkupStringPool::cleanupLoop, "puck-markup-string-pool-cleanup");
        // Daemon, so the cleanup thread never keeps the JVM alive. It starts when the class is
        // first used.
        cleanupThread.setDaemon(true);
        cleanupThread.start();
    }

    private static class PooledString extends WeakReference<String> {
        private int strHashCode;
        public PooledString(String s) {
            super(s, gcQueue);
            // The hash code is kept because the string is already gone when this reference reaches
            // the queue.
            strHashCode = s.hashCode();
        }
    }

    private static void cleanupLoop() {
        while (!stopped) {
            PooledString ps;
            try {
                // Blocks until a collected string's reference is queued.
                ps = (PooledString)gcQueue.remove();
            } catch (InterruptedException e) {
                if (!stopped) {
                    System.err.println("Puck string pool reclamation interrupted.");
                }
                return;
            }
            Integer poolKey = new Integer(ps.strHashCode);
            synchronized (pool) {
                List<PooledString> bucket = pool.get(poolKey);
                if (bucket != null) {
                    synchronized (bucket) {
                        Iterator<PooledString> it = bucket.iterator();
                        while (it.hasNext()) {
                            PooledString bucketString = it.next();
                            // Clears every dead entry in the bucket. A later dequeued reference
                            // from the same bucket may then find no bucket at all.
                            if (bucketString.get() == null) {
                                it.remove();
                            }
                        }
                        if (bucket.isEmpty()) {
                            pool.remove(poolKey);
                            updateSize();
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets a pointer to a pooled version of the passed in string.
     * 
     * @param s
     *            The string to pool.
     * @return Either a pointer to the passed in string, or a pointer to a previously pooled identical string.
     */
    public static String pooled(String s) {
        // Null and empty strings are returned as given and never pooled.
        if (s == null || s.length() == 0) {
            return s;
        }
        List<PooledString> bucket;
        synchronized (pool) {
            bucket = pool.computeIfAbsent(s.hashCode(), k -> new LinkedList<>());
        }
        synchronized (bucket) {
            Iterator<PooledString> it = bucket.iterator();
            while (it.hasNext()) {
                PooledString r = it.next();
                String ps = r.get();
                if (ps == null) {
                    //Clean up any dangling strings that have been garbage collected.
                    it.remove();
                } else if (ps.equals(s)) {
                    // Returning the pooled instance lets equal markup strings share one object.
                    return ps;
                }
            }
            //At this point, there was no string match found. Add the new string to the pool...
            bucket.add(new PooledString(s));
            updateSize();
        }
        return s;
    }

    /**
     * Clear the string pool.
     */
    public static void clear() {
        synchronized (pool) {
            pool.clear();
            updateSize();
        }
    }

    /** Gets the maximum size the string cache has been. */
    public static int getMaxSize() {
        return maxSize;
    }

    /** Gets the size of the string pool. */
    public static int getSize() {
        return pool.size();
    }

    private static void updateSize() {
        int curSize = pool.size();
        if (curSize > maxSize) {
            maxSize = curSize;
        }
    }

    /**
     * Stops the cleanup thread.
     */
    public static void shutdown() {
        // Set before the interrupt so that the interrupted thread exits without printing a
        // warning. The thread cannot be restarted.
        stopped = true;
        cleanupThread.interrupt();
    }
}
