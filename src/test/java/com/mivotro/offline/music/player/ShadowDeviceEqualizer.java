package com.mivotro.offline.music.player;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * The host's equalizer: Robolectric's answers band levels and the current preset with a value of
 * the wrong size until they are set, where a device starts them at 0, and its bands have no
 * level range or centre frequency: these are a common device's.
 */
@Implements(Equalizer.class)
public class ShadowDeviceEqualizer extends ShadowEqualizer {

    private static final int[] CENTER_FREQUENCIES = {60000, 230000, 910000, 3600000, 14000000};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        int param = parameter.order(ByteOrder.nativeOrder()).getInt(0);
        if (param == 1)
            return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort(0, (short) -1500).putShort(2, (short) 1500));
        if (param == 2 || param == 6)
            return Optional.of(ByteBuffer.wrap(new byte[2]));
        if (param == 3)
            return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(0, CENTER_FREQUENCIES[parameter.getInt(4)]));
        return super.getDefaultParameter(parameter);
    }
}
