/*
 * Sticker tab that inflates an image and a shadow overlay into itself. It switches between
 * selected and unselected looks by rewriting its own layout params and bottom padding. Selected
 * tabs fill the parent's height, hide the shadow and get a small bottom padding. Unselected tabs
 * use a fixed smaller height, show the shadow and have no padding. Both states keep a width taken
 * from a dimension resource.
 */
package com.soltania.photoeditorcollage2.views.stickerTab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soltania.photoeditorcollage2.R;

public class StickerTabView extends LinearLayout {

    private ImageView tabImage;
    private View shadowView;

    public StickerTabView(Context context) {
        this(context, null);
    }

    public StickerTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Two-argument inflate attaches the layout's views to this view and returns this view as
        // the root, so v is this and no addView call is needed.
        View v = inflater.inflate(R.layout.sticker_tab_view, this);
        tabImage = v.findViewById(R.id.imgTab);
        shadowView = v.findViewById(R.id.viewShadow);
    }

    private void setTabHeight(int height) {
        // getDimension returns pixels as a float, and the cast truncates them.
        int width = (int) getResources().getDimension(R.dimen.dimen_90);
        setTabSize(width, height);
    }

    private void setTabSize(int width, int height) {
        // Copies the current layout params, so the view must already have params, for example
        // after being added to a parent, before the selected state is set.
        LayoutParams params = new LayoutParams(getLayoutParams());
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    private void setBottomPadding(boolean setPadding) {
        if (setPadding) {
            // Only the bottom edge is padded. The other three sides are reset to 0 in both
            // branches.
            int bottomPadding = (int) getResources().getDimension(R.dimen.dimen_3);
            setPadding(0, 0, 0, bottomPadding);
        } else {
            setPadding(0, 0, 0, 0);
        }
    }

    public void setSelectedState(boolean setSelect) {
        if (setSelect) {
            // MATCH_PARENT is passed as the height value, so the selected tab stretches to the
            // parent's height.
            setTabHeight(LayoutParams.MATCH_PARENT);
            shadowView.setVisibility(GONE);
        } else {
            int height = (int) getResources().getDimension(R.dimen.dimen_40);
            setTabHeight(height);
            shadowView.setVisibility(VISIBLE);
        }
        setBottomPadding(setSelect);
    }

    public void setImageResource(int resourceId) {
        tabImage.setImageResource(resourceId);
    }
}
