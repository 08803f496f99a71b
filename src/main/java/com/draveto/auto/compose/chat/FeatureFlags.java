/*
 * isEnabled returns true unconditionally, so any check made through it always passes.
 */
package com.draveto.auto.compose.chat;

public abstract class FeatureFlags {
    public static boolean isEnabled() {
        return true;
    }
}
