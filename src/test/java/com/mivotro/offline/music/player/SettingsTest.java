/*
 * Drives the settings screens through their views, starting from the inherited library screen:
 * settings() taps the Settings label and follows to the started SettingActivity, and page() does
 * the same from there for a named row to reach a SettingDetailActivity. tap finds a view by its
 * text or content description, climbs to a clickable ancestor, clicks it and idles the host so the
 * result is ready before the next step. config reads a stored value straight from ConfigStore, so
 * tests can check what a page wrote without reopening it.
 */
package com.mivotro.offline.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.audio.player.activity.PrivacyActivity;
import com.android.audio.player.data.config.ConfigStore;
import com.lalpha.offline.music.player.R;

import org.junit.Test;

public class SettingsTest extends AppTest {

    // Settings shows the fade time; share, privacy and a page open from their rows.
    @Test
    public void settingsShowsFadeAndOpensItsRows() {
        SettingActivity settings = settings();
        // Fade time is shown in seconds with one decimal; 3000 ms later reads 3.0s.
        assertEquals("2.0s", text(settings, R.id.fade_status));
        tap(settings, "Share this app");
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the end of the shared text is checked: the store link for the app's package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("play.google.com/store/apps/details?id=com.lalpha.offline.music.player"));
        tap(settings, "Privacy policy");
        assertEquals("Privacy policy", text(follow(settings, PrivacyActivity.class), R.id.headerTitle));
        assertEquals("Rescan media", text(page(settings, "Rescan media"), R.id.headerTitle));
    }

    // The scan shows the path and count of the audio files; its button stops and restarts it.
    @Test
    public void rescanCountsTheFilesAndStopsAndRestarts() {
        final SettingDetailActivity rescan = page(settings(), "Rescan media");
        final TextView button = (TextView) rescan.findViewById(R.id.function);
        View spinner = rescan.findViewById(R.id.scan);
        // Waits until the button reads Start scan and three audio files are counted.
        Host.waitFor(() -> "Start scan".contentEquals(button.getText()) && "3".equals(text(rescan, R.id.scanNums)));
        // The path shown ends in Music/artist/album/title.wav: a one-word folder, then two folders
        // and a file name that may hold spaces.
        assertTrue(text(rescan, R.id.scanningPath).matches("Scanning: .*/Music/\\w+/[\\w ]+/[\\w ]+\\.wav"));
        // A click while idle starts a scan: label Stop scan, count back to 0, spinner animating.
        button.performClick();
        assertEquals("Stop scan", button.getText().toString());
        assertEquals("0", text(rescan, R.id.scanNums));
        assertNotNull(spinner.getAnimation());
        // A click while scanning stops it and clears the spinner's animation.
        button.performClick();
        assertEquals("Start scan", button.getText().toString());
        assertEquals(null, spinner.getAnimation());
        // A third click starts over, and the count climbs back to 3.
        button.performClick();
        Host.waitFor(() -> "Start scan".contentEquals(button.getText()) && "3".equals(text(rescan, R.id.scanNums)));
        assertEquals("3", text(rescan, R.id.scanNums));
    }

    // The fade page stores 3 s, and Settings then shows it.
    @Test
    public void fadePageStoresThreeSeconds() {
        SettingDetailActivity fade = page(settings(), "Fade in/out");
        // Choosing the 3 s row moves the selection off the 2 s image, so only one choice is
        // marked.
        fade.findViewById(R.id.three_all).performClick();
        assertTrue(fade.findViewById(R.id.three_img).isSelected());
        assertFalse(fade.findViewById(R.id.two_img).isSelected());
        // Stored in milliseconds.
        assertEquals("3000", config("_setting_fade_current_time_"));
        // A new Settings screen reads the value back: 3000 ms shows as 3.0s.
        assertEquals("3.0s", text(settings(), R.id.fade_status));
    }

    // The headset switch is stored and shown again when its page reopens.
    @Test
    public void headsetSwitchSurvivesReopening() {
        SettingActivity settings = settings();
        // Each page() call opens a new detail page, so the switch state seen next must come from
        // storage.
        page(settings, "Headset").findViewById(R.id.headset_switch).performClick();
        View again = page(settings, "Headset").findViewById(R.id.headset_switch);
        assertTrue(again.isSelected());
        again.performClick();
        assertFalse(page(settings, "Headset").findViewById(R.id.headset_switch).isSelected());
        // Off is stored as "0".
        assertEquals("0", config("_setting_headset_"));
    }

    // The about page shows the app's version.
    @Test
    public void aboutShowsTheVersion() throws Exception {
        // Taken from the package manager, so the check follows whatever versionName the build
        // carries.
        String version = library.getPackageManager().getPackageInfo(library.getPackageName(), 0).versionName;
        assertEquals(version, text(page(settings(), "About"), R.id.version));
    }

    private SettingActivity settings() {
        tap(library, "Settings");
        return follow(library, SettingActivity.class);
    }

    private static SettingDetailActivity page(SettingActivity settings, String row) {
        tap(settings, row);
        return follow(settings, SettingDetailActivity.class);
    }

    /**
     * Returns keyStatus of the ConfigSwitch row whose keyTitle equals key.
     */
    static String config(String key) {
        return new ConfigStore(com.mivotro.offline.music.player.application.App.getInstance()).queryValue(
                Uri.parse("content://com.android.audio.player2.content.provider/ConfigSwitch"),
                new String[]{"keyStatus"}, "keyTitle=?", new String[]{key}, null);
    }

    /** Clicks the view that shows the label (text or content description), or its clickable row. */
    static void tap(Activity activity, String label) {
        View view = find(activity.getWindow().getDecorView(), label);
        if (view == null)
            throw new AssertionError("no " + label + " on " + activity.getClass().getSimpleName());
        // A label usually sits on a plain text view inside a clickable row, so the click goes to
        // the nearest clickable ancestor.
        while (!view.isClickable())
            view = (View) view.getParent();
        view.performClick();
        // Lets posted work run so the caller sees the click's result.
        Host.idle(0);
    }

    private static View find(View view, String label) {
        // && binds before ||: text is compared only for TextViews, the content description for any
        // view.
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText()) || label.equals(String.valueOf(view.getContentDescription())))
            return view;
        // Depth first, parent before children, in child order: the first match in layout order
        // wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null)
                return found;
        }
        // A null here makes tap throw its AssertionError.
        return null;
    }
}
