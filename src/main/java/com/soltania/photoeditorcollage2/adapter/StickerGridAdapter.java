/*
 * Grid adapter over sticker asset names. Each bind decodes the named asset with
 * BitmapUtils.loadAssetBitmapScaled, sized by the dimen_60 resource in pixels, and sets the bitmap
 * on the cell. Taps report the adapter position to OnStickerClickListener, so the caller indexes
 * the same stickers array it passed in.
 */
package com.soltania.photoeditorcollage2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soltania.photoeditorcollage2.R;
import com.soltania.photoeditorcollage2.g.BitmapUtils;

public class StickerGridAdapter extends RecyclerView.Adapter {

    private Context context;
    private OnStickerClickListener listener;
    /**
     * Held by reference; a null array gives zero items.
     */
    private String[] stickers;

    public interface OnStickerClickListener {
        void onStickerClick(int position);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView stickerView;

        public StickerViewHolder(View view) {
            super(view);

            this.stickerView = view.findViewById(R.id.imgItem);
            this.stickerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is NO_POSITION (-1) during an update or after removal,
                    // and the listener receives it unchanged.
                    if (StickerGridAdapter.this.listener != null) {
                        StickerGridAdapter.this.listener.onStickerClick(getAdapterPosition());
                    }
                }
            });
        }
    }

    public StickerGridAdapter(Context context, String[] stickers, OnStickerClickListener listener) {
        this.context = context;
        this.stickers = stickers;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return this.stickers != null ? this.stickers.length : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStickerHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindStickerHolder((StickerViewHolder)viewHolder, position);
    }

    public void bindStickerHolder(StickerViewHolder stickerHolder, int position) {
        if (this.stickers != null && this.stickers.length > 0) {
            // The decode runs on the main thread at every bind, also when a recycled holder is
            // rebound while scrolling. getDimensionPixelSize converts the dimension to whole
            // pixels for the current screen density.
            Bitmap bitmap = BitmapUtils.loadAssetBitmapScaled(this.context, this.stickers[position], this.context.getResources().getDimensionPixelSize(R.dimen.dimen_60));
            stickerHolder.stickerView.setImageBitmap(bitmap);
        }
    }

    public StickerViewHolder createStickerHolder(ViewGroup parent, int viewType) {
        // item_sticker must contain imgItem, which the holder looks up and sets its click listener
        // on.
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_sticker, parent, false);
        return new StickerViewHolder(view);
    }

}
