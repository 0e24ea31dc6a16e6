/*
 * Fills in Equalizer parameters a device has but Robolectric's shadow lacks, and turns choosing a
 * preset into band levels. Both methods read the parameter buffer the same way: a native-order int
 * id first, then for per-band or per-preset ids a second int as the index. getDefaultParameter
 * answers only for ids not yet set; native_setParameter stores the write, then for id 6 writes
 * each band's level through the parent shadow.
 */
package com.mivotro.offline.music.player;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * The host's equalizer: Robolectric's answers band levels and the current preset with a value of
 * the wrong size until they are set, where a device starts them at 0, and its bands have no
 * level range or centre frequency, and it has no presets: these are a common device's.
 */
@Implements(Equalizer.class)
public class ShadowDeviceEqualizer extends ShadowEqualizer {

    private static final int[] CENTER_FREQUENCIES = {60000, 230000, 910000, 3600000, 14000000};
    private static final String[] PRESETS = {"Normal", "Rock", "Jazz"};
    private static final short[][] PRESET_LEVELS = {{300, 0, 0, 0, 300}, {500, 300, -100, 300, 500}, {400, 200, -200, 200, 500}};

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        // For ids 3 and 8 the int at offset 4 indexes CENTER_FREQUENCIES or PRESETS; an index past
        // their end throws.
        int param = parameter.order(ByteOrder.nativeOrder()).getInt(0);
        if (param == 1)
            return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort(0, (short) -1500).putShort(2, (short) 1500));
        if (param == 2 || param == 6)
            return Optional.of(ByteBuffer.wrap(new byte[2]));
        if (param == 3)
            return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(0, CENTER_FREQUENCIES[parameter.getInt(4)]));
        if (param == 7)
            return Optional.of(ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(0, (short) PRESETS.length));
        if (param == 8)
            return Optional.of(ByteBuffer.wrap((PRESETS[parameter.getInt(4)] + "\0").getBytes(StandardCharsets.ISO_8859_1)));
        return super.getDefaultParameter(parameter);
    }

    /** Using a preset (parameter 6) sets each band (parameter 2) to the preset's level. */
    @Implementation
    @Override
    protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
        int status = super.native_setParameter(psize, param, vsize, value);
        if (ByteBuffer.wrap(param).order(ByteOrder.nativeOrder()).getInt(0) == 6) {
            // The value's first short picks a row: 1 gives 500, 300, -100, 300, 500 for bands 0 to
            // 4.
            short[] levels = PRESET_LEVELS[ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0)];
            for (int band = 0; band < levels.length; band++)
                super.native_setParameter(8, ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putInt(2).putInt(band).array(),
                        2, ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(levels[band]).array());
        }
        // Only the preset write's status is returned.
        return status;
    }
}
