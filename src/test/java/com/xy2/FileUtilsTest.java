/*
 * Tests FileUtils read and write helpers against files in a TemporaryFolder that JUnit clears
 * after each test. The tests cover raw bytes, line-trimmed text, missing files, BOM removal with
 * lowercasing, GBK writes and appends, and name conversion. No state is shared between tests.
 */
package com.xy2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.BufferedReader;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class FileUtilsTest
{
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void bytesAndText() throws Exception
    {
        File file = dir.newFile();
        // 20000 bytes, the first 10000 zero and the rest 7, so a short read or dropped zeros fails
        // the comparison.
        byte[] data = new byte[20000];
        Arrays.fill(data, 10000, 20000, (byte) 7);
        FileUtils.writeAllBytes(file.getPath(), data);
        assertArrayEquals(data, FileUtils.readAllBytes(file.getPath()));

        FileUtils.saveFile(file, "  Héllo \r\nWorld  \n");
        // loadText trims each line and ends each with a newline, so "  Héllo \r\nWorld  \n"
        // becomes "Héllo\nWorld\n".
        assertEquals("Héllo\nWorld\n", FileUtils.loadText(file, "UTF-8"));
        assertArrayEquals(new String[]{"Héllo", "World"}, FileUtils.loadTextWithoutLog(file));
        try (BufferedReader reader = FileUtils.fileToBuffReader(file, "UTF-8"))
        {
            // The reader gives raw, untrimmed lines, and the caller must close it.
            assertEquals("  Héllo ", reader.readLine());
        }
    }

    @Test
    public void missingFile()
    {
        File missing = new File(dir.getRoot(), "none.txt");
        // A missing file gives a different empty value per method: "", null, an empty array, or a
        // null reader.
        assertEquals("", FileUtils.loadText(missing, "UTF-8"));
        assertNull(FileUtils.loadTextList(missing));
        assertEquals(0, FileUtils.loadTextWithoutLog(missing).length);
        assertNull(FileUtils.fileToBuffReader(missing, "UTF-8"));
    }

    @Test
    public void textList_dropsTheBomLowercasesAndSharesRepeats() throws Exception
    {
        File file = dir.newFile();
        FileUtils.saveFile(file, "\uFEFFAlpha\nBETA\nalpha\n");
        List<String> list = FileUtils.loadTextList(file);
        assertEquals(Arrays.asList("alpha", "beta", "alpha"), list);
        // Equal lines come back as one shared String instance, not merely equal ones.
        assertSame(list.get(0), list.get(2));
    }

    @Test
    public void gbkAppendAndStream() throws Exception
    {
        File file = dir.newFile();
        FileUtils.saveFileWithGbk(file, "中文");
        // saveFileWithGbk writes the exact GBK bytes with no trailing newline.
        assertArrayEquals("中文".getBytes("GBK"), FileUtils.readAllBytes(file.getPath()));
        FileUtils.saveFileWithGbk2(file, "追加");
        assertEquals("中文追加\n", FileUtils.loadText(file, "GBK"));
        // saveFileWithStream overwrites rather than appends, leaving only "AB".
        FileUtils.saveFileWithStream(file, new byte[]{65, 66});
        assertEquals("AB\n", FileUtils.loadText(file, "UTF-8"));
    }

    @Test
    public void templateName()
    {
        assertEquals("Item", FileUtils.stringToTemplateName("cq_info_item"));
        assertEquals("ShopItem", FileUtils.stringToTemplateName(" shop_item "));
        // Blank input gives null rather than an empty name.
        assertNull(FileUtils.stringToTemplateName("  "));
    }
}
