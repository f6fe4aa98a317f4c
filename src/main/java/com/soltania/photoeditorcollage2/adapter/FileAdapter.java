/*
 * Binds each FolderItem's path to a square thumbnail through the shared ImageLoader and reports
 * taps to FileAdapterListener by adapter position. The cell side is set once when a holder is
 * created, from the width given to the constructor, so every cell of one adapter has the same
 * size.
 */
package com.soltania.photoeditorcollage2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soltania.photoeditorcollage2.R;
import com.soltania.photoeditorcollage2.imageloader.ImageLoader;
import com.soltania.photoeditorcollage2.views.view.FolderItem;

import java.util.List;

/**
 * Square thumbnail grid over FolderItem paths. size is the constructor's screenWidth: cells are
 * size/4 on each side and displayImage gets size/8. For example, size 1080 gives 270 px cells and
 * passes 135.
 */
public class FileAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference. A null or empty list gives zero items, so bindFileHolder is not reached
     * for it.
     */
    List<FolderItem> items;
    private FileAdapterListener listener;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    int size;
    private Context context;

    public FileAdapter(Context context, ImageLoader imageLoader, List<FolderItem> items, int screenWidth, FileAdapterListener fileAdapterListener) {
        this.items = items;
        this.size = screenWidth;
        this.imageLoader = imageLoader;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = fileAdapterListener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return (this.items == null || this.items.size() <= 0) ? 0 : this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFileHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindFileHolder((FileViewHolder)viewHolder, position);
    }

    public void bindFileHolder(FileViewHolder holder, int position) {
        if (this.items != null && this.items.size() > 0) {
            // The third argument is size/8, half the cell side set in FileViewHolder.
            this.imageLoader.displayImage(items.get(position).getPath(), holder.imageView, this.size / 8);
        }
    }

    public FileViewHolder createFileHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_image, parent, false);
        return new FileViewHolder(view);
    }

    public class FileViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public FileViewHolder(View itemView){
            super(itemView);
            this.imageView = itemView.findViewById(R.id.imageView);
            // Alpha 0.8 dims each thumbnail slightly; CENTER_CROP fills the square by cropping the
            // longer side of the image.
            this.imageView.setAlpha(0.8f);
            // Layout params are set before the view is first laid out, so the new size takes
            // effect without a requestLayout call. Recycled holders keep this size.
            this.imageView.getLayoutParams().width = size / 4;
            this.imageView.getLayoutParams().height = size / 4;
            this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            this.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition is NO_POSITION (-1) when the item was removed or the
                        // adapter is mid-update, so the listener must check for it before indexing
                        // items.
                        listener.onFileSelected(getAdapterPosition());
                    }
                }
            });
        }
    }

    public interface FileAdapterListener {
        void onFileSelected(int position);
    }
}
