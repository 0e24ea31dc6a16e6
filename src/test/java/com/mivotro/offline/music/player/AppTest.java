/*
 * Builds each screen test from fresh app state and gives the tests helpers that read and tap rows
 * of the library's lists and follow activity starts. Every helper that reads views first runs the
 * main looper, so posted layout and adapter work has landed before it looks.
 */
package com.mivotro.offline.music.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lalpha.offline.music.player.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screen tests: three 3-second tracks (Alice: Morning Song and Evening Song on First
 * Album, Bob: Night Song on Second Album) on external storage, and the app started from its
 * splash screen up to the library screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected LocalMusicActivity library;

    @Before
    public void launch() throws Exception {
        // Runs first so that the tracks and the launch start from cleared singletons.
        Host.reset();
        Host.wav("Alice", "First Album", "Morning Song", 3);
        Host.wav("Alice", "First Album", "Evening Song", 3);
        Host.wav("Bob", "Second Album", "Night Song", 3);
        // null means no screenshots are written.
        library = Host.launch(null);
    }

    /** The list of a library tab: 0 songs, 1 artists, 2 albums, 3 folders. */
    protected RecyclerView tab(int page) {
        // Finds the page's fragment by a tag built from the pager id and the page index. A page
        // the pager has not created yet gives null, and this line then throws.
        View view = library.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page).getView();
        return (RecyclerView) view.findViewById(R.id.recyclerView);
    }

    /** The title and subtitle of each row a list shows, as "title / subtitle". */
    protected static List<String> rows(RecyclerView list) {
        // Only rows laid out as children are read, so rows scrolled out of view are not listed,
        // and the order is the order on screen.
        Host.idle(0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.title)).getText() + " / " + ((TextView) row.findViewById(R.id.subtitle)).getText());
        }
        return rows;
    }

    /** The row of a list whose title is given. */
    protected static View row(RecyclerView list, String title) {
        Host.idle(0);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString().equals(title))
                return list.getChildAt(i);
        // The failure message lists the rows that were shown, to make a missing title easy to see.
        throw new AssertionError("no row " + title + " in " + rows(list));
    }

    /** Taps the row of a list whose title is given. */
    protected static void tapRow(RecyclerView list, String title) {
        // The click goes to the rootView inside the row rather than to the row view itself.
        row(list, title).findViewById(R.id.rootView).performClick();
        Host.idle(0);
    }

    /** The text of a TextView of an activity. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Brings up the activity that the given one started last, checking its class. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each start can be
        // followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        // setup() takes the activity through create, start and resume with the intent that was
        // actually started.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Host.idle(0);
        return activity;
    }
}
