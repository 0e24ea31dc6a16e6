/*
 * Lets the user switch audio effects on or off, set bass boost and virtualizer strength on two
 * dials, set five equalizer bands with seek bars, and pick a preset from a dialog list. onCreate
 * places the layout, binds views and applies the stored switch state, then loads the saved
 * EqualizerSettings; if that load throws, it reads the bands from the system Equalizer instead.
 * Every dial and band listener writes into the one shared settings object and also pushes the
 * value to the matching effect singleton. The settings object is saved in onDestroy.
 */
package com.android.audio.player.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.audio.player.R;
import com.android.audio.player.R.id;
import com.android.audio.player.R.layout;
import com.android.audio.player.effect.BassBoostManager;
import com.android.audio.player.effect.EqualizerEngine;
import com.android.audio.player.effect.VirtualizerManager;
import com.android.audio.player.effect.model.BandLevel;
import com.android.audio.player.effect.model.EqualizerException;
import com.android.audio.player.effect.model.EqualizerSettings;
import com.android.audio.player.util.PreferenceUtil;
import com.android.audio.player.util.ScreenUtil;
import com.android.audio.player.view.CrollerListener;
import com.android.audio.player.view.CrollerView;
import com.android.audio.player.view.equalizerSeekbar.CustomEqualizerSeekBar;
import com.android.audio.player.view.equalizerSeekbar.EqualizerSeekBarListener;

import java.util.ArrayList;

public class EqualizerActivity extends BaseActivity {
    private ImageView equalizerSwitch;
    private CrollerView bassBoostCroller;
    private CrollerView virtualizerCroller;
    private TextView bassBoostPercent;
    private TextView virtualizerPercent;

    private Dialog moreDialog;

    private CustomEqualizerSeekBar firstBandSeekBar;
    private CustomEqualizerSeekBar secondBandSeekBar;
    private CustomEqualizerSeekBar thirdBandSeekBar;
    private CustomEqualizerSeekBar fourthBandSeekBar;
    private CustomEqualizerSeekBar fifthBandSeekBar;
    private TextView firstBandTag;
    private TextView secondBandTag;
    private TextView thirdBandTag;
    private TextView fourthBandTag;
    private TextView fifthBandTag;

    private Button sceneButton;
    private ImageButton moreButton;

    /**
     * Created in onCreate after setupSwitch has run; the band listeners skip writing to it while
     * it is null.
     */
    private EqualizerSettings settings = null;

    @Override
    protected void setupContent() {

    }

    @Override
    public void onBackButton(View view) {
        finish();
    }

