// Stub server: paging of lists (pages count from 1; past the end gives an empty list).
package stubserver;

import java.util.ArrayList;
import java.util.List;

public final class Paging {
    public static <T> List<T> page(List<T> all, int page, int size) {
        if (page < 1) page = 1;
        if (size < 1) size = 10;
        long from = (long) (page - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    /** The msg of a list's page: an empty one (past the end) tells the list's end, which the app shows. */
    public static String msg(List<?> page) {
        return page.isEmpty() ? "没有更多了" : "ok";
    }
}
