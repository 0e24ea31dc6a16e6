/*
 * A full-screen sleep-timer dialog that offers off, 10, 20, 30 or 60 minutes, or a typed custom
 * count. Each choice is stored in preferences under "_tag_timer_" as a tag string. restoreState
 * reads the tag back when the dialog is built, so the matching row is highlighted without
 * restarting the timer. Picking a preset or typing a valid number resets the shared
 * SleepTimerController, gives it the duration in milliseconds and starts it.
 */
package com.mivotro.offline.music.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.audio.player.util.ScreenUtil;
import com.android.audio.player.util.PreferenceUtil;
import com.mivotro.offline.music.player.util.timer.SleepTimerController;
import com.lalpha.offline.music.player.R;

public class TimerDialog extends Dialog {
    private TextView offLabel;
    private TextView label10;
    private TextView label20;
    private TextView label30;
    private TextView label60;
    private ImageView tagNotOpenIcon;
    private ImageView tag10Icon;
    private ImageView tag20Icon;
    private ImageView tag30Icon;
    private ImageView tag60Icon;
    private ImageView customIcon;
    private EditText customEditText;
    /**
     * Minutes for the current choice. selectTag sets it for the presets, while the custom tag
     * leaves it for the text watcher to fill in.
     */
    private int minutes = 0;
    /**
     * Loaded in restoreState, defaulting to true when nothing is stored.
     */
    private boolean extraAction = false;
    /**
     * Tag of the last choice: "0" is off, "10", "20", "30" and "60" are presets, and "-1" is
     * custom; this is the value written to preferences.
     */
    private String selectedTag = "0";

