// Stub server: its log lines ("[stub] ..." on stdout; SMS codes are printed here).
package stubserver;

public final class Log {
    public static void info(String s) {
        System.out.println("[stub] " + s);
        System.out.flush();
    }
}
