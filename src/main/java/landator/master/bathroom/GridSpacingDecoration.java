/*
 * Gives every RecyclerView cell the same inset on all four sides, so neighbouring cells end up two
 * gaps apart and the outer cells one gap from the edge.
 */
package landator.master.bathroom;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the same small gap, one density-independent pixel, around every grid cell.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int gap;

    public GridSpacingDecoration(Context context) {
        // density is pixels per dp, rounded to a whole pixel: 1.0 gives 1 px, 2.625 gives 3 px,
        // and 0.75 rounds up to 1 px.
        gap = Math.round(context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(gap, gap, gap, gap);
    }
}
