/*
 * Plain JUnit tests of ProcessCheck's memory size formatting and of its reading of total RAM from
 * the host, with no Android runtime needed.
 */
package com.calviTia.freeRAMer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class ProcessCheckTest {

    @Test
    public void fotmatMemSizeSwitchesUnitAtEachBoundary() {
        assertEquals("1023 B", ProcessCheck.fotmatMemSize(1023, 2));
        assertEquals("1.00 KB", ProcessCheck.fotmatMemSize(1024, 2));
        assertEquals("1.5 KB", ProcessCheck.fotmatMemSize(1536, 1));
        // 1048575 bytes is 1023.999 KB, which rounds to "1024.00" but stays in KB, because the
        // unit switches only when the byte count reaches 1 << 20.
        assertEquals("1024.00 KB", ProcessCheck.fotmatMemSize((1 << 20) - 1, 2));
        assertEquals("1.00 MB", ProcessCheck.fotmatMemSize(1 << 20, 2));
        assertEquals("1.00 GB", ProcessCheck.fotmatMemSize(1L << 30, 2));
        assertEquals("3.00 GB", ProcessCheck.fotmatMemSize(3L << 30, 2));
    }

    @Test
    public void readTotalRamGivesMemTotalInBytes() throws Exception {
        Matcher m = Pattern.compile("MemTotal:\\s+(\\d+) kB")
                .matcher(new String(Files.readAllBytes(Paths.get("/proc/meminfo"))));
        assertTrue(m.find());
        // MemTotal is given in kB, so the expected value is that number × 1024.
        assertEquals(Long.parseLong(m.group(1)) * 1024, ProcessCheck.readTotalRam());
    }
}
