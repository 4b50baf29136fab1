/*
 * Holds one shared factory, created through a nested holder class, which lazily builds and caches
 * one collator, one file-date comparator and one string comparator. Each getter checks its field,
 * then locks on the class and checks again before creating. A thread that waited on the lock
 * therefore finds the object already set.
 */
package app.sort;

public class ComparatorFactory {

    public static ComparatorFactory getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * The JVM initialises the holder's static field once, on the first access to the class.
     */
    public static class InstanceHolder {
        public final static ComparatorFactory instance = new ComparatorFactory();

        public static ComparatorFactory getInstance() {
            return instance;
        }
    }

    public ChineseCollator collator;

    public ChineseCollator getCollator() {
        if (collator == null) {
            synchronized (ComparatorFactory.class) {
                if (collator == null) {
                    collator = new ChineseCollator();
                }
            }
        }
        return collator;
    }

    public FileModifiedComparator fileComparator;

    public FileModifiedComparator getFileComparator() {
        if (fileComparator == null) {
            synchronized (ComparatorFactory.class) {
                if (fileComparator == null) {
                    fileComparator = new FileModifiedComparator();
                }
            }
        }
        return fileComparator;
    }

    public ChineseStringComparator stringComparator;

    public ChineseStringComparator getStringComparator() {
        if (stringComparator == null) {
            synchronized (ComparatorFactory.class) {
                if (stringComparator == null) {
                    // The ChineseStringComparator constructor calls getCollator while this thread
                    // holds the class lock. Java monitors are reentrant, so the nested lock does
                    // not block.
                    stringComparator = new ChineseStringComparator();
                }
            }
        }
        return stringComparator;
    }

}
