/*
 * Binds a list of video maps to RecyclerView rows. Each row shows the "title" value and a YouTube
 * thumbnail built from the "id" value. Tapping a row opens Vedio_Play_Activity with both values as
 * extras. The list is held by reference, so its owner appends to it and calls notifyDataSetChanged
 * to show new rows. Each bind also plays an entry animation whose direction depends on whether the
 * binding moves forward or back through the list.
 */
package com.syvarix.universalnewsfeed;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;

public class VediosRecyclerAdapter extends RecyclerView.Adapter<VediosRecyclerAdapter.MyViewHolder> {
    ArrayList<HashMap<String, String>> videos;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    FragmentActivity activity;
    /**
     * Position of the previous bind. Starting at -1 makes the first bind, at position 0, count as
     * moving forward.
     */
    private int lastPosition = -1;

    public VediosRecyclerAdapter(FragmentActivity activity, ArrayList<HashMap<String, String>> videos) {

        this.activity = activity;
        // inflater is set only for a non-null activity, and onCreateViewHolder depends on it, so
        // the adapter must be given an activity.
        if (this.activity != null)
            inflater = LayoutInflater.from(this.activity);
        this.videos = videos;
        imageLoader = AppController.getInstance().getImageLoader();
        Fabric.with(activity, new Crashlytics());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so a recycled holder is reused
        // only for the same position. onCreateViewHolder ignores the type and inflates the same
        // layout for all rows.
        return position;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final HashMap<String, String> item = videos.get(position);
        holder.itemLayout.setVisibility(View.VISIBLE);
        holder.titleView.setText(item.get("title"));
        holder.thumbnail.setImageUrl("https://i.ytimg.com/vi/" + item.get("id") + "/mqdefault.jpg", imageLoader);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra keys "id" and "title" are the ones Vedio_Play_Activity reads in
                // onCreate.
                activity.startActivity(new Intent(activity, Vedio_Play_Activity.class).putExtra("id", item.get("id")).putExtra("title", item.get("title")));
                activity.overridePendingTransition(R.anim.exit, R.anim.enter);
            }
        });
        // A position above the last one plays up_list_row; anything else plays down_list_row.
        // After binding 3, scrolling back to bind 1 plays the down animation, and rebinding 3
        // itself also counts as not moving forward.
        Animation animation = AnimationUtils.loadAnimation(activity, (position > lastPosition) ? R.anim.up_list_row : R.anim.down_list_row);
        holder.itemView.startAnimation(animation);
        lastPosition = position;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.news_sites_list_row, parent, false);
        return new MyViewHolder(view);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private NetworkImageView thumbnail;
        private View divider;
        private LinearLayout itemLayout;
        private CardView nativeCard;
        private LinearLayout nativeAdContainer;
        private AdView adView;

        public MyViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.video_title);
            thumbnail = (NetworkImageView) itemView.findViewById(R.id.video_image);
            divider = itemView.findViewById(R.id.di);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.video_item_layout);
            nativeCard = (CardView) itemView.findViewById(R.id.native_card);
            nativeAdContainer = (LinearLayout) itemView.findViewById(R.id.native_ad_container);
            adView = (AdView) itemView.findViewById(R.id.mAdView);
        }
    }
}