    public TimerDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.layout_timer_dialog);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // requestWindowFeature has to come before the content is added, or the framework throws,
        // so it precedes super.setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResID);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // Width and height are both set to the full screen size, which makes the dialog cover the
        // screen.
        params.width = ScreenUtil.getScreenWidth(getContext());
        params.height = ScreenUtil.getScreenHeight(getContext());
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2a2d33")));
        tagNotOpenIcon = findViewById(R.id.tagNotOpen);
        tag10Icon = findViewById(R.id.tagMinutes_10);
        tag20Icon = findViewById(R.id.tagMinutes_20);
        tag30Icon = findViewById(R.id.tagMinutes_30);
        tag60Icon = findViewById(R.id.tagMinutes_60);
        customIcon = findViewById(R.id.custom);
        customEditText = findViewById(R.id.editText);
        offLabel = findViewById(R.id.time_off);
        label10 = findViewById(R.id.time_10);
        label20 = findViewById(R.id.time_20);
        label30 = findViewById(R.id.time_30);
        label60 = findViewById(R.id.time_60);
        TextView headerTitle = findViewById(R.id.headerTitle);
        headerTitle.setText(R.string.timer_title);
        findViewById(R.id.backpress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShowing()) dismiss();
            }
        });
        // Both calls use the views found above, so they must stay after the findViewById lines or
        // selectTag would hit null icons.
        restoreState();
        bindClickListeners();
    }

    private void restoreState() {
        // A stored tag that matches no row falls through selectTag's last branch to off.
        selectTag(PreferenceUtil.getInstance().getString(getContext().getApplicationContext(), "_tag_timer_", "0"));
        extraAction = PreferenceUtil.getInstance().getBoolean(getContext().getApplicationContext(), "_tag_timer_extra_action_", true);
    }

    /**
     * Clears every icon, then selects exactly one and sets minutes to match. For "-1", minutes
     * keeps its previous value; any unknown string counts as off with 0 minutes.
     */
    private void selectTag(String tag) {
        tagNotOpenIcon.setSelected(false);
        tag10Icon.setSelected(false);
        tag20Icon.setSelected(false);
        tag30Icon.setSelected(false);
        tag60Icon.setSelected(false);
        customIcon.setSelected(false);
        if(tag.equals("0")) {
            minutes = 0;
            tagNotOpenIcon.setSelected(true);
        } else if(tag.equals("10")) {
            minutes = 10;
            tag10Icon.setSelected(true);
        } else if(tag.equals("20")) {
            minutes = 20;
            tag20Icon.setSelected(true);
        } else if(tag.equals("30")) {
            minutes = 30;
            tag30Icon.setSelected(true);
        } else if(tag.equals("60")) {
            minutes = 60;
            tag60Icon.setSelected(true);
        } else if(tag.equals("-1")) {
            customIcon.setSelected(true);
        } else {
            minutes = 0;
            tagNotOpenIcon.setSelected(true);
        }
    }

    private void bindClickListeners() {
        // Each preset row follows the same steps: remember the tag, update the icons and minutes,
        // persist the tag, then restart the timer.
        findViewById(R.id.layoutNotOpen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The off row also resets and starts the controller, with a duration of 0.
                selectedTag = "0";
                selectTag("0");
                PreferenceUtil.getInstance().putValue(getContext().getApplicationContext(), "_tag_timer_", selectedTag);
                SleepTimerController timerController = SleepTimerController.getInstance();
                timerController.reset();
                // minutes was just set by selectTag, so that call must come first; 10 minutes
                // gives 10 * 60 * 1000 = 600,000 ms.
                timerController.setDuration(minutes * 60 * 1000);
                timerController.start();
            }
        });
        findViewById(R.id.layoutMinutes_10).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTag = "10";
                selectTag("10");
                PreferenceUtil.getInstance().putValue(getContext().getApplicationContext(), "_tag_timer_", selectedTag);
                SleepTimerController timerController = SleepTimerController.getInstance();
                timerController.reset();
                timerController.setDuration(minutes * 60 * 1000);
                timerController.start();
            }
        });
        findViewById(R.id.layoutMinutes_20).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTag = "20";
                selectTag("20");
                PreferenceUtil.getInstance().putValue(getContext().getApplicationContext(), "_tag_timer_", selectedTag);
                SleepTimerController timerController = SleepTimerController.getInstance();
                timerController.reset();
                timerController.setDuration(minutes * 60 * 1000);
                timerController.start();
            }
        });
        findViewById(R.id.layoutMinutes_30).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTag = "30";
                selectTag("30");
                PreferenceUtil.getInstance().putValue(getContext().getApplicationContext(), "_tag_timer_", selectedTag);
                SleepTimerController timerController = SleepTimerController.getInstance();
                timerController.reset();
                timerController.setDuration(minutes * 60 * 1000);
                timerController.start();
            }
        });
        findViewById(R.id.layoutMinutes_60).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTag = "60";
                selectTag("60");
                PreferenceUtil.getInstance().putValue(getContext().getApplicationContext(), "_tag_timer_", selectedTag);
                SleepTimerController timerController = SleepTimerController.getInstance();
                timerController.reset();
                timerController.setDuration(minutes * 60 * 1000);
                timerController.start();
            }
        });
        // Choosing the custom row only highlights it. Preferences and the timer change only once a
        // number is typed.
        findViewById(R.id.custom_line).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTag = "-1";
                selectTag("-1");
            }
        });
        // A click on the field itself marks the custom row the same way as the row does.
        customEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedTag = "-1";
                selectTag("-1");
            }
        });
        customEditText.addTextChangedListener(textWatcher);
    }

    /**
     * As a field initializer, this runs before the constructor body calls setContentView, so the
     * watcher is already set when bindClickListeners adds it.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
        @Override
        public void afterTextChanged(Editable s) {
            if(s == null)
                return;
            if(s.equals(""))
                return;
            // Empty or non-numeric text makes parseInt throw NumberFormatException. That is caught
            // and ignored, so the timer keeps its previous setting.
            try {
                int minute = Integer.parseInt(s.toString());
                // the custom timer is limited to 0..720 minutes
                if(minute < 0) {
                    minute = 0;
                    // setText fires this watcher again with the clamped text. That text is in
                    // range, so the inner call sets the timer and the recursion stops; for
                    // example, typing 900 becomes 720.
                    customEditText.setText("0");
                } else if(minute > 720) {
                    minute = 720;
                    customEditText.setText("720");
                }
                // minutes holds the clamped value here, which selectTag("-1") below leaves
                // untouched.
                minutes = minute;
                // A first tap only focuses the field, so its click may not have selected the row.
                selectedTag = "-1";
                selectTag("-1");
                PreferenceUtil.getInstance().putValue(getContext().getApplicationContext(), "_tag_timer_", selectedTag);
                SleepTimerController timerController = SleepTimerController.getInstance();
                timerController.reset();
                // At the 720-minute cap the product is 720 * 60 * 1000 = 43,200,000 ms, well
                // within int range.
                timerController.setDuration(minutes * 60 * 1000);
                timerController.start();
            } catch (NumberFormatException e) { }
        }
    };

    @Override
    public void dismiss() {
        if(customEditText != null && textWatcher != null) {
            customEditText.removeTextChangedListener(textWatcher);
        }
        super.dismiss();
    }
}
