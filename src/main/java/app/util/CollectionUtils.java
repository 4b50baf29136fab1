/*
 * Small list helpers with their own single-method callback types; find and removeIf hold the
 * list's own monitor while they iterate, while map builds a new list without locking.
 */
package app.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 集合工具：查找、条件删除、映射。
 */
public class CollectionUtils {

    public interface Predicate<T> {
        boolean accept(T t);
    }

    public interface Function<A, B> {
        B apply(A a);
    }

    /**
     * @return 第一个满足条件的元素，没有则为 null
     */
    public static <T> T find(List<T> list, Predicate<T> predicate) {
        if (list == null) {
            return null;
        }
        // Locking on the list itself matches the mutex of a Collections.synchronizedList wrapper,
        // so other synchronized calls on that list wait until the scan ends.
        synchronized (list) {
            for (T t : list) {
                if (predicate.accept(t)) {
                    return t;
                }
            }
        }
        return null;
    }

    public static <T> void removeIf(List<T> list, Predicate<T> predicate) {
        if (list == null) {
            return;
        }
        synchronized (list) {
            Iterator<T> iterator = list.iterator();
            while (iterator.hasNext()) {
                if (predicate.accept(iterator.next())) {
                    iterator.remove();
                }
            }
        }
    }

    public static <A, B> List<B> map(List<A> list, Function<A, B> function) {
        List<B> result = new ArrayList<>();
        // A null list yields an empty list, never null.
        if (list != null) {
            for (A a : list) {
                result.add(function.apply(a));
            }
        }
        return result;
    }
}
