/*
 * Grid adapter over FolderItem entries that are either folders or single images, both shown with
 * the item_image_folder layout. A folder entry shows its cover image and a caption built as name
 * plus count in brackets, for example Photos (12). Any other entry shows its own path and hides
 * the caption. The image and the caption both report taps to FolderAdapterListener with the
 * adapter position, so the caller looks the entry up in the same list.
 */
package com.soltania.photoeditorcollage2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltania.photoeditorcollage2.R;
import com.soltania.photoeditorcollage2.imageloader.ImageLoader;
import com.soltania.photoeditorcollage2.views.view.FolderItem;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter {
    private Context context;
    private FolderAdapterListener listener;
    List<FolderItem> items;
    ImageLoader imageLoader;
    LayoutInflater inflater;
    /**
     * Screen width from the constructor. Folder cells are a size/4 square and each thumbnail is
     * requested with size/8; for example, a width of 1080 gives 270 px cells and passes 135.
     */
    int size;

    public FolderAdapter(Context context, ImageLoader imageLoader, List<FolderItem> items, int screenWidth, FolderAdapterListener folderAdapterListener) {
        this.context = context;
        this.items = items;
        this.size = screenWidth;
        this.imageLoader = imageLoader;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = folderAdapterListener;
    }

    @Override
    public int getItemCount() {
        return (this.items == null || this.items.size() <= 0) ? 0 : this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFolderHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindFolderHolder((FolderViewHolder)viewHolder, position);
    }

    /**
     * Only the folder branch sets the image to a size/4 square; the image branch leaves the layout
     * params as they are.
     */
    public void bindFolderHolder(FolderViewHolder holder, int position) {
        if (this.items != null && this.items.size() > 0) {
            if (this.items.get(position).isFolder()) {
                // Made visible again because this holder may be a recycled one whose caption the
                // image branch hid.
                holder.nameView.setVisibility(View.VISIBLE);
                FolderItem item = this.items.get(position);
                this.imageLoader.displayImage(item.getCoverPath(), holder.imageView, this.size / 8);
                holder.imageView.getLayoutParams().width = this.size / 4;
                holder.imageView.getLayoutParams().height = this.size / 4;
                holder.nameView.setText(item.getName() + " (" + item.getCount() + ")");
                return;
            }
            this.imageLoader.displayImage(this.items.get(position).getPath(), holder.imageView, this.size / 8);
            // INVISIBLE keeps the caption's space in the layout, where GONE would free it.
            holder.nameView.setVisibility(View.INVISIBLE);
        }
    }

    public FolderViewHolder createFolderHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_image_folder, parent, false);
        return new FolderViewHolder(view);
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView imageView;

        public FolderViewHolder(View itemView) {
            super(itemView);

            this.nameView = itemView.findViewById(R.id.nameTitle);
            this.imageView = itemView.findViewById(R.id.imageTitle);

            this.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFolderSelected(getAdapterPosition());
                    }
                }
            });

            // Uses the same handler as the image, so tapping the name also selects the entry. The
            // position may be NO_POSITION (-1) during an update.
            this.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFolderSelected(getAdapterPosition());
                    }
                }
            });
        }

    }

    public interface FolderAdapterListener {
        void onFolderSelected(int position);
    }
}
