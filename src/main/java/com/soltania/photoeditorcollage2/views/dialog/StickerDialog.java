/*
 * Shows a sticker picker with a horizontal menu list, a tab strip built from the LayoutBox
 * categories, and a grid of stickers. onCreate sets the layout, then runs setupHeader, setupMenu
 * and buildTabs in that order. setupMenu loads the grid for the current tab, and buildTabs then
 * marks that tab. Taps on tabs and on menu items both go through selectTab and loadStickers, which
 * share selectedTab and the items array. A grid tap reports the sticker's asset path to
 * OnStickerSelectedListener and closes the dialog; the recolorable callback is used when the
 * current tab is index 5.
 */
package com.soltania.photoeditorcollage2.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.soltania.photoeditorcollage2.R;
import com.soltania.photoeditorcollage2.adapter.StickerGridAdapter;
import com.soltania.photoeditorcollage2.adapter.StickerMenuAdapter;
import com.soltania.photoeditorcollage2.model.LayoutBox;
import com.soltania.photoeditorcollage2.views.item.Header;
import com.soltania.photoeditorcollage2.views.stickerTab.StickerTabView;

import java.util.List;

public class StickerDialog extends Dialog {
    /**
     * onRecolorableSelected is called for stickers from category index 5, and onStickerSelected
     * for every other category.
     */
    public interface OnStickerSelectedListener {
        void onStickerSelected(String assetPath);

        void onRecolorableSelected(String assetPath);
    }

    private OnStickerSelectedListener listener;

    private RecyclerView menuRecycler;
    private RecyclerView contentRecycler;
    private StickerMenuAdapter menuAdapter;
    private StickerGridAdapter itemAdapter;
    /**
     * Asset paths of the category shown in the grid. The grid's click handler indexes into this
     * array, so it must match the adapter built from it.
     */
    private String[] items;

    /**
     * Index of both the highlighted tab and the loaded category. It starts at 0 and is set back to
     * 0 after a sticker is reported.
     */
    private int selectedTab = 0;
    /**
     * Tabs are added in list order, so a tab's index in the strip is also its index here for
     * updateTabLine.
     */
    private List<LayoutBox> categories;
    private Context context;

    private HorizontalScrollView tabScroll;
    private LinearLayout tabStrip;
    private View tabLine;
    private Header header;


    public StickerDialog(Context context, List<LayoutBox> categories,
                         OnStickerSelectedListener listener) {
        super(context, R.style.pop_up_theme);
        this.categories = categories;
        this.context = context;
        this.listener = listener;
    }

