// Stub server: the in-memory state of what users do while it runs (named maps; resetState clears them).
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class State {
    private static final Map<String, Map<?, ?>> MAPS = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(900000);

    /** The state map of that name (made on first use), e.g. State.map("collections"). */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> map(String name) {
        return (Map<K, V>) MAPS.computeIfAbsent(name, k -> new ConcurrentHashMap<>());
    }

    /** A new unique number (for ids of comments, users ...). */
    public static long nextId() {
        return IDS.incrementAndGet();
    }

    static void clear() {
        for (Map<?, ?> m : MAPS.values()) m.clear();
    }
}
