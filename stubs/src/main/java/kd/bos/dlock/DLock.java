// Platform stand-in: a lock by key, held within this process.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DLock {
    private static final Map<String, DLock> HELD = new ConcurrentHashMap<>();
    private final String key;

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key, String description) {
        return new DLock(key);
    }

    public void fastMode() {
    }

    /**
     * Here tryLock only claims the key in a static map of this JVM, unlike the platform's
     * distributed lock, which is held across servers.
     */
    public boolean tryLock() {
        return HELD.putIfAbsent(key, this) == null;
    }

    public void unlock() {
        HELD.remove(key, this);
    }
}
