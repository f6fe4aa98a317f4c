/*
 * Item decoration that spaces the items of a grid RecyclerView. The horizontal gap is split
 * between each item's sides in proportion to its span index, and vertical gaps go between rows.
 * Spacing comes from the Builder and is fixed at construction. The GridLayoutManager is fetched on
 * the first offset request and cached, so the RecyclerView must use one and keep the same
 * instance.
 */
package com.soltania.photoeditorcollage2.views.item;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private GridLayoutManager layoutManager;
    private boolean includeEdge;
    private int horizontalSpacing;
    private int verticalSpacing;

    private GridSpacingDecoration(Builder builder) {
        this.includeEdge = builder.includeEdge;
        // A nonzero uniform spacing overrides the per-axis values. The builder starts it at 0, so
        // the separate horizontal and vertical setters apply.
        if (builder.spacing != 0) {
            this.horizontalSpacing = builder.spacing;
            this.verticalSpacing = builder.spacing;
        } else {
            this.horizontalSpacing = builder.horizontalSpacing;
            this.verticalSpacing = builder.verticalSpacing;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (this.layoutManager == null) {
            // The cast throws ClassCastException if the RecyclerView's manager is not a
            // GridLayoutManager.
            this.layoutManager = ((GridLayoutManager) parent.getLayoutManager());
        }
        int spanCount = this.layoutManager.getSpanCount();
        int position = parent.getChildAdapterPosition(view);
        int spanSize = this.layoutManager.getSpanSizeLookup().getSpanSize(position);
        int column = this.layoutManager.getSpanSizeLookup().getSpanIndex(position, spanCount);
        // For single-span items, position + spanCount - column is the first position of the next
        // row. If that position is past the last item, this item is in the last row. With
        // spanCount 3 and 7 items, position 6 at column 0 gives 9 > 6, so it is last. Position 5
        // at column 2 gives 6, which is not > 6, so it is not last.
        boolean lastItem = spanSize == 1?position + spanCount - column > parent.getAdapter().getItemCount() - 1:position - column / spanSize > parent.getAdapter().getItemCount() - 1;
        boolean firstItem = this.layoutManager.getSpanSizeLookup().getSpanGroupIndex(position, spanCount) == 0;
        if (this.includeEdge) {
            // With spacing 30 and spanCount 3, columns 0, 1 and 2 get left/right of 30/10, 20/20
            // and 10/30. Each column carries 40 in total, so all columns stay the same width.
            outRect.left = this.horizontalSpacing - this.horizontalSpacing * column / spanCount;
            outRect.right = (column + spanSize) * this.horizontalSpacing / spanCount;
            outRect.top = this.verticalSpacing;
            outRect.bottom = lastItem?this.verticalSpacing:0;
        } else {
            // No outer edges: with spacing 30 and spanCount 3, columns 0, 1 and 2 get left/right
            // of 0/20, 10/10 and 20/0. Each inner gap adds up to 30.
            outRect.left = this.horizontalSpacing * column / spanCount;
            outRect.right = this.horizontalSpacing - (column + spanSize) * this.horizontalSpacing / spanCount;
            // In this mode only top gaps separate rows, so the first span group gets none.
            outRect.top = firstItem?0:this.verticalSpacing;
        }

    }

    /**
     * Collects spacing values. The private constructor copies them, so later setter calls do not
     * change a decoration that has already been built.
     */
    public static final class Builder {
        private int spacing = 0;
        private int verticalSpacing;
        private int horizontalSpacing;
        private boolean includeEdge;

        private Builder() {
        }

        public Builder setVerticalSpacing(int verticalSpacing) {
            this.verticalSpacing = verticalSpacing;
            return this;
        }

        public GridSpacingDecoration build() {
            return new GridSpacingDecoration(this);
        }

        public Builder setHorizontalSpacing(int horizontalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            return this;
        }
    }
}
