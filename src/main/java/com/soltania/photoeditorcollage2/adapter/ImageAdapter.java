/*
 * Grid adapter over image files in which each cell has a thumbnail plus remove and share buttons.
 * Each of the three views reports its own event to ImageAdapterListener with the holder's adapter
 * position, and the adapter itself neither deletes nor shares anything. The caller maps a position
 * back to the files list it passed in. So after removing a file, the caller has to update that
 * list and notify the adapter, or later positions point at the wrong file.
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

import java.io.File;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter {
    private Context context;
    private ImageAdapterListener listener;
    /**
     * Kept by reference, not copied; a null or empty list gives zero items.
     */
    List<File> files;
    ImageLoader imageLoader;
    LayoutInflater inflater;
    int size;

    public interface ImageAdapterListener {
        void onImageRemove(int position);
        void onImageShare(int position);
        void onImageClick(int position);
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView removeView;
        ImageView shareView;


        ImageViewHolder(View itemView){
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            removeView = itemView.findViewById(R.id.imgRemove);
            shareView = itemView.findViewById(R.id.imgShare);
            // Alpha 0.8 dims each thumbnail slightly; CENTER_CROP below fills the square by
            // cropping the longer side.
            imageView.setAlpha(0.8f);
            // Square cells of size/4, where size is the constructor's screenWidth. A value of 720
            // gives 180 px cells, and bind passes 90 to displayImage.
            imageView.getLayoutParams().width = ImageAdapter.this.size / 4;
            imageView.getLayoutParams().height = ImageAdapter.this.size / 4;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition is NO_POSITION (-1) when the item was already removed
                        // or the adapter is mid-update. Each listener receives it unchanged, so
                        // the listener checks it before indexing files.
                        listener.onImageClick(getAdapterPosition());
                    }
                }
            });

            removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageRemove(getAdapterPosition());
                    }
                }
            });

            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageShare(getAdapterPosition());
                    }
                }
            });
        }
    }

    public ImageAdapter(Context context, ImageLoader imageLoader, List<File> items, int screenWidth, ImageAdapterListener imageAdapterListener) {
        this.files = items;
        this.size = screenWidth;
        this.imageLoader = imageLoader;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = imageAdapterListener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return (this.files == null || this.files.size() <= 0) ? 0 : this.files.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindImageHolder((ImageViewHolder)viewHolder, position);
    }

    public void bindImageHolder(ImageViewHolder holder, int position) {
        if (files != null && files.size() > 0) {
            // File.getPath gives the path the File was created with. The third argument, size/8,
            // is half the cell side.
            imageLoader.displayImage(files.get(position).getPath(), holder.imageView, this.size / 8);
        }
    }

    public ImageViewHolder createImageHolder(ViewGroup parent, int viewType) {
        // item_my_image must contain imageView, imgRemove and imgShare, since the holder looks up
        // all three and sets listeners on them at once.
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_my_image, parent, false);
        return new ImageViewHolder(view);
    }

}
