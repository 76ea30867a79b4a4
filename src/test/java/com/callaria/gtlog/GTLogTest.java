/*
 * Checks that the logger holds lines back until flush, then writes them into a single file named
 * by date, one line per call.
 */
package com.callaria.gtlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GTLogTest {

    @Test
    public void linesReachTheDayFileOnFlush() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getFilesDir(), "app_log");
        GTLog.init(context, new GTLogConfig.Builder().path(dir.getAbsolutePath())
            .cachePath(context.getCacheDir().getAbsolutePath()).keepDays(7).maxSize(10).build());

        GTLog.i("tagI", "hello");
        GTLog.w(1, "tagE", "broken");
        // The directory must already exist but hold no file before flush, so logging a line does
        // not write it at once.
        assertEquals(0, dir.listFiles().length);
        GTLog.flush();

        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("\\d{4}-\\d{2}-\\d{2}\\.log"));
        String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        // The info line carries the letter I, while the warn call passes 1 and that number appears
        // where a level letter would be. Each line starts with a stamp containing no spaces.
        assertTrue(text, text.matches("(?s)\\S+ I tagI: hello\n\\S+ 1 tagE: broken\n"));
    }
}
