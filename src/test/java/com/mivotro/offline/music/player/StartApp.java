/*
 * Runs the app once as a launcher rather than as a check: copies the given music into the host,
 * launches the library screen with a screenshot folder, then reads the first pager page's list and
 * prints each row's title and subtitle. The Config qualifiers fix a 360×640 dp screen at xhdpi,
 * and native graphics mode lets the screens be drawn.
 */
package com.mivotro.offline.music.player;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lalpha.offline.music.player.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): the app on Robolectric as the phone, with the audio files of
 * the folder given as -Dmusic (laid out Artist/Album/Title.ext). It prints the rows of the songs
 * tab and writes a PNG of each screen it reaches under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Without -Dmusic the property is null and new File(null) throws NullPointerException.
        Host.copyMusic(new File(System.getProperty("music")));
        LocalMusicActivity activity = Host.launch(new File("target/screens"));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        RecyclerView songs = (RecyclerView) pager.getChildAt(0).findViewById(R.id.recyclerView);
        System.out.println("Songs tab of " + activity.getClass().getSimpleName() + ":");
        // Only rows the RecyclerView has laid out are its children, so a long library prints just
        // the rows on screen.
        for (int i = 0; i < songs.getChildCount(); i++) {
            TextView title = (TextView) songs.getChildAt(i).findViewById(R.id.title);
            TextView singer = (TextView) songs.getChildAt(i).findViewById(R.id.subtitle);
            System.out.println("  " + title.getText() + " - " + singer.getText());
        }
        System.out.println("Screens written to " + new File("target/screens").getAbsolutePath());
    }
}
