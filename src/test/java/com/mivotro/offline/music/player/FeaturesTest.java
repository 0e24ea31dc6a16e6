/*
 * Drives whole features of the running app through its screens: equalizer and bass boost, sleep
 * timer, lock screen, rating dialog, drawer and ad slot. drag and touch dispatch real MotionEvents
 * at window coordinates, so the views' own touch handling runs. frames draws the window repeatedly
 * while advancing the looper clock, so animations move forward. Where the app keeps state without
 * a getter, bassBoost and progress read the private field by reflection.
 */
package com.mivotro.offline.music.player;

import static com.mivotro.offline.music.player.SettingsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.audio.player.MusicPlayer;
import com.android.audio.player.activity.EqualizerActivity;
import com.android.audio.player.activity.MainActivity;
import com.android.audio.player.effect.BassBoostManager;
import com.android.audio.player.effect.EqualizerEngine;
import com.android.audio.player.service.AlarmService;
import com.android.audio.player.util.PreferenceUtil;
import com.android.audio.player.view.equalizerSeekbar.CustomEqualizerSeekBar;
import com.android.client.AdManager;
import com.lalpha.offline.music.player.R;
import com.mivotro.offline.music.player.dialog.RatingDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class FeaturesTest extends AppTest {

    // Switch, bass boost dial (its window draws on with the dial at 20%, where the knob
    // image is not turned), a preset and a band bar are applied, saved on leaving, and applied
    // again by the service on the next track's audio session.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void equalizerIsAppliedSavedAndReappliedOnTheNextTrack() throws Exception {
        play("Morning Song");
        SettingsRulesTest.device(EqualizerEngine.getInstance().getEqualizer());
        library.findViewById(R.id.playbottom).performClick();
        MainActivity player = follow(library, MainActivity.class);
        tap(player, "Equalizer");
        // Built from the started intent rather than through follow, because the controller is
        // needed later to pause, stop and destroy the screen.
        ActivityController<EqualizerActivity> screen = Robolectric.buildActivity(EqualizerActivity.class, shadowOf(player).getNextStartedActivity()).setup();
        EqualizerActivity equalizer = screen.get();
        Host.idle(0);
        // One click both stores the preference and enables the live equalizer, which the two
        // checks below confirm.
        equalizer.findViewById(R.id.equalizer_switch).performClick();
        assertTrue(PreferenceUtil.getInstance().getBoolean(equalizer, "_equalizer_", false));
        assertTrue(EqualizerEngine.getInstance().getEqualizer().getEnabled());
        View dial = equalizer.findViewById(R.id.croller_bass_boost);
        // Points are offsets from the dial's top-left corner. 10 px left of centre and just above
        // it gives 20%, and about 17 px higher gives 40%.
        drag(dial, dial.getWidth() / 2 - 10, dial.getHeight() / 2 - 0.1f);
        assertEquals("20%", text(equalizer, R.id.percent_bass_boost));
        frames(equalizer);
        drag(dial, dial.getWidth() / 2 - 10, dial.getHeight() / 2 - 17.33f);
        assertEquals("40%", text(equalizer, R.id.percent_bass_boost));
        // The 40% on the dial reaches the BassBoost as strength 400, on its 0 to 1000 scale.
        assertEquals(400, bassBoost().getRoundedStrength());
        // A press and lift on the more button acts as a tap through the window and opens the
        // preset dialog.
        drag(equalizer.findViewById(R.id.more), 5, 5);
        Host.idle(0);
        RecyclerView presets = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // Checking child 2 pins the preset order that the next tap relies on, so child 1 is
        // expected to be Rock.
        assertEquals("Jazz", ((TextView) presets.getChildAt(2)).getText().toString());
        drag(presets.getChildAt(1), 5, 5);
        Host.idle(0);
        assertEquals("Rock", text(equalizer, R.id.scene));
        assertEquals(1700, progress(equalizer, R.id.equalizer_first_brand_seek_bar));
        assertEquals(1100, progress(equalizer, R.id.equalizer_third_brand_seek_bar));
        View bar = equalizer.findViewById(R.id.equalizer_first_brand_seek_bar);
        // A touch at y 0, the bar's top edge, moves band 0 from the preset's 1700 to 1500. The
        // later check can then tell the changed value apart from the preset's value.
        drag(bar, bar.getWidth() / 2, 0);
        assertEquals(1500, EqualizerEngine.getInstance().getEqualizer().getBandLevel((short) 0));
        // Ending the screen's life before the next track means the values checked below come from
        // what was saved, not from the open screen.
        screen.pause().stop().destroy();

        Equalizer old = EqualizerEngine.getInstance().getEqualizer();
        // next() opens a new audio session. assertNotSame proves the engine built a new Equalizer,
        // so the 1500 and 400 below were applied again rather than carried over.
        MusicPlayer.getInstance().next();
        Host.idle(100);
        Equalizer now = EqualizerEngine.getInstance().getEqualizer();
        assertNotSame(old, now);
        assertTrue(now.getEnabled());
        assertEquals(1500, now.getBandLevel((short) 0));
        assertEquals(400, bassBoost().getRoundedStrength());
    }

    // Each timer choice is stored and sets its alarm; when it fires, playback pauses.
    @Test
    public void sleepTimerIsStoredAndPausesPlayback() {
        play("Morning Song");
        tap(library, "Sleep timer");
        Dialog timer = ShadowDialog.getLatestDialog();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) library.getSystemService(Context.ALARM_SERVICE));
        // rows and minutes are parallel arrays. The last pair is the off choice, 0, which must
        // leave no alarm.
        int[] rows = {R.id.layoutMinutes_10, R.id.layoutMinutes_20, R.id.layoutMinutes_30, R.id.layoutMinutes_60, R.id.layoutNotOpen};
        int[] minutes = {10, 20, 30, 60, 0};
        for (int i = 0; i < rows.length; i++) {
            timer.findViewById(rows[i]).performClick();
            assertEquals("" + minutes[i], PreferenceUtil.getInstance().getString(library, "_tag_timer_", null));
            // Each choice replaces the one before, so at most one alarm is ever scheduled.
            assertEquals(minutes[i] == 0 ? 0 : 1, alarms.getScheduledAlarms().size());
            if (minutes[i] > 0)
                assertEquals(SystemClock.elapsedRealtime() + minutes[i] * 60000L, alarms.peekNextScheduledAlarm().triggerAtTime);
        }
        timer.findViewById(R.id.custom_line).performClick();
        ((EditText) timer.findViewById(R.id.editText)).setText("15");
        // Custom minutes are not stored as the choice: the setting holds -1, and only the alarm
        // carries the 15 minutes.
        assertEquals("-1", PreferenceUtil.getInstance().getString(library, "_tag_timer_", null));
        // getNextScheduledAlarm removes the alarm from the shadow, unlike the peek above, and its
        // PendingIntent holds what the alarm would deliver.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + 15 * 60000L, alarm.triggerAtTime);

        assertEquals("_player_playing_", MusicPlayer.getInstance().getPlayStatus());
        // Firing is simulated by starting AlarmService with the intent saved in the alarm's
        // PendingIntent, because the shadow only records alarms.
        Robolectric.buildService(AlarmService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
        Host.idle(0);
        assertEquals("_player_paused_", MusicPlayer.getInstance().getPlayStatus());
    }

    // The drawer switch is stored; screen-off then opens the lock screen with the current
    // track and its controls, it shows a track change made while it was stopped, and a swipe
    // right closes it.
    @Test
    public void screenOffOpensTheLockScreenOnlyWhenSwitchedOn() {
        play("Morning Song");
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle(0);
        // With the switch still off, screen-off must start nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
        View lockSwitch = library.findViewById(R.id.lockScreenSwitch);
        lockSwitch.performClick();
        assertTrue(lockSwitch.isSelected());
        assertTrue(PreferenceUtil.getInstance().getBoolean(library, "_tag_lock_screen_", false));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle(0);

        Intent opened = shadowOf(library).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<LockScreenActivity> screen = Robolectric.buildActivity(LockScreenActivity.class, opened).setup();
        LockScreenActivity lock = screen.get();
        assertEquals("Morning Song", text(lock, R.id.music_title));
        assertEquals("Alice", text(lock, R.id.music_singer));
        // Library order is Evening, Morning, Night, so next from Morning Song gives Night Song.
        lock.findViewById(R.id.music_next).performClick();
        Host.idle(100);
        assertEquals("Night Song", text(lock, R.id.music_title));
        lock.findViewById(R.id.music_status).performClick();
        Host.idle(0);
        assertEquals("_player_paused_", MusicPlayer.getInstance().getPlayStatus());
        screen.pause().stop();
        // From Night Song, next wraps to Evening Song, the first track. The screen must show it
        // after it is started again, even though it was stopped while the track changed.
        MusicPlayer.getInstance().next();
        Host.idle(100);
        screen.start().resume();
        assertEquals("Evening Song", text(lock, R.id.music_title));
        assertTrue(lock.findViewById(R.id.music_status).isSelected());
        View window = lock.getWindow().getDecorView();
        // A press at the left edge and a move across 60% of the width are enough to finish the
        // lock screen; no ACTION_UP is needed.
        touch(window, MotionEvent.ACTION_DOWN, 0, 5);
        touch(window, MotionEvent.ACTION_MOVE, window.getWidth() * 0.6f, 5);
        assertTrue(lock.isFinishing());
    }

    // Rate us from the drawer and on the second launch; five stars opens the store page,
    // fewer shows thanks.
    @Test
    public void rateUsOpensTheStoreOnFiveStarsAndThanksOtherwise() {
        tap(library, "Rate us");
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof RatingDialog && rating.isShowing());
        ((RatingBar) rating.findViewById(R.id.ratebar)).setRating(5);
        rating.findViewById(R.id.positive).performClick();
        Intent store = shadowOf(library).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.lalpha.offline.music.player", store.getDataString());
        // positive also dismisses the dialog after starting the store.
        assertFalse(rating.isShowing());

        // A second LocalMusicActivity stands for the second launch, and its rating dialog appears
        // without any tap.
        Robolectric.buildActivity(LocalMusicActivity.class).setup();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(rating, again);
        assertTrue(again instanceof RatingDialog && again.isShowing());
        ((RatingBar) again.findViewById(R.id.ratebar)).setRating(4);
        again.findViewById(R.id.positive).performClick();
        assertEquals("Thank you for your rating!", ShadowToast.getTextOfLatestToast());
        // Below five stars nothing is started; only the toast appears.
        assertNull(shadowOf(library).getNextStartedActivity());
    }

    // The menu button opens and closes the drawer.
    @Test
    public void sideMenuOpensAndCloses() {
        DrawerLayout drawer = (DrawerLayout) library.findViewById(R.id.drawerLayout);
        tap(library, "Menu");
        // Drawing frames after each tap lets the drawer's slide run to its end before its state is
        // read.
        frames(library);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        tap(library, "Menu");
        frames(library);
        // isDrawerVisible, rather than isDrawerOpen, checks that the drawer is fully off screen,
        // not merely no longer marked open.
        assertFalse(drawer.isDrawerVisible(Gravity.START));
    }

    // The base layout's ad container shows the ad view.
    @Test
    public void adContainerShowsTheAdView() {
        ViewGroup ads = (ViewGroup) library.findViewById(R.id.ad_container);
        assertEquals(1, ads.getChildCount());
        // The container holds the very view instance that AdManager returns for the default key.
        assertSame(AdManager.getAdView("default"), ads.getChildAt(0));
    }

    /** Draws an activity's window frame by frame, which runs the drawer's slide. */
    private static void frames(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // The canvas matches the window size; the bitmap only receives the drawing and is then
        // dropped.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // 30 rounds of 20 ms advance the clock 600 ms, with a draw after each step.
        for (int i = 0; i < 30; i++) {
            Host.idle(20);
            window.draw(canvas);
        }
    }

    private void play(String title) {
        // Taps the row on the songs tab, then runs 100 ms so playback has started before the test
        // goes on.
        tapRow(tab(0), title);
        Host.idle(100);
    }

    /** The bass boost the app's BassBoostManager holds (it has no getter). */
    private static BassBoost bassBoost() throws Exception {
        // The field name must match the private field in BassBoostManager, or getDeclaredField
        // throws NoSuchFieldException.
        Field field = BassBoostManager.class.getDeclaredField("bassBoost");
        field.setAccessible(true);
        return (BassBoost) field.get(BassBoostManager.getInstance());
    }

    /** The progress of a band bar (it has no getter). */
    private static int progress(Activity activity, int id) throws Exception {
        Field field = CustomEqualizerSeekBar.class.getDeclaredField("progress");
        field.setAccessible(true);
        return field.getInt(activity.findViewById(id));
    }

    /** Presses, moves and lifts a finger at (x, y) of the view, through its window. */
    static void drag(View view, float x, float y) {
        // The view's offset in its window plus the given point gives window coordinates, so the
        // parents dispatch the touch as they would a real one.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        // DOWN, MOVE and UP land on the same point, so the gesture acts as a tap that also reports
        // one move.
        touch(window, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y);
        touch(window, MotionEvent.ACTION_MOVE, at[0] + x, at[1] + y);
        touch(window, MotionEvent.ACTION_UP, at[0] + x, at[1] + y);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same uptime, and meta state 0 means no modifier keys.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }
}
