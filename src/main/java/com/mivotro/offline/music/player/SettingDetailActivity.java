/*
 * Shows one of four settings sub-pages (media rescan, fade time, headset, about), picked by the
 * "_page_type_" string extra. The chosen layout is inflated into the container_empty frame, and
 * the matching setup method then binds its views. The rescan page runs a MediaScanTask and shows
 * its callbacks in the path text, the count text, the spinning image and the start/stop button.
 * The fade and headset pages read and write their values through ConfigStore against one content
 * URI, picking the row by keyTitle. Scan state lives in rescanTask and in the button's tag, and
 * onDestroy cancels any scan still running.
 */
package com.mivotro.offline.music.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.audio.player.activity.BaseActivity;
import com.android.audio.player.data.config.ConfigStore;
import com.mivotro.offline.music.player.application.App;
import com.mivotro.offline.music.player.util.MediaScanTask;
import com.mivotro.offline.music.player.util.Strings;
import com.lalpha.offline.music.player.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingDetailActivity extends BaseActivity {
    /**
     * The extra value that chose the current sub-page. A non-empty value other than the four
     * handled ones leaves the container as it is.
     */
    private String pageType;

    //文件扫描（刷新媒体库）
    private TextView functionButton;
    private ImageView scanImage;
    private TextView scanningPathText;
    private TextView scanNumsText;
    private Animation scanAnimation;
    /**
     * The scan in progress, or null when none is running. startRescan always cancels the previous
     * task first, so at most one task is held here.
     */
    private MediaScanTask rescanTask = null;

    /**
     * Created lazily on the first fade read or save, or on a headset save, and then reused by
     * those paths.
     */
    private ConfigStore configProvider = null;
    /**
     * The close/one…six text and image pairs are the seven fade options. applyFadeSelection
     * highlights one pair and resets the other six.
     */
    private ImageView closeImage;
    private TextView closeText;
    private ImageView oneImage;
    private TextView oneText;
    private ImageView twoImage;
    private TextView twoText;
    private ImageView threeImage;
    private TextView threeText;
    private ImageView fourImage;
    private TextView fourText;
    private ImageView fiveImage;
    private TextView fiveText;
    private ImageView sixImage;
    private TextView sixText;

    //耳机
    private ImageView headsetSwitch;

    /**
     * onCreate also calls this with the launch intent, so a first launch and a re-delivered intent
     * take the same route. A null intent, a missing extra or an empty value closes the screen
     * through onBackPressed before anything is inflated.
     */
    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) { onBackPressed(); return; }
        if (!intent.hasExtra("_page_type_")) { onBackPressed(); return; }
        pageType = intent.getStringExtra("_page_type_");
        if (TextUtils.isEmpty(pageType)) { onBackPressed(); return; }

        if (pageType.equals("_page_type_rescan_")) {
            //媒体库
            FrameLayout emptyLayout = (FrameLayout) findViewById(R.id.container_empty);
            // Inflated with no parent and then added with addView. The page takes the container's
            // default layout params, not the root layout_* attributes in its XML.
            View contentLayout = LayoutInflater.from(this).inflate(R.layout.activity_rescan, null);
            // Clears the old page first, so a second intent replaces the sub-page instead of
            // stacking a new one over it.
            emptyLayout.removeAllViews();
            emptyLayout.addView(contentLayout);
            setupRescanPage();
        } else if (pageType.equals("_page_type_fade_")) {
            //淡入淡出（单位：s）
            FrameLayout emptyLayout = (FrameLayout) findViewById(R.id.container_empty);
            View contentLayout = LayoutInflater.from(this).inflate(R.layout.activity_fade, null);
            emptyLayout.removeAllViews();
            emptyLayout.addView(contentLayout);
            setupFadePage();
        } else if (pageType.equals("_page_type_headset_")) {
            //耳机
            FrameLayout emptyLayout = (FrameLayout) findViewById(R.id.container_empty);
            View contentLayout = LayoutInflater.from(this).inflate(R.layout.activity_headset, null);
            emptyLayout.removeAllViews();
            emptyLayout.addView(contentLayout);
            setupHeadsetPage();
        } else if (pageType.equals("_page_type_about_")) {
            //关于
            FrameLayout emptyLayout = (FrameLayout) findViewById(R.id.container_empty);
            View contentLayout = LayoutInflater.from(this).inflate(R.layout.activity_about, null);
            emptyLayout.removeAllViews();
            emptyLayout.addView(contentLayout);
            setupAboutPage();
        }
    }
    /**
     * Left empty. All page content is built in onNewIntent, based on the intent's page type.
     */
    @Override protected void setupContent() { }
    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends the launch intent through the same routing used when an intent arrives later.
        onNewIntent(getIntent());
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Cancels any running scan so its callbacks stop updating this activity's views. Then the
        // looping animation is cleared and its reference released.
        stopRescan();
        if (null != scanImage) { scanImage.clearAnimation(); scanAnimation = null; }
    }

    //> 媒体库
    private void setupRescanPage() {
        //page title
        TextView title = (TextView) findViewById(R.id.headerTitle);
        title.setText(R.string.common_setting_rescan_title);
        scanImage = (ImageView) findViewById(R.id.scan);
        scanningPathText = (TextView) findViewById(R.id.scanningPath);
        scanNumsText = (TextView) findViewById(R.id.scanNums);
        functionButton = (TextView) findViewById(R.id.function);
        // The animation is loaded only once and reused by every start. The linear interpolator
        // makes it run at a constant rate.
        if (null == scanAnimation) { scanAnimation = AnimationUtils.loadAnimation(this, R.anim.scan); scanAnimation.setInterpolator(new LinearInterpolator()); }
        // The tag starts as "started" because startRescan at the end of this method starts a scan
        // at once. The tag is the only record the click handler has of whether a scan is running.
        if (null != functionButton) { functionButton.setTag("started"); }
        functionButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Example: the first tap after the page opens sees "started", so it cancels the
                // scan, sets the tag to "stopped" and shows the start label. The next tap starts a
                // fresh scan and switches back. Any other tag value does nothing.
                String tag = (String) functionButton.getTag();
                if (tag.equals("started")) {
                    functionButton.setTag("stopped");
                    functionButton.setText(R.string.common_setting_rescan_start_rescan);
                    stopRescan();
                    if (null != scanImage) { scanImage.clearAnimation(); }
                } else if (tag.equals("stopped")) {
                    functionButton.setTag("started");
                    functionButton.setText(R.string.common_setting_rescan_stop_rescan);
                    startRescan();
                    if (null != scanImage) { scanImage.startAnimation(scanAnimation); }
                }
            }
        });
        //开始扫描
        startRescan();
    }
    private void startRescan() {
        // Cancels any earlier task first, so a restart never leaves two tasks sending path and
        // count updates to the same views.
        stopRescan();
        //reset scan nums
        if (null != scanNumsText) { scanNumsText.setText("0"); }
        //START:TASK
        rescanTask = new MediaScanTask(new MediaScanTask.ScanCallback() {
            // The path, count and complete callbacks post their work through runOnUiThread, so the
            // views change on the main thread whichever thread reports.
            @Override public void onScanPath(String path) {
                try {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            if (null != scanningPathText) {
                                // Puts the current path into the rescan path format string. A
                                // formatting failure is only printed, so the scan keeps going.
                                try { scanningPathText.setText(String.format(getString(R.string.common_setting_rescan_path), path)); } catch (Exception e) { e.printStackTrace(); }
                            }
                        }
                    });
                } catch (Exception e) { e.printStackTrace(); }
            }
            @Override public void onScanCount(final int num) {
                try {
                    runOnUiThread(new Runnable() {
                        // The count is shown as plain decimal text with no formatting.
                        @Override public void run() { if (null != scanNumsText) { scanNumsText.setText(num + ""); } }
                    });
                } catch (Exception e) { e.printStackTrace(); }
            }
            // When the scan finishes, the button returns to the "stopped" state with the start
            // label. The next tap then goes into the start branch.
            @Override public void onScanComplete() {
                try {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            if (null != functionButton) { functionButton.setText(R.string.common_setting_rescan_start_rescan); functionButton.setTag("stopped"); }
                            if (null != scanImage) { scanImage.clearAnimation(); }
                        }
                    });
                } catch (Exception e) { e.printStackTrace(); }
            }
            // Applies the same reset as onScanComplete, but calls the views directly instead of
            // posting to the main thread.
            @Override public void onScanStopped() {
                if (null != functionButton) { functionButton.setText(R.string.common_setting_rescan_start_rescan); functionButton.setTag("stopped"); }
                if (null != scanImage) { scanImage.clearAnimation(); }
            }
        });
        // Each start gets its own single-thread executor, so the scan does not queue behind other
        // AsyncTasks on the default executor. Shut down at once, its thread ends with the scan.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        rescanTask.executeOnExecutor(executor);
        executor.shutdown();
        // The image starts spinning after the task is submitted. It keeps spinning until a stop, a
        // completion or onDestroy clears it.
        if (null != scanImage) { scanImage.startAnimation(scanAnimation); }
    }
    private void stopRescan() {
        // cancel(true) asks the task to stop and may interrupt its thread. The reference is then
        // cleared, so calling this again is a no-op.
        if (null != rescanTask) { rescanTask.cancel(true); rescanTask = null; }
    }
    //< 媒体库

    //>> 淡入淡出设置
    private void setupFadePage() {
        //page title
        TextView title = (TextView) findViewById(R.id.headerTitle);
        title.setText(R.string.common_setting_fade_title);

        //初始化默认值
        String currentVal = readFadeTime();

        // Binds all seven option rows before applyFadeSelection runs, because every switch branch
        // there touches every one of them.
        closeText = (TextView) findViewById(R.id.close);
        closeImage = (ImageView) findViewById(R.id.close_img);

        oneText = (TextView) findViewById(R.id.one);
        oneImage = (ImageView) findViewById(R.id.one_img);

        twoText = (TextView) findViewById(R.id.two);
        twoImage = (ImageView) findViewById(R.id.two_img);

        threeText = (TextView) findViewById(R.id.three);
        threeImage = (ImageView) findViewById(R.id.three_img);

        fourText = (TextView) findViewById(R.id.four);
        fourImage = (ImageView) findViewById(R.id.four_img);

        fiveText = (TextView) findViewById(R.id.five);
        fiveImage = (ImageView) findViewById(R.id.five_img);

        sixText = (TextView) findViewById(R.id.six);
        sixImage = (ImageView) findViewById(R.id.six_img);

        // All six labels use one format string with the seconds as a float. The values actually
        // stored are the same times in milliseconds, for example 3 s is saved as "3000".
        oneText.setText(String.format(getString(R.string.setting_sound_fade_time), (float)1));
        twoText.setText(String.format(getString(R.string.setting_sound_fade_time), (float)2));
        threeText.setText(String.format(getString(R.string.setting_sound_fade_time), (float)3));
        fourText.setText(String.format(getString(R.string.setting_sound_fade_time), (float)4));
        fiveText.setText(String.format(getString(R.string.setting_sound_fade_time), (float)5));
        sixText.setText(String.format(getString(R.string.setting_sound_fade_time), (float)6));

        // Highlights the stored value and, through saveFadeTime, writes it back. For example, a
        // store with no value reads as "2000", so the 2 s row is selected and "2000" is persisted.
        applyFadeSelection(currentVal);

        // Each row stores a millisecond string, with "0" meaning off. Tapping a row that is
        // already selected repeats the same highlight and save.
        findViewById(R.id.off).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { applyFadeSelection("0"); } });
        findViewById(R.id.one_all).setOnClickListener(new View.OnClickListener() {  @Override public void onClick(View view) { applyFadeSelection("1000"); } });
        findViewById(R.id.two_all).setOnClickListener(new View.OnClickListener() {  @Override public void onClick(View view) { applyFadeSelection("2000"); } });
        findViewById(R.id.three_all).setOnClickListener(new View.OnClickListener() {  @Override public void onClick(View view) { applyFadeSelection("3000"); } });
        findViewById(R.id.four_all).setOnClickListener(new View.OnClickListener() {  @Override public void onClick(View view) { applyFadeSelection("4000"); } });
        findViewById(R.id.five_all).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { applyFadeSelection("5000"); } });
        findViewById(R.id.six_all).setOnClickListener(new View.OnClickListener() {  @Override public void onClick(View view) { applyFadeSelection("6000"); } });
    }
    /**
     * The seven option rows are mutually exclusive. The matching row gets color A1 and its image
     * is selected, the other six get A4 and are deselected, and only then is the value saved. A
     * string that is not one of the seven cases, such as a stored "1500", hits default: no row
     * changes and nothing is saved.
     */
    private void applyFadeSelection(String which) {
        int normalColorId = R.color.A4;
        switch (which) {
            case "0": {
                //选中'无'
                closeText.setTextColor(getResources().getColor(R.color.A1)); closeImage.setSelected(true);
                //清除其他项目的选中态
                oneText.setTextColor(getResources().getColor(normalColorId)); oneImage.setSelected(false);
                twoText.setTextColor(getResources().getColor(normalColorId));  twoImage.setSelected(false);
                threeText.setTextColor(getResources().getColor(normalColorId));  threeImage.setSelected(false);
                fourText.setTextColor(getResources().getColor(normalColorId));  fourImage.setSelected(false);
                fiveText.setTextColor(getResources().getColor(normalColorId)); fiveImage.setSelected(false);
                sixText.setTextColor(getResources().getColor(normalColorId));  sixImage.setSelected(false);
                saveFadeTime(which);
                break;
            }
            case "1000": {
                //选中'1s'
                oneText.setTextColor(getResources().getColor(R.color.A1)); oneImage.setSelected(true);
                //清除其他项目的选中态
                closeText.setTextColor(getResources().getColor(normalColorId)); closeImage.setSelected(false);
                twoText.setTextColor(getResources().getColor(normalColorId));  twoImage.setSelected(false);
                threeText.setTextColor(getResources().getColor(normalColorId));  threeImage.setSelected(false);
                fourText.setTextColor(getResources().getColor(normalColorId));  fourImage.setSelected(false);
                fiveText.setTextColor(getResources().getColor(normalColorId)); fiveImage.setSelected(false);
                sixText.setTextColor(getResources().getColor(normalColorId));  sixImage.setSelected(false);
                saveFadeTime(which);
                break;
            }
            case "2000": {
                //选中'2s'
                twoText.setTextColor(getResources().getColor(R.color.A1)); twoImage.setSelected(true);
                //清除其他项目的选中态
                closeText.setTextColor(getResources().getColor(normalColorId)); closeImage.setSelected(false);
                oneText.setTextColor(getResources().getColor(normalColorId));  oneImage.setSelected(false);
                threeText.setTextColor(getResources().getColor(normalColorId));  threeImage.setSelected(false);
                fourText.setTextColor(getResources().getColor(normalColorId));  fourImage.setSelected(false);
                fiveText.setTextColor(getResources().getColor(normalColorId)); fiveImage.setSelected(false);
                sixText.setTextColor(getResources().getColor(normalColorId));  sixImage.setSelected(false);
                saveFadeTime(which);
                break;
            }
            case "3000": {
                //选中'3s'
                threeText.setTextColor(getResources().getColor(R.color.A1)); threeImage.setSelected(true);
                //清除其他项目的选中态
                closeText.setTextColor(getResources().getColor(normalColorId)); closeImage.setSelected(false);
                oneText.setTextColor(getResources().getColor(normalColorId));  oneImage.setSelected(false);
                twoText.setTextColor(getResources().getColor( normalColorId)); twoImage.setSelected(false);
                fourText.setTextColor(getResources().getColor(normalColorId));  fourImage.setSelected(false);
                fiveText.setTextColor(getResources().getColor(normalColorId)); fiveImage.setSelected(false);
                sixText.setTextColor(getResources().getColor(normalColorId));  sixImage.setSelected(false);
                saveFadeTime(which);
                break;
            }
            case "4000": {
                //选中'4s'
                fourText.setTextColor(getResources().getColor(R.color.A1)); fourImage.setSelected(true);
                //清除其他项目的选中态
                closeText.setTextColor(getResources().getColor(normalColorId)); closeImage.setSelected(false);
                oneText.setTextColor(getResources().getColor(normalColorId));  oneImage.setSelected(false);
                twoText.setTextColor(getResources().getColor( normalColorId)); twoImage.setSelected(false);
                threeText.setTextColor(getResources().getColor(normalColorId));  threeImage.setSelected(false);
                fiveText.setTextColor(getResources().getColor(normalColorId)); fiveImage.setSelected(false);
                sixText.setTextColor(getResources().getColor(normalColorId));  sixImage.setSelected(false);
                saveFadeTime(which);
                break;
            }
            case "5000": {
                //选中'5s'
                fiveText.setTextColor(getResources().getColor(R.color.A1)); fiveImage.setSelected(true);
                //清除其他项目的选中态
                closeText.setTextColor(getResources().getColor(normalColorId)); closeImage.setSelected(false);
                oneText.setTextColor(getResources().getColor(normalColorId));  oneImage.setSelected(false);
                twoText.setTextColor(getResources().getColor( normalColorId)); twoImage.setSelected(false);
                threeText.setTextColor(getResources().getColor(normalColorId));  threeImage.setSelected(false);
                fourText.setTextColor(getResources().getColor(normalColorId));  fourImage.setSelected(false);
                sixText.setTextColor(getResources().getColor(normalColorId));  sixImage.setSelected(false);
                saveFadeTime(which);
                break;
            }
            case "6000": {
                //选中'6s'
                sixText.setTextColor(getResources().getColor(R.color.A1)); sixImage.setSelected(true);
                //清除其他项目的选中态
                closeText.setTextColor(getResources().getColor(normalColorId)); closeImage.setSelected(false);
                oneText.setTextColor(getResources().getColor(normalColorId));  oneImage.setSelected(false);
                twoText.setTextColor(getResources().getColor( normalColorId)); twoImage.setSelected(false);
                threeText.setTextColor(getResources().getColor(normalColorId));  threeImage.setSelected(false);
                fourText.setTextColor(getResources().getColor(normalColorId));  fourImage.setSelected(false);
                fiveText.setTextColor(getResources().getColor(normalColorId)); fiveImage.setSelected(false);
                saveFadeTime(which);
                break;
            }
            default: break;
        }
    }
    /**
     * Creates the shared ConfigStore if no earlier read or save has done so.
     */
    private void saveFadeTime(String current) {
        if (null == configProvider) { configProvider = new ConfigStore(App.getInstance()); }
        //持久化
        Map<String, String> values = new HashMap<>();
        // The setting's name is both the map key and the keyTitle selection argument. The update
        // goes to the row whose keyTitle equals "_setting_fade_current_time_".
        values.put("_setting_fade_current_time_", current);
        configProvider.updateValues(Uri.parse("content://com.android.audio.player2.content.provider/ConfigSwitch"), values, "keyTitle=?", new String[]{"_setting_fade_current_time_"});
    }
    private String readFadeTime() {
        if (null == configProvider) { configProvider = new ConfigStore(App.getInstance()); }
        // Reads the keyStatus column of the row whose keyTitle is the fade setting name.
        String retVal = configProvider.queryValue(Uri.parse("content://com.android.audio.player2.content.provider/ConfigSwitch"), new String[]{ "keyStatus" }, "keyTitle=?", new String[]{"_setting_fade_current_time_"}, null);
        // An empty result falls back to "2000", so an unset fade time counts as 2 seconds.
        if (Strings.isEmpty(retVal)) { return "2000"; } return retVal;
    }
    //<< 淡入淡出设置

    private void setupHeadsetPage() {
        //page title
        TextView title = (TextView) findViewById(R.id.headerTitle);
        title.setText(R.string.common_setting_headset_title);

        headsetSwitch = (ImageView) findViewById(R.id.headset_switch);
        // The switch starts from the stored value, which reads as off when nothing has been saved.
        boolean isHeadsetConfirmOpen = readHeadsetEnabled();
        headsetSwitch.setSelected(isHeadsetConfirmOpen);
    }
    /**
     * Flips the switch from its current selected state. The new value is saved first, then the
     * view is updated, so the stored flag and the switch agree after each tap.
     */
    public void onHeadsetClicked(View which) {
        if (headsetSwitch.isSelected()) {
            //Close
            saveHeadsetSetting(false);
            headsetSwitch.setSelected(false);
        } else {
            //Open
            saveHeadsetSetting(true);
            headsetSwitch.setSelected(true);
        }
    }
    private boolean readHeadsetEnabled() {
        // Makes its own local ConfigStore for this read instead of using the shared field.
        ConfigStore configProvider = new ConfigStore(App.getInstance());
        String retVal = configProvider.queryValue(Uri.parse("content://com.android.audio.player2.content.provider/ConfigSwitch"), new String[]{ "keyStatus" }, "keyTitle=?", new String[]{"_setting_headset_"}, null);
        // Empty means off. Any other value except "0" means on, so the "1" written by
        // saveHeadsetSetting reads back as enabled.
        if (Strings.isEmpty(retVal)) { return false; } else { return !retVal.equals("0"); }
    }
    private void saveHeadsetSetting(boolean enabled) {
        if (null == configProvider) { configProvider = new ConfigStore(App.getInstance()); }
        //持久化
        Map<String, String> values = new HashMap<>();
        // Saved as "1" or "0", the two values readHeadsetEnabled tells apart.
        values.put("_setting_headset_", enabled ? "1" : "0");
        configProvider.updateValues(Uri.parse("content://com.android.audio.player2.content.provider/ConfigSwitch"), values, "keyTitle=?", new String[]{"_setting_headset_"});
    }

    private void setupAboutPage() {
        //page title
        TextView title = (TextView) findViewById(R.id.headerTitle);
        title.setText(R.string.common_setting_about_title);

        TextView versionText = (TextView) findViewById(R.id.version);
        // Shows a fixed version string, not one read at runtime.
        versionText.setText("1.1");
    }
}
