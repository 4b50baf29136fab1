/*
 * Orders two files by last-modified time: older first when ascending, newer first when descending.
 * If either file is missing, the pair counts as equal.
 */
package app.sort;

import java.io.File;

public class FileModifiedComparator {

    public int compareByModified(File lhs, File rhs,boolean isAscending) {
        if (lhs.exists() & rhs.exists()) {
            long ml = lhs.lastModified();
            long mr = rhs.lastModified();
            if (ml > mr) {
                return isAscending ? 1 : -1;
            }else if (ml < mr) {
                return isAscending ? -1 : 1;
            }else {
                return 0;
            }
        }
        return 0;
    }
}
