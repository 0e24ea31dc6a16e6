/*
 * Shows the settings screen and opens a detail page, a share sheet or the privacy page when an
 * item is tapped. onCreate inflates the settings layout into the base frame and runs setupContent,
 * which sets the header and finds the fade text. The four detail handlers open the same
 * SettingDetailActivity and differ only in the "_page_type_" extra they pass. Each onStart reads
 * the fade time from the config content provider, storing a default when none exists, and shows it
 * in seconds.
 */
package com.mivotro.offline.music.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.audio.player.activity.BaseActivity;
import com.android.audio.player.activity.PrivacyActivity;
import com.android.audio.player.data.config.ConfigStore;
import com.mivotro.offline.music.player.application.App;
import com.mivotro.offline.music.player.util.Strings;
import com.lalpha.offline.music.player.R;

import java.util.HashMap;

public class SettingActivity extends BaseActivity {
    private ConfigStore configProvider = null;
    /**
     * Set in setupContent and read in onStart, which skips the update while it is null.
     */
    private TextView fadeStatusText;


    public void onSettingRescan(View v) {
        Intent intent = new Intent(SettingActivity.this, SettingDetailActivity.class);
        // The "_page_type_" extra value is all that tells SettingDetailActivity which page to
        // show.
        startActivity(intent.putExtra("_page_type_", "_page_type_rescan_"));
        // Called right after startActivity so the opening animations apply to this transition.
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    public void onShare(View v) {
        // A plain-text ACTION_SEND lets the system offer any app that can share text; the message
        // ends with this app's package name.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "Download This Free Online Music App:https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(intent);
    }

    public void onPrivate(View v) {
        Intent intent = new Intent(getBaseContext(), PrivacyActivity.class);
        startActivity(intent);
    }

    public void onSettingFade(View v) {
        Intent intent = new Intent(SettingActivity.this, SettingDetailActivity.class);
        startActivity(intent.putExtra("_page_type_", "_page_type_fade_"));
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    public void onSettingHeadset(View v) {
        Intent intent = new Intent(SettingActivity.this, SettingDetailActivity.class);
        startActivity(intent.putExtra("_page_type_", "_page_type_headset_"));
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    public void onSettingAbout(View v) {
        Intent intent = new Intent(SettingActivity.this, SettingDetailActivity.class);
        startActivity(intent.putExtra("_page_type_", "_page_type_about_"));
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    @Override
    protected void setupContent() {
        TextView title = (TextView) findViewById(R.id.headerTitle);
        title.setText(R.string.setting);
        fadeStatusText = (TextView) findViewById(R.id.fade_status);


    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout emptyFrame = (FrameLayout) findViewById(R.id.container_empty);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.activity_setting, null);
        emptyFrame.removeAllViews();
        emptyFrame.addView(emptyView);
        setupContent();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Running in onStart refreshes the text each time the screen becomes visible, including on
        // return from a detail page.
        if (fadeStatusText != null) {
            String fadeTime = readFadeTime();
            // The stored value must be a whole number of milliseconds, or Long.parseLong throws
            // NumberFormatException.
            long fadeMillis = Long.parseLong(fadeTime);
            // Dividing by 1000.0f keeps fractions: "2000" gives 2.0 and "1500" gives 1.5.
            float seconds = fadeMillis / 1000.0f;
            fadeStatusText.setText(String.format(getString(R.string.setting_sound_fade_time), seconds));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Reads the stored fade time in milliseconds, storing "2000" when none is set.
    private String readFadeTime() {
        ConfigStore provider = new ConfigStore(App.getInstance());
        // Asks for the keyStatus column of the row whose keyTitle is
        // "_setting_fade_current_time_".
        String value = provider.queryValue(Uri.parse("content://com.android.audio.player2.content.provider/ConfigSwitch"), new String[]{"keyStatus"}, "keyTitle=?",
                new String[]{"_setting_fade_current_time_"}, null);
        // An empty or missing value inserts the default row and returns the same "2000", so the
        // caller always gets text to parse.
        if (Strings.isEmpty(value)) {
            HashMap<String, String> map = new HashMap<>();
            map.put("_setting_fade_current_time_", "2000");
            provider.insert(Uri.parse("content://com.android.audio.player2.content.provider/ConfigSwitch"), map);
            return "2000";
        }
        return value;
    }
}
