package com.draveto.auto;

/**
 * Root scope base type; it also serves as the InitListener for application injection.
 */
public abstract class AppComponentBase implements InitListener, rb.b_2.b_3, tb.a_2 {
}
