/*
 * Abstract base for the app's fragments; onDestroy only calls the superclass.
 */
package com.mivotro.offline.music.player.base;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
