/*
 * Binds a list of downloaded media entries to RecyclerView rows inflated from item_downloaded.
 * Each row shows the entry's size, name, formatted modification date and a Glide-loaded thumbnail.
 * The adapter stores the caller's list reference as passed, so the owner can refill that same list
 * and call notifyDataSetChanged. Row clicks go to the one ItemClickListener given to setListener,
 * with the position the row was last bound at. removeItem drops an entry and makes the rows after
 * it rebind.
 */
package com.selrelin.videodownloaderforfacebook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.selrelin.videodownloaderforfacebook.model.VideoInfo;
import com.rapleypinoapp.videodownloaderforfacebook.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {
    /**
     * The Context.
     */
    Context context;
    /**
     * The Items.
     */
    List<VideoInfo> items;
    private LayoutInflater inflater;
    private ItemClickListener listener;

    /**
     * Instantiates a new video list adapter.
     *
     * @param videoList the item list
     * @param context   the context
     */
    public VideoListAdapter(List<VideoInfo> videoList, Context context) {
        this.context = context;
        items = videoList;
        // The inflater is fetched once here and reused for every row created in
        // onCreateViewHolder.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // Saves the bound index so the click listener made in the holder's constructor can report
        // it. Every rebind overwrites it.
        holder.position = position;
        VideoInfo current = items.get(position);

        // getDate() is formatted as a millisecond timestamp, with two spaces between date and
        // time.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy  HH:mm");
        String date = sdf.format(current.getDate());
        // Loads the image of the file at getPath() into the row's thumbnail view.
        Glide.with(context).asBitmap().load(current.getPath()).into(holder.thumbnail);
        holder.sizeText.setText(current.getSize());
        holder.titleText.setText(current.getName());
        holder.dateText.setText(date);
        holder.durationText.setText(current.getTitle());

    }

    /**
     * Sets listener.
     *
     * @param listener the listener
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_downloaded, parent, false);
        return new VideoViewHolder(v);
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // Removing index 2 from 5 items shifts the rows from 2 onward up by one. This range change
        // makes them rebind so each holder.position matches its new index. Passing items.size() as
        // the count covers every remaining row from position onward.
        notifyItemRangeChanged(position, items.size());
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the index last set by onBindViewHolder, and 0 until the holder is first bound.
         */
        public int position = 0;
        TextView durationText;
        TextView titleText;
        TextView sizeText;
        TextView dateText;
        ImageView thumbnail;

        public VideoViewHolder(View itemView) {
            super(itemView);
            TextView deleteButton = itemView.findViewById(R.id.delete);
            TextView description = itemView.findViewById(R.id.description);
            durationText = itemView.findViewById(R.id.duration);
            titleText = itemView.findViewById(R.id.title);
            sizeText = itemView.findViewById(R.id.size);
            dateText = itemView.findViewById(R.id.date);
            ImageView dateIcon = itemView.findViewById(R.id.date_icon);
            ImageView sizeIcon = itemView.findViewById(R.id.size_icon);
            ImageView hdIcon = itemView.findViewById(R.id.hd);
            thumbnail = itemView.findViewById(R.id.image);
            FrameLayout imageFrame = itemView.findViewById(R.id.image_frame);
            // Reads the adapter's listener field at click time, so setListener has to be called
            // before any row is clicked.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position);
                }
            });
        }
    }
}
