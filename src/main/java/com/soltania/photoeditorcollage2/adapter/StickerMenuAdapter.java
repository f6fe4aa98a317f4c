/*
 * Adapter for a sticker menu row in which each LayoutBox supplies an icon drawable and a selected
 * flag. The adapter keeps no selection of its own, so moving the highlight means updating
 * isSelected on the items and then notifying the adapter. Only the icon image is clickable, and
 * taps report the adapter position to OnMenuSelectListener.
 */
package com.soltania.photoeditorcollage2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soltania.photoeditorcollage2.R;
import com.soltania.photoeditorcollage2.model.LayoutBox;

import java.util.ArrayList;
import java.util.List;

public class StickerMenuAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnMenuSelectListener listener;
    /**
     * The constructor replaces this with the caller's list, held by reference. A null list gives
     * zero items.
     */
    private List<LayoutBox> items = new ArrayList<>();

    public interface OnMenuSelectListener {
        void onMenuSelected(int position);
    }

    public class MenuViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private ImageView itemImage;

        public MenuViewHolder(View itemView){
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rlItem);
            itemImage = itemView.findViewById(R.id.imgItem);
            // Only itemImage gets a click handler, so taps on the rest of the row are not
            // reported.
            itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition is NO_POSITION (-1) during an update or after
                        // removal, and the listener receives it unchanged.
                        listener.onMenuSelected(getAdapterPosition());
                    }
                }
            });
        }
    }

    public StickerMenuAdapter(Context context, List<LayoutBox> list, OnMenuSelectListener listener) {
        this.context = context;
        this.items = list;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMenuHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindMenuHolder((MenuViewHolder)viewHolder, position);
    }

    public void bindMenuHolder(MenuViewHolder menuHolder, int position) {
        if (this.items != null && this.items.size() > 0) {
            // getIconRes is passed as a drawable resource id, so each item must hold a valid one
            // there.
            menuHolder.itemImage.setImageResource(this.items.get(position).getIconRes());
            // isSelected sets the row layout's selected state. A change shows only after that row
            // is bound again.
            menuHolder.itemLayout.setSelected(this.items.get(position).isSelected());
        }
    }

    public MenuViewHolder createMenuHolder(ViewGroup parent, int viewType) {
        // item_menu_sticker must contain rlItem and imgItem, which the holder looks up when it is
        // created.
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_menu_sticker, parent, false);
        return new MenuViewHolder(view);
    }

}
