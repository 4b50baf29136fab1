/*
 * Orders two strings one character at a time, using the range U+4E00 to U+9FA5 as the test for an
 * ideograph. A pair of ideographs, or a pair of non-ideographs, goes to the shared ChineseCollator
 * from ComparatorFactory. A mixed pair is ranked by kind alone. The first position that differs
 * decides the result, and a tie falls back to length.
 */
package app.sort;

import java.util.regex.Pattern;

public class ChineseStringComparator {

    /**
     * Matches one character in the range. Calling find on a one-character string tests only that
     * character.
     */
    public final static Pattern CHINESE_PATTERN = Pattern.compile("[\\u4e00-\\u9fa5]");
    public ChineseCollator collator;

    public ChineseStringComparator() {
        collator = ComparatorFactory.getInstance()
                .getCollator();
    }

    public static boolean isChinese(char c) {
        return CHINESE_PATTERN.matcher(String.valueOf(c)).find();
    }

    /**
     * Compares position by position up to the shorter length. With equal prefixes the shorter
     * string comes first (last when descending), so "ab" sorts before "abc".
     */
    public int compareStrings(String left, String right, boolean isAscending) {
        int len = Math.min(left.length(), right.length());

        for (int i = 0; i < len; i++) {
            char chL = left.charAt(i);
            char chR = right.charAt(i);

            boolean isChL = isChinese(chL);
            boolean isChR = isChinese(chR);

            if (isChL & isChR) {
                // 两个都是中文，才进行拼音比较
                int compareResult = collator.compareChars(chL, chR, isAscending);
                if (compareResult != 0) {
                    return compareResult;
                }
            } else if (isChL | isChR) {
                // 一个中文一个非中文
                //  根据升序或降序，决定正序还是反序
                if (isAscending ? isChL : isChR) {
                    return 1;
                } else {
                    return -1;
                }
            } else {
                // 两个都不是中文，按字符升序或降序比较
                int compareResult = collator.compareChars(chL, chR, isAscending);
                if (compareResult != 0) {
                    return compareResult;
                }
            }
        }
        return isAscending ? Integer.compare(left.length(), right.length()) : Integer.compare(right.length(), left.length());
    }

}
