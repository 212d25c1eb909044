/*
 * Feeds a RecyclerView with news-site rows built from three parallel arrays. The titles array sets
 * the row count, and the same index picks each row's icon, link and title. Binding fills a row,
 * animates it in and sets a click that opens Show_News with that row's link and title.
 * lastPosition carries the previously bound index from one bind to the next to choose the
 * animation direction.
 */
package com.syvarix.universalnewsfeed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class Content_list_Adapter extends RecyclerView.Adapter<Content_list_Adapter.MyViewHolder> {
    /**
     * Parallel to links and titles; imageIds and links need at least titles.length entries, since
     * onBindViewHolder indexes all three arrays with the same position.
     */
    int[] imageIds;
    String[] links;
    String[] titles;
    Context context;
    LayoutInflater inflater;
    private int lastPosition = -1;


    public Content_list_Adapter(Context context, int[] imageids, String[] links, String[] titles) {
        this.imageIds = imageids;
        this.links = links;
        this.titles = titles;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Starts Crashlytics through Fabric with the given context each time an adapter is
        // constructed.
        Fabric.with(context, new Crashlytics());
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        // Every position gets its own view type, so a holder created for one row is only reused
        // for that same row.
        return position;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.layout.setVisibility(View.VISIBLE);

        holder.titleView.setText(titles[position]);
        holder.imageView.setImageResource(imageIds[position]);
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures this bind's position, so the extras sent to Show_News
                // match the row as it was bound.
                context.startActivity(new Intent(context, Show_News.class)

                        .putExtra("link", links[position])
                        .putExtra("title", titles[position])
                );


            }
        });
        // Here you apply the animation when the view is bound
        Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_list_row : R.anim.down_list_row);
        // The direction comes from comparing with the previously bound index: binding 5 after 4
        // plays up_list_row, and binding 2 after 6 plays down_list_row. The first bind compares
        // with -1, so it always plays up_list_row.
        holder.itemView.startAnimation(animation);
        lastPosition = position;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.news_sites_list_row, parent, false);
        return new MyViewHolder(v);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView imageView;
        private View divider;
        private RelativeLayout layout;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.title_site);
            this.imageView = (ImageView) itemView.findViewById(R.id.image_site);
            this.divider = itemView.findViewById(R.id.di);
            this.layout = (RelativeLayout) itemView.findViewById(R.id.nav_news_site_layout);

        }
    }
}
