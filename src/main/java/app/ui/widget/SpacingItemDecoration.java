/*
 * Gives every RecyclerView item the same fixed left, right, top and bottom offsets, whatever its
 * position.
 */
package app.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    int bottom;
    int left;
    int right;
    int top;

    /**
     * The arguments come in left, bottom, right, top order. With top and bottom of 8 each,
     * neighbouring items end up 16 apart.
     */
    public SpacingItemDecoration(int left, int bottom, int right, int top) {
        this.right = right;
        this.bottom = bottom;
        this.left = left;
        this.top = top;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.left = this.left;
        outRect.right = this.right;
        outRect.top = this.top;
        outRect.bottom = this.bottom;
    }
}
