package com.draveto.auto.business.ui.activity;

import android.content.Context;

/**
 * Plate keypad grid with the second half of the plate letters (N to Z, without O); the letter and digit slots show it
 * beside the other letter grid (LetterAdapter, whose grid this is with other keys).
 */
public class DigitAdapter extends LetterAdapter {

    public DigitAdapter(Context context) {
        // Twelve keys, the same count as the LetterAdapter default.
        super(context, "NPQRSTUVWXYZ");
    }
}