    /**
     * Reuses one Dialog across calls but resets its content each time, so the list is rebuilt from
     * the engine's current presets and the current scene button text. The dialog's context comes
     * from the clicked view.
     */
    public void More(View view) {
        if (moreDialog == null) {
            moreDialog = new Dialog(view.getContext());
        }
        moreDialog.setContentView(R.layout.dialog_equalizer);
        Window window = moreDialog.getWindow();
        // A ColorDrawable of 0 is fully transparent, so only the dialog layout's own background
        // shows.
        window.setBackgroundDrawable(new ColorDrawable(0));

        RecyclerView recyclerView = (RecyclerView) moreDialog.findViewById(id.recyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        ArrayList<String> sceneList = new ArrayList<>();
        // Names are lowercased so they can be matched against the lowercased scene button text,
        // which the adapter uses to pick the highlighted row.
        short numbers = EqualizerEngine.getInstance().getPresetCount();
        for (short i = 0; i < numbers; i++) {
            try {
                sceneList.add(EqualizerEngine.getInstance().getPresetName(i).toLowerCase());
            } catch (IndexOutOfBoundsException e) {
                // The loop stops at the first index the engine rejects, and the names gathered up
                // to that point are kept.
                e.printStackTrace();
                break;
            }
        }

        SceneAdapter sceneAdapter = new SceneAdapter(sceneList, sceneButton.getText().toString().toLowerCase());
        recyclerView.setAdapter(sceneAdapter);
        moreDialog.show();

        // Size is set once the dialog is shown: on a 1080x1920 screen the dialog becomes 972 wide
        // and 1536 high.
        WindowManager.LayoutParams params = moreDialog.getWindow().getAttributes();
        params.height = (int) (ScreenUtil.getScreenHeight(getBaseContext()) * 0.80f);
        params.width = (int) (ScreenUtil.getScreenWidth(getBaseContext()) * 0.90f);
        moreDialog.getWindow().setAttributes(params);
        moreDialog.setCancelable(true);
    }

    private void findViews() {
        equalizerSwitch = (ImageView) findViewById(id.equalizer_switch);
        bassBoostCroller = (CrollerView) findViewById(id.croller_bass_boost);
        virtualizerCroller = (CrollerView) findViewById(id.croller_virtualizer);
        bassBoostPercent = (TextView) findViewById(id.percent_bass_boost);
        virtualizerPercent = (TextView) findViewById(id.percent_virtualizer);
        moreButton = (ImageButton) findViewById(id.more);
        sceneButton = (Button) findViewById(id.scene);

        firstBandSeekBar = (CustomEqualizerSeekBar) findViewById(id.equalizer_first_brand_seek_bar);
        secondBandSeekBar = (CustomEqualizerSeekBar) findViewById(id.equalizer_second_brand_seek_bar);
        thirdBandSeekBar = (CustomEqualizerSeekBar) findViewById(id.equalizer_third_brand_seek_bar);
        fourthBandSeekBar = (CustomEqualizerSeekBar) findViewById(id.equalizer_fourth_brand_seek_bar);
        fifthBandSeekBar = (CustomEqualizerSeekBar) findViewById(id.equalizer_fifth_brand_seek_bar);
        firstBandTag = (TextView) findViewById(id.equalizer_first_brand_tag);
        secondBandTag = (TextView) findViewById(id.equalizer_second_brand_tag);
        thirdBandTag = (TextView) findViewById(id.equalizer_third_brand_tag);
        fourthBandTag = (TextView) findViewById(id.equalizer_fourth_brand_tag);
        fifthBandTag = (TextView) findViewById(id.equalizer_fifth_brand_tag);
    }

    /**
     * Reads the "_equalizer_" preference, default false, and applies it to the views and effects
     * before any click can happen.
     */
    private void setupSwitch() {
        boolean isEnabled = PreferenceUtil.getInstance().getBoolean(this, "_equalizer_", false);
        equalizerSwitch.setSelected(isEnabled);
        setEqualizerEnabled(isEnabled);
        equalizerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the state: the preference is written first, then the switch
                // image and every control and effect follow the new value.
                if (equalizerSwitch.isSelected()) {
                    PreferenceUtil.getInstance().putValue(EqualizerActivity.this, "_equalizer_", false);
                    equalizerSwitch.setSelected(false);
                    setEqualizerEnabled(false);
                } else {
                    PreferenceUtil.getInstance().putValue(EqualizerActivity.this, "_equalizer_", true);
                    equalizerSwitch.setSelected(true);
                    setEqualizerEnabled(true);
                }
            }
        });
    }

    /**
     * Sets the look of the two dials, the five band bars and the more button, and turns all three
     * effect singletons on or off together. While off, the more button stops taking clicks.
     */
    private void setEqualizerEnabled(boolean enabled) {
        bassBoostCroller.setIsSelectedStatus(enabled);
        virtualizerCroller.setIsSelectedStatus(enabled);
        firstBandSeekBar.setCheckedState(enabled);
        secondBandSeekBar.setCheckedState(enabled);
        thirdBandSeekBar.setCheckedState(enabled);
        fourthBandSeekBar.setCheckedState(enabled);
        fifthBandSeekBar.setCheckedState(enabled);
        moreButton.setSelected(enabled);
        moreButton.setClickable(enabled);

        BassBoostManager.getInstance().setEnabled(enabled);
        VirtualizerManager.getInstance().setEnabled(enabled);
        EqualizerEngine.getInstance().setEnabled(enabled);
    }

    /**
     * Dials work in percent. The text and dial start from the stored settings, and each change is
     * written back to settings and sent to the manager as strength position times 10, so 55%
     * becomes 550.
     */
    private void setupCrollers() {
        bassBoostPercent.setText(settings.getBassBoost() + "%");
        bassBoostCroller.setProgress(settings.getBassBoost());
        bassBoostCroller.setListener(new CrollerListener() {
            @Override
            public void onStartTracking(int position) {

            }

            @Override
            public void onStopTracking(int position) {

            }

            @Override
            public void onProgressChanged(int position) {
                bassBoostPercent.setText(position + "%");
                settings.setBassBoost(position);
                // The float product is cast to short before it reaches the manager.
                BassBoostManager.getInstance().setStrength((short) (position * 10.0f));
            }
        });
        virtualizerPercent.setText(settings.getVirtualizer() + "%");
        virtualizerCroller.setProgress(settings.getVirtualizer());
        virtualizerCroller.setListener(new CrollerListener() {
            @Override
            public void onStartTracking(int position) {

            }

            @Override
            public void onStopTracking(int position) {

            }

            @Override
            public void onProgressChanged(int position) {
                virtualizerPercent.setText(position + "%");
                VirtualizerManager.getInstance().setStrength((short) (position * 10.0f));
                settings.setVirtualizer(position);
            }
        });
    }

    /**
     * A null or empty scene name both show as "normal".
     */
    private void updateSceneName() {
        String name = settings.getSceneName();
        if (name == null) {
            sceneButton.setText("normal");
        } else if (name.length() == 0) {
            sceneButton.setText("normal");
        } else {
            sceneButton.setText(name);
        }
    }

    private void loadBands() {
        // The layout has exactly five band bars, so only indexes 0 to 4 are read. A null band from
        // settings leaves its bar and tag as they were, because bindBand returns early.
        for (int index = 0; index < 5; index++) {
            BandLevel band = settings.getBand(index);
            switch (index) {
                case 0:
                    bindBand(band, 0, firstBandTag, firstBandSeekBar);
                    break;
                case 1:
                    bindBand(band, 1, secondBandTag, secondBandSeekBar);
                    break;
                case 2:
                    bindBand(band, 2, thirdBandTag, thirdBandSeekBar);
                    break;
                case 3:
                    bindBand(band, 3, fourthBandTag, fourthBandSeekBar);
                    break;
                case 4:
                    bindBand(band, 4, fifthBandTag, fifthBandSeekBar);
                    break;
            }
        }
    }

    /**
     * The listener holds this BandLevel, so each bar updates only its own band. Both callbacks
     * store progress and save the band into settings. Only onLevelChanged also sends a level to
     * the engine, as minLevel plus progress: with minLevel -1500 and progress 2000, level 500 is
     * sent.
     */
    private void bindBand(final BandLevel band, final int index, TextView title, CustomEqualizerSeekBar seekBar) {
        if (band == null) {
            return;
        }
        title.setText(band.getTitle());
        seekBar.setMax(band.getRange());
        seekBar.setProgress(band.getProgress());
        seekBar.setOnCustomEqualizerSeekBarListener(new EqualizerSeekBarListener() {
            @Override
            public void onStartTracking() {

            }

            @Override
            public void onStopTracking(int value) {

            }

            @Override
            public void onLevelChanged(int value) {
                if (settings != null) {
                    band.setProgress(value);
                    settings.saveBand(band);
                }
                EqualizerEngine.getInstance().setBandLevel((short) index, (short) (band.getMinLevel() + value));
            }

            @Override
            public void onProgressChanged(int value) {
                if (settings != null) {
                    band.setProgress(value);
                    settings.saveBand(band);
                }
            }
        });
    }

    /**
     * Rebuilds the five bars from the live system Equalizer and saves each band into settings. It
     * does nothing when the engine has no Equalizer.
     */
    private void loadSystemEqualizer() {
        final Equalizer equalizer = EqualizerEngine.getInstance().getEqualizer();
        if (equalizer == null) {
            return;
        }
        // Shows the engine's preset name as returned, not lowercased.
        sceneButton.setText(EqualizerEngine.getInstance().getPresetName(EqualizerEngine.getInstance().getCurrentPreset()));

        // getBandLevelRange returns a pair of {min, max}; every band shares this range.
        final short MIN_BAND_LEVEL = equalizer.getBandLevelRange()[0];
        final short MAX_BAND_LEVEL = equalizer.getBandLevelRange()[1];
        short numberOfBands = equalizer.getNumberOfBands();

        // Only bands 0 to 4 have a bar. Bands past the fifth are skipped, and if there are fewer
        // than five bands, the remaining bars keep their old state.
        for (short band = 0; band < numberOfBands; band++) {
            // centre frequency is reported in milliHertz
            int freq = equalizer.getCenterFreq(band) / 1000;

            // Current level in the same units as the range, before it is shifted to a progress
            // value.
            short level = equalizer.getBandLevel(band);
            if (band == 0) {
                addBand(band, MIN_BAND_LEVEL, MAX_BAND_LEVEL, level, formatFrequency(freq), firstBandTag, firstBandSeekBar);
            } else if (band == 1) {
                addBand(band, MIN_BAND_LEVEL, MAX_BAND_LEVEL, level, formatFrequency(freq), secondBandTag, secondBandSeekBar);
            } else if (band == 2) {
                addBand(band, MIN_BAND_LEVEL, MAX_BAND_LEVEL, level, formatFrequency(freq), thirdBandTag, thirdBandSeekBar);
            } else if (band == 3) {
                addBand(band, MIN_BAND_LEVEL, MAX_BAND_LEVEL, level, formatFrequency(freq), fourthBandTag, fourthBandSeekBar);
            } else if (band == 4) {
                addBand(band, MIN_BAND_LEVEL, MAX_BAND_LEVEL, level, formatFrequency(freq), fifthBandTag, fifthBandSeekBar);
            }
        }
    }

    /**
     * Turns an absolute level into seek bar terms. For a -1500..1500 range at level 0, range is
     * 3000 and progress is 1500. The band is then bound to its bar and saved into settings.
     */
    private void addBand(int index, short minLevel, short maxLevel, int bandLevel, String title, TextView tag, CustomEqualizerSeekBar seekBar) {
        BandLevel band = new BandLevel();
        band.setMinLevel(minLevel);
        band.setMaxLevel(maxLevel);
        band.setRange(maxLevel - minLevel);
        // seek bar progress is counted from the lower end of the level range
        band.setProgress(bandLevel - minLevel);
        band.setTitle(title);

        bindBand(band, index, tag, seekBar);
        if (settings != null) {
            settings.saveBand(band);
        }
    }

    /**
     * Takes the int frequency as a float, so the text always has a decimal part: 230 gives
     * "230.0Hz" and 3600 gives "3.6KHz". Values of 1000 or more switch to KHz.
     */
    private String formatFrequency(float frequency) {
        if (frequency >= 1000) {
            return (frequency / 1000) + "KHz";
        }
        return frequency + "Hz";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Writes the settings changed by the dials, bands and scene picks before the custom views
        // are released.
        settings.save(this);
        bassBoostCroller.release();
        virtualizerCroller.release();
        firstBandSeekBar.release();
        secondBandSeekBar.release();
        thirdBandSeekBar.release();
        fourthBandSeekBar.release();
        fifthBandSeekBar.release();
    }

    /**
     * Lists preset names, with the row whose text equals selectedScene shown in the highlight
     * color. A row's position is also its preset index, because the list is filled in order from
     * index 0.
     */
    public class SceneAdapter extends RecyclerView.Adapter<SceneAdapter.SceneViewHolder> {
        private ArrayList<String> scenes = new ArrayList<>();
        private String selectedScene;

        public SceneAdapter(ArrayList<String> scenes, String selectedItem) {
            this.scenes = scenes;
            this.selectedScene = selectedItem;
        }

        @Override
        public SceneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(layout.scene_item, parent, false);
            return new SceneViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SceneViewHolder holder, final int position) {
            // Names are stored lowercased; only the displayed text gets a capital first letter.
            holder.titleView.setText(capitalizeFirst(scenes.get(position)));
            if (scenes.get(position).equals(selectedScene)) {
                holder.titleView.setTextColor(Color.parseColor("#ffa200"));
            } else {
                holder.titleView.setTextColor(Color.parseColor("#ffffff"));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap moves the highlight, applies that preset, reloads the bars from the
                    // system equalizer so they show the preset's levels, stores the scene name,
                    // and closes the dialog.
                    selectedScene = scenes.get(position);
                    notifyDataSetChanged();
                    EqualizerEngine.getInstance().usePreset((short) position);
                    loadSystemEqualizer();
                    settings.setSceneName(scenes.get(position));
                    if (moreDialog != null && moreDialog.isShowing()) {
                        moreDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return scenes == null ? 0 : scenes.size();
        }

        /**
         * Expects at least one character: "rock" becomes "Rock", and text that already starts in
         * uppercase is returned as is.
         */
        private String capitalizeFirst(String text) {
            if (Character.isUpperCase(text.charAt(0))) {
                return text;
            } else {
                return Character.toUpperCase(text.charAt(0)) + text.substring(1);
            }
        }

        /**
         * Caches the title TextView so binding a row does not look it up again.
         */
        class SceneViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;

            public SceneViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(id.item);
            }
        }
    }

    /**
     * Order matters here. The layout must be in place before findViews binds views, views must be
     * bound before setupSwitch, and settings must exist before setupCrollers and loadBands read
     * it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // container_empty is looked up after super.onCreate, so the base activity's layout must
        // already contain it. Its old children are removed before the equalizer layout is added.
        FrameLayout frameLayout = (FrameLayout) findViewById(id.container_empty);
        View contentView = LayoutInflater.from(this).inflate(layout.activity_equalizer, null);
        frameLayout.removeAllViews();
        frameLayout.addView(contentView);

        findViews();
        setupSwitch();

        settings = new EqualizerSettings();
        // If loading fails, the bands are read from the system equalizer, which also fills
        // settings through addBand. The dials, scene name and bands below are then set up from
        // settings either way.
        try {
            settings.load(this);
        } catch (EqualizerException e) {
            loadSystemEqualizer();
            e.printStackTrace();
        }
        setupCrollers();
        updateSceneName();
        loadBands();
    }
}
