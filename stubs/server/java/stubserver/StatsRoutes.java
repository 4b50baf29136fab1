// Stub server: the stats call - installer_activation.php (ActivationReporter): accepted and counted by action.
package stubserver;

import java.util.concurrent.atomic.AtomicInteger;

public final class StatsRoutes {
    static void register(StubServer s) {
        s.get("stats.example", "/installer_activation.php", r -> {
            String action = r.param("action", "");
            int n = State.<String, AtomicInteger>map("stats").computeIfAbsent(action, k -> new AtomicInteger()).incrementAndGet();
            Log.info("stats: " + action + " #" + n + " identity=" + r.param("identity", "") + " uid=" + r.param("uid", "")
                    + " title=" + r.param("title", "") + " gid=" + r.param("gid", ""));
            return Reply.boolOk(n);
        });
    }

    /** How many stats calls of that action were received (for tests). */
    public static int count(String action) {
        AtomicInteger n = State.<String, AtomicInteger>map("stats").get(action);
        return n == null ? 0 : n.get();
    }
}
