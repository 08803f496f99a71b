/*
 * Keeps a fixed set of dp sizes and paddings as static floats, each computed once by DpValue.of
 * when the class initializes, and hands them out through getters on one shared instance.
 */
package dimens;

import unit.DpValue;

public final class Dimens {
    // 公开静态实例
    public static final Dimens instance = new Dimens();

    // 单一尺寸常量
    private static final float smallSize = DpValue.of(80);
    private static final float largeSize = DpValue.of(160);
    
    // 普通内边距
    private static final float tinyPadding = DpValue.of(5);
    private static final float smallPadding = DpValue.of(10);
    private static final float mediumPadding = DpValue.of(16);
    private static final float largePadding = DpValue.of(30);
    
    // 紧凑内边距
    private static final float tinyCompactPadding = DpValue.of(5);
    private static final float smallCompactPadding = DpValue.of(10);
    private static final float mediumCompactPadding = DpValue.of(16);
    private static final float largeCompactPadding = DpValue.of(30);

    /**
     * The private constructor leaves instance as the only object, so callers reach the getters
     * through Dimens.instance.
     */
    private Dimens() {}

    public final float getTinyPadding() {
        return tinyPadding;
    }
    
    public final float getSmallPadding() {
        return smallPadding;
    }

    public final float getMediumPadding() {
        return mediumPadding;
    }
    
    public final float getTinyCompactPadding() {
        return tinyCompactPadding;
    }
    
    public final float getSmallCompactPadding() {
        return smallCompactPadding;
    }
    
    public final float getMediumCompactPadding() {
        return mediumCompactPadding;
    }
}
