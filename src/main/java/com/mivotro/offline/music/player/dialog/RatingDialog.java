/*
 * A centered rating dialog with a transparent background. Its instance initializer sets the
 * layout, and the overridden setContentView sizes the window and wires both buttons. The positive
 * button opens the market page for the package string on a five-star rating, and otherwise shows a
 * thank-you toast. Both buttons dismiss the dialog.
 */
package com.mivotro.offline.music.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.Toast;

import com.android.audio.player.util.PlaybackFlags;
import com.android.audio.player.util.ScreenUtil;
import com.lalpha.offline.music.player.R;

public class RatingDialog extends Dialog {

    {
        // Instance initializers run just after super(context) returns, so every instance gets its
        // layout, size and listeners without the constructor calling setContentView.
        setContentView(R.layout.layout_parse);
    }

    public RatingDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is ninety percent of the screen, so a 1080-pixel-wide screen gives a 972-pixel
        // dialog.
        params.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.9F);
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RatingBar ratingBar = findViewById(R.id.ratebar);
                // Only a full five-star rating leads to the market; any lower rating just gets the
                // toast.
                if(ratingBar.getRating() >= 5.0F) {
                    PlaybackFlags.openMarket(getContext(), "com.lalpha.offline.music.player");
                } else {
                    Toast.makeText(getContext(), R.string.thankyou, Toast.LENGTH_LONG).show();
                }
                dismiss();
            }
        });
    }
}
