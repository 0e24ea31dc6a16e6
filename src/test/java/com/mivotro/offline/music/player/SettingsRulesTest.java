/*
 * Checks settings rules on their pieces directly rather than through the settings screen:
 * ConfigStore's insert-or-replace of key rows, the sleep-timer dialog's clamping, alarm and
 * custom-row choice, and how the equalizer screen turns band levels into bar progress. Each test
 * starts after Host.reset(). The static device helper gives an Equalizer a fixed level range and
 * five centre frequencies; the equalizer test calls it before any band level is set and before the
 * screen is built, so the bars are laid out on that range.
 */
package com.mivotro.offline.music.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.android.audio.player.activity.EqualizerActivity;
import com.android.audio.player.data.config.ConfigStore;
import com.android.audio.player.effect.EqualizerEngine;
import com.android.audio.player.effect.model.EqualizerSettings;
import com.android.audio.player.util.PreferenceUtil;
import com.lalpha.offline.music.player.R;
import com.mivotro.offline.music.player.dialog.TimerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() throws Exception {
        Host.reset();
    }

    // ConfigStore: updating a key with no row inserts it; a second update replaces that one row
    // and leaves the other keys alone.
    @Test
    public void configUpdateInsertsAMissingKeyThenReplacesItsRow() {
        ConfigStore store = new ConfigStore(app);
        Uri uri = Uri.parse("content://com.android.audio.player2.content.provider/ConfigSwitch");
        store.insert(uri, Collections.singletonMap("_setting_fade_current_time_", "2000"));
        // No headset row exists yet, so this update has to insert one.
        store.updateValues(uri, Collections.singletonMap("_setting_headset_", "1"), "keyTitle=?", new String[]{"_setting_headset_"});
        assertEquals("1", SettingsTest.config("_setting_headset_"));
        store.updateValues(uri, Collections.singletonMap("_setting_headset_", "0"), "keyTitle=?", new String[]{"_setting_headset_"});
        assertEquals("0", SettingsTest.config("_setting_headset_"));
        assertEquals("2000", SettingsTest.config("_setting_fade_current_time_"));
        // Counting rows shows the second update replaced the headset row instead of adding
        // another: fade plus headset gives 2.
        Cursor rows = store.getReadableDatabase().rawQuery("SELECT keyTitle FROM ConfigSwitch", null);
        assertEquals(2, rows.getCount());
        rows.close();
    }

    // Sleep timer: a typed value is clamped to 0..720 minutes, and a zero duration schedules nothing.
    @Test
    public void typedTimerIsClampedAndZeroSchedulesNothing() {
        // The dialog is never shown here; the test relies on each text change alone to clamp the
        // value and to set or clear the alarm.
        EditText typed = (EditText) new TimerDialog(app).findViewById(R.id.editText);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        typed.setText("800");
        // 800 is above the 720 maximum, so the field is rewritten to 720.
        assertEquals("720", typed.getText().toString());
        assertEquals(1, alarms.getScheduledAlarms().size());
        // 720 minutes is 720 × 60000 = 43,200,000 ms after the current elapsed-realtime clock.
        assertEquals(SystemClock.elapsedRealtime() + 720 * 60000L, alarms.peekNextScheduledAlarm().triggerAtTime);
        // -5 is below the minimum and becomes 0, and the alarm set for 720 is gone as well.
        typed.setText("-5");
        assertEquals("0", typed.getText().toString());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    // Sleep timer: a tap on the custom field (which only focuses it) and typed minutes select and
    // store the custom row.
    @Test
    public void typingIntoTheFieldSelectsTheCustomRow() {
        TimerDialog dialog = new TimerDialog(app);
        dialog.show();
        EditText typed = (EditText) dialog.findViewById(R.id.editText);
        FeaturesTest.drag(typed, 5, 5);
        typed.setText("25");
        // The custom choice is stored as "-1", not as the typed 25 minutes.
        assertEquals("-1", PreferenceUtil.getInstance().getString(app, "_tag_timer_", null));
        assertTrue(dialog.findViewById(R.id.custom).isSelected());
    }

    // Equalizer bars: progress = level - lowest level (also for an uneven range), and a bar moved to
    // the bottom sets its band to the lowest level.
    @Test
    public void bandProgressCountsFromTheLowestLevel() throws Exception {
        EqualizerEngine.getInstance().setup(null, 0);
        Equalizer equalizer = EqualizerEngine.getInstance().getEqualizer();
        // Sets the level range to -1200..1500 mB before any level is set, so each bar spans 2700.
        device(equalizer);
        equalizer.setBandLevel((short) 0, (short) 300);
        equalizer.setBandLevel((short) 1, (short) -300);
        PreferenceUtil.getInstance().putValue(app, "_equalizer_", true);
        ActivityController<EqualizerActivity> screen = Robolectric.buildActivity(EqualizerActivity.class).setup();
        Host.idle(0);
        View bar = screen.get().findViewById(R.id.equalizer_third_brand_seek_bar);
        // Drags the third bar to its bottom pixel, which must put band 2 at the lowest level,
        // -1200.
        FeaturesTest.drag(bar, 10, bar.getHeight() - 1);
        assertEquals(-1200, equalizer.getBandLevel((short) 2));
        screen.pause().stop().destroy();

        // Read back from storage through a fresh object, so the checks cover what the screen
        // saved, not its live views.
        EqualizerSettings saved = new EqualizerSettings();
        saved.load(app);
        // Progress is level minus lowest: 300 - (-1200) = 1500, -300 - (-1200) = 900, and band 2
        // at -1200 gives 0.
        assertEquals(1500, saved.getBand(0).getProgress());
        assertEquals(900, saved.getBand(1).getProgress());
        assertEquals(0, saved.getBand(2).getProgress());
        // Range is highest minus lowest, 1500 - (-1200) = 2700; the range is not symmetric about
        // 0, so progress cannot be taken from half of it.
        assertEquals(2700, saved.getBand(2).getRange());
    }

    /** A device equalizer: levels -1200..1500 mB, bands at 60, 120, 240, 480 and 960 Hz. */
    static void device(Equalizer equalizer) {
        // The range value is two native-order shorts, lowest then highest, joined into one byte
        // array.
        equalizer.setParameter(Equalizer.PARAM_LEVEL_RANGE, AudioEffect.concatArrays(
                AudioEffect.shortToByteArray((short) -1200), AudioEffect.shortToByteArray((short) 1500)));
        // 60000 << band doubles per band: 60000, 120000, 240000, 480000 and 960000 millihertz.
        for (int band = 0; band < 5; band++)
            equalizer.setParameter(new int[]{Equalizer.PARAM_CENTER_FREQ, band}, new int[]{60000 << band});
    }
}
