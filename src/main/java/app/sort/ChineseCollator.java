/*
 * Compares two characters using a Collator for Locale.CHINA, obtained on each call, and flips the
 * sign of a nonzero result when sorting descending.
 */
package app.sort;

import java.text.Collator;
import java.util.Locale;

public class ChineseCollator {

    public int compareChars(Character left, Character right, boolean isAscending) {
        int compareResult = Collator.getInstance(Locale.CHINA)
                .compare(String.valueOf(left), String.valueOf(right));
        if (compareResult == 0) return 0;
        // 根据升序/降序返回结果
        return isAscending ? compareResult : -compareResult;
    }

}
