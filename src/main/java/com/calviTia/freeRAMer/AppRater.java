package com.calviTia.freeRAMer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

/**
 * a class responsible the "rate this app"
 */
public class AppRater {
    /**
     * Also used to build the store link, so it has to match the published package id.
     */
    private final static String APP_PNAME = "com.calviTia.freeRAMer";     // Package Name
    private final static String APP_TITLE = "FreeRAMer";    // app name

    /**
     * Multiplied in int arithmetic below, so values above 24 overflow the millisecond product.
     */
    private final static int DAYS_UNTIL_PROMPT = 0;//Min number of days
    private final static int LAUNCHES_UNTIL_PROMPT = 2;//Min number of launches
    /**
     * A stored count above this plus one (7) turns the prompt off for good.
     */
    private final static int MAX_RATE_DIALOG_SHOW = 6; //max tries to show dialog

    /**
     * if it can, this method shows a rateing dialog
     * @param  mContext the app's context
     * @return true if and only if the rate dialog is shown
     */
    public static boolean app_launched(Context mContext) {
        // Returns false right away once the prompt has been turned off, so launches stop being
        // counted from then on.
        boolean is_shown = false;
        // Only this app can read the file.
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) {
            return is_shown;
        }

        // This editor is shared with showRateDialog, whose button handler may commit it again
        // after this method has returned.
        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // if the app has launched for the first time.
        if (launch_count == 1)
            editor.putLong("rate_count", 0);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // Zero marks "not yet recorded", so only the first launch stamps the time.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // With DAYS_UNTIL_PROMPT at 0 this always holds, so the dialog appears on every launch
            // from the second onward until it is turned off.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                is_shown = true;
                showRateDialog(mContext, editor, prefs);
            }
        }

        // Persists the launch count and first-launch date whether or not the dialog was shown.
        editor.commit();
        return is_shown;
    }

    /**
     * shows a dialog with option to rate immediately, rate later or see more apps
     * @param mContext the app's context
     * @param editor SharedPrefs Editor
     * @param prefs  SharedPrefs
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor, final SharedPreferences prefs) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("Rate " + APP_TITLE);

        dialog.setContentView(R.layout.rate_dialog);

        // This button stores nothing, so the prompt comes back on the next launch.
        Button b1 = (Button) dialog.findViewById(R.id.rate_button);
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button b2 = (Button) dialog.findViewById(R.id.rate_button_2);
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                // The editor may be null, in which case the store page still opens but no counters
                // are saved.
                if (editor != null) {
                    long rate_count = prefs.getLong("rate_count", 0) + 1;
                    editor.putLong("rate_count", rate_count);
                    if (rate_count > MAX_RATE_DIALOG_SHOW + 1)
                        editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        Button b3 = (Button) dialog.findViewById(R.id.more_free_apps);
        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample Studio")));
                dialog.dismiss();
            }
        });

        dialog.show();
    }

}