    private void setupMenu() {
        //Setup RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        menuRecycler.setLayoutManager(layoutManager);
        menuAdapter = new StickerMenuAdapter(context, categories, new StickerMenuAdapter.OnMenuSelectListener() {
            @Override
            public void onMenuSelected(int index) {
                // A tap on the index that is already selected is ignored, so the grid is not
                // rebuilt.
                if (index != selectedTab) {
                    selectTab(index);
                    // Flags are matched against each box's getPosition, not its list index, so
                    // only the box whose position equals the tapped index is marked selected.
                    for (LayoutBox layoutBox : categories) {
                        if (layoutBox.getPosition() == index) {
                            layoutBox.setSelected(true);
                        } else {
                            layoutBox.setSelected(false);
                        }
                    }
                    // Redraws every menu row so the old highlight clears along with the new one
                    // being set.
                    menuAdapter.notifyDataSetChanged();

                    // selectTab has already stored the index in selectedTab, so this loads the
                    // tapped category.
                    loadStickers(selectedTab);
                }
            }
        });
        menuRecycler.setAdapter(menuAdapter);

        //Setup GridLayoutManager
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 4);
        contentRecycler.setLayoutManager(gridLayoutManager);
        loadStickers(selectedTab);
    }

    private void selectTab(int index) {
        // The casts require every strip child to be a StickerTabView, which buildTabs provides.
        // The old tab is found through selectedTab before the field is overwritten at the end. On
        // the first call from buildTabs the old and new tabs are the same, and that tab ends up
        // selected because the true call comes second.
        StickerTabView oldTab = (StickerTabView) tabStrip.getChildAt(selectedTab);
        oldTab.setSelectedState(false);
        StickerTabView newTab = (StickerTabView) tabStrip.getChildAt(index);
        newTab.setSelectedState(true);
        updateTabLine(index);
        selectedTab = index;
    }

    /**
     * Scrolls the strip so the tab sits in the middle of the visible width, shifted by a fraction
     * of the tab's width. For example, a tab with left 600, width 100 and offset 0 in a 400-wide
     * strip gives 600 - 150 = 450. The visible span 450 to 850 then has the tab at 600 to 700,
     * which is centered.
     */
    private void scrollTabTo(int position, float positionOffset) {
        View selectedTitle = tabStrip.getChildAt(position);
        int containerWidth = tabScroll.getWidth();
        int tabWidth = selectedTitle.getWidth();
        int newScrollX = selectedTitle.getLeft() + (int) (tabWidth * positionOffset);
        newScrollX -= (containerWidth - tabWidth) / 2;
        tabScroll.smoothScrollTo(newScrollX, 0);
    }

    /**
     * Only back is handled, and it closes the dialog; the other header callbacks do nothing.
     */
    private void setupHeader() {
        header.setListener(new Header.HeaderListener() {
            @Override
            public void onBackClick() {
                dismiss();
            }

            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {

            }

            @Override
            public void onNextClick() {

            }
        });
    }

    /**
     * Recolors the line under the strip with the category's color resource, so position must be a
     * valid index into categories.
     */
    private void updateTabLine(int position) {
        int color=context.getResources().getColor(categories.get(position).getColorRes());
        tabLine.setBackgroundColor(color);
    }

    /**
     * Adds one StickerTabView per category, with its icon and background. Each click centers,
     * selects and loads that index. This runs after setupMenu, so the grid is already loaded and
     * the final selectTab only marks the starting tab.
     */
    private void buildTabs() {
        for (int i = 0; i < categories.size(); i++) {
            StickerTabView tabView = new StickerTabView(context);
            tabView.setImageResource(categories.get(i).getIconRes());
            tabView.setBackgroundResource(categories.get(i).getBackgroundRes());
            // Copied to a final local so that each click listener keeps its own index.
            final int index = i;
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollTabTo(index, 0);
                    selectTab(index);
                    loadStickers(index);
                }
            });
            tabStrip.addView(tabView);
        }
        selectTab(selectedTab);
    }

    /**
     * Maps the category index to a string-array resource of asset paths and to a column count. The
     * count is 4 by default and 6 for indexes 3, 4, 10, 11, 14, 15, 16 and 17, so index 3 gives
     * arraySnap in 6 columns. An index outside 0 to 17 matches no case and leaves items as it was.
     * Every call creates a new layout manager and a new adapter.
     */
    private void loadStickers(int catIndex) {
        //Load stickers
        int spanCount = 4;
        switch (catIndex) {
            case 0:
                items = context.getResources()
                        .getStringArray(R.array.arrayFace);
                break;

            case 1:
                items = context.getResources()
                        .getStringArray(R.array.arrayFlush);
                break;

            case 2:
                items = context.getResources()
                        .getStringArray(R.array.arraySnapAdd);
                break;

            case 3:
                items = context.getResources()
                        .getStringArray(R.array.arraySnap);
                spanCount = 6;
                break;

            case 4:
                items = context.getResources()
                        .getStringArray(R.array.arraySnapCat);
                spanCount = 6;
                break;

            case 5:
                items = context.getResources()
                        .getStringArray(R.array.arrayBeard);
                break;

            case 6:
                items = context.getResources()
                        .getStringArray(R.array.arrayHat);
                break;

            case 7:
                items = context.getResources()
                        .getStringArray(R.array.arrayWig);
                break;

            case 8:
                items = context.getResources()
                        .getStringArray(R.array.arrayGlasses);
                break;

            case 9:
                items = context.getResources()
                        .getStringArray(R.array.arrayAccessories);
                break;

            case 10:
                items = context.getResources()
                        .getStringArray(R.array.arrayLove);
                spanCount = 6;
                break;

            case 11:
                items = context.getResources()
                        .getStringArray(R.array.arrayMonsters);
                spanCount = 6;
                break;

            case 12:
                items = context.getResources()
                        .getStringArray(R.array.arrayLoveBird);
                break;

            case 13:
                items = context.getResources()
                        .getStringArray(R.array.arrayCandy);
                break;

            case 14:
                items = context.getResources()
                        .getStringArray(R.array.arrayEmoticon);
                spanCount = 6;
                break;

            case 15:
                items = context.getResources()
                        .getStringArray(R.array.arrayAnimal);
                spanCount = 6;
                break;

            case 16:
                items = context.getResources()
                        .getStringArray(R.array.arrayComic);
                spanCount = 6;
                break;

            case 17:
                items = context.getResources()
                        .getStringArray(R.array.arrayNature);
                spanCount = 6;
                break;

        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
        contentRecycler.setLayoutManager(gridLayoutManager);
        itemAdapter = new StickerGridAdapter(context, items, new StickerGridAdapter.OnStickerClickListener() {
            @Override
            public void onStickerClick(int position) {
                // With no listener set, a tap does nothing and the dialog stays open.
                if (listener != null) {
                    // selectedTab is read at tap time. Tab clicks and menu taps both set it before
                    // loading, so it matches the category shown.
                    if (selectedTab == 5) {
                        listener.onRecolorableSelected(items[position]);
                    } else {
                        listener.onStickerSelected(items[position]);
                    }
                    dismiss();
                    selectedTab = 0;
                }

            }
        });

        contentRecycler.setAdapter(itemAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_sticker);
        //Init view
        menuRecycler = findViewById(R.id.rvMenuSticker);
        contentRecycler = findViewById(R.id.rvContent);
        tabStrip = findViewById(R.id.llTabStrip);
        tabScroll = findViewById(R.id.hsTabStrip);
        tabLine = findViewById(R.id.vTabStripLine);
        header = findViewById(R.id.headerView);
        //Setup
        setupHeader();
        setupMenu();
        buildTabs();
    }
}
