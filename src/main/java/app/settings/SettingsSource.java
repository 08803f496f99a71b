package app.settings;

import app.model.Setting;

import java.util.Random;

/**
 * Platform source of the shared Setting (Setting.getDefault()): a java.util.Random-backed
 * Setting whose getCount() is the next int and getCountFor(n) the next n random bits (0 for n = 0).
 */
public final class SettingsSource {
    /**
     * Each getSetting() call builds a new Setting with its own Random, so two Settings never share
     * a sequence.
     */
    public static final SettingsSource INSTANCE = new SettingsSource();

    private SettingsSource() {
    }

    public Setting getSetting() {
        return new Setting() {
            private final Random random = new Random();

            @Override
            public int getCount() {
                return random.nextInt();
            }

            @Override
            public int getCountFor(int position) {
                // Keeps the top min(position, 32) bits, then masks them; e.g. position 5 shifts by
                // 27 and masks with 31, giving 0..31.
                return position <= 0 ? 0 : random.nextInt() >>> (32 - Math.min(position, 32)) & (position >= 32 ? -1 : (1 << position) - 1);
            }
        };
    }
}
