/*
 * Defines a setting as a count plus a count for each position. getDefault returns the shared
 * instance that SettingsSource supplies when the class loads, and DEFAULT is a serializable
 * DefaultSetting that forwards both calls to that shared instance.
 */
package app.model;

import app.settings.SettingsSource;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Serializable;

public abstract class Setting {

    public static final DefaultSetting DEFAULT = new DefaultSetting(null);

    private static final Setting SHARED = SettingsSource.INSTANCE.getSetting();

    public static final Setting getDefault() {
        return SHARED;
    }

    public abstract int getCount();

    public abstract int getCountFor(int position);

    public static final class DefaultSetting extends Setting implements Serializable {

        // the marker argument is unused
        public DefaultSetting(DefaultConstructorMarker marker) {
            this();
        }

        private DefaultSetting() {
        }

        @Override
        public int getCount() {
            // getDefault is read at call time rather than at construction, so DEFAULT works even
            // though it is created before SHARED is assigned during static initialization.
            return getDefault().getCount();
        }

        @Override
        public int getCountFor(int position) {
            return getDefault().getCountFor(position);
        }
    }
}
