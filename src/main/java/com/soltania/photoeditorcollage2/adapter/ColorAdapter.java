/*
 * Shows one color swatch per string in a list and reports taps by position to ColorSelectListener.
 * Each string is parsed with Color.parseColor at bind time, so it must be in a form that method
 * accepts, such as #RRGGBB, #AARRGGBB or a color name like red. Any other string throws
 * IllegalArgumentException during binding.
 */
package com.soltania.photoeditorcollage2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.soltania.photoeditorcollage2.R;

import java.util.ArrayList;
import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter {
    private Context context;
    private ColorSelectListener listener;
    List<String> colors = new ArrayList<>();

    public interface ColorSelectListener {
        void onColorSelected(int position);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        private ImageView colorView;

        public ColorViewHolder(View itemView){
            super(itemView);
            colorView = itemView.findViewById(R.id.imgColor);
            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition is NO_POSITION (-1) when the item was removed or the
                        // adapter is mid-update, and the listener receives it unchanged.
                        listener.onColorSelected(getAdapterPosition());
                    }
                }
            });
        }
    }

    public ColorAdapter(Context context, List<String> list, ColorSelectListener callback) {
        this.context = context;
        // The caller's list is kept by reference, not copied, so later edits show after a notify
        // call. A null list gives zero items.
        this.colors = list;
        this.listener = callback;
    }

    @Override
    public int getItemCount() {
        return this.colors != null ? this.colors.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createColorHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindColorHolder((ColorViewHolder)viewHolder, position);
    }

    public void bindColorHolder(ColorViewHolder colorHolder, int position) {
        if (this.colors != null && this.colors.size() > 0) {
            // The swatch is set as the view's background, not its image.
            colorHolder.colorView.setBackgroundColor(Color.parseColor(this.colors.get(position)));
        }
    }

    public ColorViewHolder createColorHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_color_background, parent, false);
        return new ColorViewHolder(view);
    }

}
