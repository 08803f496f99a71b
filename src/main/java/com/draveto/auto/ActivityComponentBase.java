package com.draveto.auto;

/**
 * Combines the activity scope contracts into one base type.
 */
public abstract class ActivityComponentBase implements nb.b_2, rb.a_2.a_3, rb.b_2.d_2, tb.a_2 {
}
