/*
 * Plain JUnit tests, without Robolectric, of helpers that turn byte counts into size texts and
 * back, order names and files for lists, and turn a game item into a download record. The
 * comparators come from the shared ComparatorFactory instance and take a flag that is true for
 * ascending order and false for the reverse.
 */
package app.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.analytics.ApiUrls;

import com.jaldevex.install.data.DownloadData;
import com.jaldevex.install.data.GameItemData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Size texts (ApiUrls.formatSize / parseSize), the list comparators' order, and a game's download record. */
public class SizeAndOrderTest {

    /**
     * Gives each test its own folder, deleted by JUnit after the test, for the files whose
     * modified times are set.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void formatsAndParsesSizes() {
        // Zero is the only case here without decimals; 512 stays below 1024 and keeps the unit B,
        // while 1536 is 1.5 × 1024 and so shows as 1.50KB.
        assertEquals("0B", ApiUrls.formatSize(0));
        assertEquals("512.00B", ApiUrls.formatSize(512));
        assertEquals("1.50KB", ApiUrls.formatSize(1536));
        assertEquals("2.00MB", ApiUrls.formatSize(2 * 1024 * 1024));
        assertEquals("1.25GB", ApiUrls.formatSize(1.25f * 1024 * 1024 * 1024));
        assertEquals(1536f, ApiUrls.parseSize("1.5KB"), 0f);
        assertEquals(12.5f * 1024 * 1024, ApiUrls.parseSize("12.5MB"), 0f);
        // The number and unit are found inside surrounding text such as a label prefix, and text
        // with no number gives 0.
        assertEquals(300f, ApiUrls.parseSize("大小：300B"), 0f);
        assertEquals(0f, ApiUrls.parseSize("unknown"), 0f);
        // A round trip: formatting 2 MB and parsing the text gives back exactly the same byte
        // count.
        assertEquals(2f * 1024 * 1024, ApiUrls.parseSize(ApiUrls.formatSize(2 * 1024 * 1024)), 0f);
    }

    @Test
    public void stringComparatorPutsLatinBeforeChineseAndFollowsPinyin() {
        ChineseStringComparator comparator = ComparatorFactory.getInstance().getStringComparator();
        List<String> names = new ArrayList<>(Arrays.asList("中国象棋", "bravo", "阿狸", "Alpha", "波斯王子"));
        // Ascending puts the Latin names first and the Chinese names after them in pinyin order;
        // descending gives the exact reverse.
        names.sort((l, r) -> comparator.compareStrings(l, r, true));
        assertEquals(Arrays.asList("Alpha", "bravo", "阿狸", "波斯王子", "中国象棋"), names);
        names.sort((l, r) -> comparator.compareStrings(l, r, false));
        assertEquals(Arrays.asList("中国象棋", "波斯王子", "阿狸", "bravo", "Alpha"), names);
        // a name that is the start of others comes before them
        names = new ArrayList<>(Arrays.asList("abd", "ab", "abc"));
        names.sort((l, r) -> comparator.compareStrings(l, r, true));
        assertEquals(Arrays.asList("ab", "abc", "abd"), names);
    }

    @Test
    public void fileComparatorOrdersByModifiedTime() throws Exception {
        File older = folder.newFile("older.apk");
        File newer = folder.newFile("newer.apk");
        assertTrue(older.setLastModified(1_000_000L));
        assertTrue(newer.setLastModified(2_000_000L));
        FileModifiedComparator comparator = ComparatorFactory.getInstance().getFileComparator();
        List<File> files = new ArrayList<>(Arrays.asList(newer, older));
        files.sort((l, r) -> comparator.compareByModified(l, r, true));
        assertEquals(Arrays.asList(older, newer), files);
        files.sort((l, r) -> comparator.compareByModified(l, r, false));
        assertEquals(Arrays.asList(newer, older), files);
        // A file that does not exist compares as equal to an existing one instead of throwing.
        assertEquals(0, comparator.compareByModified(older, new File(folder.getRoot(), "missing"), true));
    }

    @Test
    public void gameItemBecomesADownloadRecord() {
        // 1536L is the size in bytes, so the record's size text is 1.50KB, as formatSize gives for
        // the same number.
        GameItemData item = new GameItemData("7", "https://img.example/i.png", "游戏", "角色扮演", 1536L, "tag",
                "https://dl.example.com/files/game.v2.apk", "5.0", "简介", null, false);
        DownloadData data = item.toDownloadData();
        // The file name in the URL has two dots, and the type still comes out as apk.
        assertEquals("类型：apk", data.filetype);
        assertEquals("1.50KB", data.filesize);
        assertEquals("https://dl.example.com/files/game.v2.apk", data.downurl);
        assertEquals(1, data.downtype);
        assertEquals("7", data.gameid);
        assertEquals(DownloadData.Sources.NORMAL, data.sources);
        assertEquals("简介", item.getContent());
        assertEquals(false, item.isDown());
        // The eight-argument constructor gives isDown true, while the full one with false as its
        // last argument gives false.
        assertEquals(true, new GameItemData("1", "", "", null, 0L, null, null, null).isDown());
    }
}
