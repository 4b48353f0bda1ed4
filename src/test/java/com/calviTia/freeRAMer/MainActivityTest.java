/*
 * Robolectric tests of MainActivity's memory screen and its free-RAM button. A real host `cat`
 * process stands in for the app's own process, so its memory can be read from /proc, and a second
 * process uses a pid no Linux system issues, so its memory cannot be read. The shadow
 * ActivityManager supplies available memory and the process list, and total RAM comes from the
 * real host through ProcessCheck. Each test builds the activity after setUp has seeded these
 * shadows. The second test then changes them so that the timed refresh can be seen.
 */
package com.calviTia.freeRAMer;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.system.OsConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowOs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String APP = "com.calviTia.freeRAMer";
    private static final long GB = 1L << 30;
    // above Linux's largest pid, so its memory cannot be read
    private static final int NO_PID = 4194305;

    private ActivityManager activityManager;
    private final Drawable icon = new ColorDrawable(0xff3ddc84);
    // a host process to stand for the app's own, settled once it has echoed a line
    private Process cat;

    @Before
    public void setUp() throws IOException {
        // Writing a newline and reading one byte back confirms that cat is running before its pid
        // is used.
        cat = new ProcessBuilder("cat").start();
        cat.getOutputStream().write('\n');
        cat.getOutputStream().flush();
        cat.getInputStream().read();
        // The host page size, trimmed of the newline getconf prints, is fed to the shadowed
        // sysconf so that page counts convert to the same bytes /proc reports.
        String pageSize = new String(new ProcessBuilder("getconf", "PAGESIZE").start().getInputStream().readAllBytes());
        ShadowOs.setSysconfValue(OsConstants._SC_PAGESIZE, Long.parseLong(pageSize.trim()));
        Application app = RuntimeEnvironment.getApplication();
        activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        setAvailMem(GB);
        // The order matters: the adapter shows the app at row 0 and "x:svc" at row 1.
        shadowOf(activityManager).setProcesses(Arrays.asList(
                new RunningAppProcessInfo(APP, (int) cat.pid(), null),
                new RunningAppProcessInfo("x:svc", NO_PID, null)));
        // Only the app's package gets an icon, so "x:svc" falls back to the placeholder.
        shadowOf(app.getPackageManager()).setApplicationIcon(APP, icon);
    }

    @After
    public void tearDown() {
        cat.destroy();
    }

    // statm's data field counts the pages that status gives as VmData and VmStk
    private long dataBytes() throws IOException {
        String status = new String(Files.readAllBytes(Paths.get("/proc/" + cat.pid() + "/status")));
        Matcher m = Pattern.compile("Vm(Data|Stk):\\s+(\\d+) kB").matcher(status);
        // Sums both fields in kB, for example 2000 kB of data plus 132 kB of stack gives 2132 ×
        // 1024 = 2183168 bytes.
        long kb = 0;
        while (m.find()) kb += Long.parseLong(m.group(2));
        return kb * 1024;
    }

    private void setAvailMem(long availMem) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = availMem;
        shadowOf(activityManager).setMemoryInfo(info);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Checks the three size labels, the bar and the process count against a given free amount,
     * where used is total minus free.
     */
    private static void assertReadings(MainActivity activity, long free, String count) {
        View screen = activity.getWindow().getDecorView();
        long total = ProcessCheck.readTotalRam();
        assertEquals(ProcessCheck.fotmatMemSize(total, 2), text(screen, R.id.total_memory));
        assertEquals(ProcessCheck.fotmatMemSize(total - free, 2), text(screen, R.id.used_memory));
        assertEquals(ProcessCheck.fotmatMemSize(free, 2), text(screen, R.id.free_memory));
        ProgressBar bar = (ProgressBar) activity.findViewById(R.id.memory_usage_bar);
        assertEquals(1000, bar.getMax());
        // The bar shows used memory in tenths of a percent, and the integer division truncates:
        // with 8 GB total and 1 GB free, 7 × 1000 / 8 = 875.
        assertEquals((int) ((total - free) * 1000 / total), bar.getProgress());
        assertEquals(count, text(screen, R.id.process_count));
    }

    @Test
    public void startShowsRamAndProcessRows() throws IOException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertReadings(activity, GB, "2");

        ListView list = (ListView) activity.findViewById(R.id.process_list_view);
        assertEquals(2, list.getAdapter().getCount());
        View installed = list.getAdapter().getView(0, null, list);
        assertEquals("FreeRAMer", text(installed, R.id.app_name));
        assertSame(icon, ((ImageView) installed.findViewById(R.id.app_icon)).getDrawable());
        // The app's row shows the real data size that cat's pid reports.
        assertEquals(ProcessCheck.fotmatMemSize(dataBytes(), 2), text(installed, R.id.mem_use));

        View plain = list.getAdapter().getView(1, null, list);
        assertEquals("x:svc", text(plain, R.id.app_name));
        ImageView placeholder = (ImageView) plain.findViewById(R.id.app_icon);
        assertEquals(R.drawable.ic_android, shadowOf(placeholder.getDrawable()).getCreatedFromResId());
        // An unreadable pid is shown as "0 B".
        assertEquals("0 B", text(plain, R.id.mem_use));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void freeRamKillsShowsDialogAndRefreshesAfterFiveSeconds() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.free_ram).performClick();

        // The shadow keeps the last package passed to killBackgroundProcesses, which here is
        // "x:svc".
        assertEquals("x:svc", shadowOf(activityManager).getBackgroundPackage());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Cleaning RAM...", text(dialog.getWindow().getDecorView(), R.id.clear_text));

        // Memory and processes change only after the click, so any change on screen must come from
        // the later refresh.
        setAvailMem(2 * GB);
        shadowOf(activityManager).setProcesses(Collections.singletonList(
                new RunningAppProcessInfo(APP, NO_PID, null)));
        // At 4999 ms the dialog stays open and the screen still shows the old 1 GB and 2
        // processes.
        ShadowLooper.idleMainLooper(4999, MILLISECONDS);
        assertTrue(dialog.isShowing());
        assertReadings(activity, GB, "2");

        // The last millisecond reaches 5000 ms, which closes the dialog and reloads the readings
        // and the list.
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertFalse(dialog.isShowing());
        assertReadings(activity, 2 * GB, "1");
        assertEquals(1, ((ListView) activity.findViewById(R.id.process_list_view)).getAdapter().getCount());
    }
}
