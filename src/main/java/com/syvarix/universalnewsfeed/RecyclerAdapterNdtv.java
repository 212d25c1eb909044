/*
 * Binds a list of news items, each a map of string fields such as title, description, link and
 * image, to cards in a RecyclerView. The constructor keeps the caller's list and a source tag.
 * onBindViewHolder fills each card, wires a card tap that opens NewsCollapingActivity and an
 * overflow menu that saves, deletes, opens or shares the item, then animates the row. The tag
 * "savedArticles" swaps the menu's save item for delete and marks the opened screen as coming from
 * saved articles. Deleting removes the item from the shared list and, once the list is empty,
 * shows SavedArticals' static empty view.
 */
package com.syvarix.universalnewsfeed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;

public class RecyclerAdapterNdtv extends RecyclerView.Adapter<RecyclerAdapterNdtv.MyViewHolder> {
    ImageLoader imageLoader;
    LayoutInflater inflater;
    /**
     * This is the caller's list itself, not a copy, so removing a deleted row here also shrinks
     * the list the caller holds.
     */
    ArrayList<HashMap<String, String>> items;
    Activity activity;
    /**
     * Compared case-insensitively with "savedArticles" on every card tap and menu open; any other
     * value gives the save menu and an empty "from" extra.
     */
    String source;
    Dbhelp dbHelper;

    /**
     * Starts below every real position, so the first bind always counts as moving down the list.
     */
    private int lastPosition = -1;

    public RecyclerAdapterNdtv(Activity activity, ArrayList<HashMap<String, String>> items, String source) {
        this.items = items;
        this.activity = activity;
        this.source = source;
        dbHelper = new Dbhelp(activity);

        imageLoader = AppController.getInstance().getImageLoader();

        // onCreateViewHolder needs this inflater, so the adapter must be built with a non-null
        // activity.
        if (this.activity != null) {
            inflater = LayoutInflater.from(activity);
        }

        // To integrate Crashlytics
        Fabric.with(activity, new Crashlytics());
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView descriptionView;
        private TextView titleView;
        private NetworkImageView imageView;
        private View divider;
        private CardView cardView;
        private AdView adView;
        private CardView nativeSmallCard;
        private LinearLayout adContainer;
        LinearLayout reportAbuseLayout;

        /**
         * Views are looked up once per holder by id in the inflated row layout.
         */
        public MyViewHolder(View newsItem) {
            super(newsItem);
            descriptionView = (TextView) newsItem.findViewById(R.id.de);
            titleView = (TextView) newsItem.findViewById(R.id.ti);
            imageView = (NetworkImageView) newsItem.findViewById(R.id.image_s);
            divider = newsItem.findViewById(R.id.di);
            cardView = (CardView) newsItem.findViewById(R.id.ll);
            nativeSmallCard = (CardView) newsItem.findViewById(R.id.native_small);
            adContainer = (LinearLayout) newsItem.findViewById(R.id.native_ad_small_container);
            reportAbuseLayout = (LinearLayout) newsItem.findViewById(R.id.id_layout_reportabuse);
            adView = (AdView) newsItem.findViewById(R.id.mAdView);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // A row's id is simply its position, so ids shift when a row is deleted.
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so a recycled holder is only
        // rebound to the position it was made for.
        return position;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so the row gets its layout params.
        View newsItem = inflater.inflate(R.layout.mostliked, parent, false);
        return new MyViewHolder(newsItem);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int adapterPosition) {
        // Final so the click and menu listeners below capture this exact item and position.
        final HashMap<String, String> item = items.get(adapterPosition);

        // Setting title
        Typeface m_typeface = Typeface.createFromAsset(activity.getAssets(),
                "gautami.ttf");

        holder.titleView.setTypeface(m_typeface);
        holder.descriptionView.setTypeface(m_typeface);

        holder.titleView.setText(item.get("title"));
        // A missing description clears the text; otherwise HTML tags in it are rendered as styled
        // text.
        holder.descriptionView.setText(item.get("description") == null ? null : Html.fromHtml(item.get("description")));
        if (item.get("image") != null) {
            holder.imageView.setImageUrl(item.get("image"), imageLoader);

        } else {
            holder.imageView.setImageUrl("", imageLoader);
        }
        // The launcher icon shows while an image loads and when loading fails.
        holder.imageView.setErrorImageResId(R.mipmap.ic_launcher);
        holder.imageView.setDefaultImageResId(R.mipmap.ic_launcher);

        holder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The detail screen gets the tapped link and image, plus the whole list and this
                // position.
                Intent intent = new Intent(activity, NewsCollapingActivity.class);

                intent.putExtra("link", item.get("link"));
                // The whole list goes as a Serializable extra, since both ArrayList and HashMap
                // are Serializable.
                intent.putExtra("content", items);
                intent.putExtra("position", adapterPosition);
                intent.putExtra("image_link", item.get("image"));
                intent.putExtra("title", "ThinkNews");

                if (source.equalsIgnoreCase("savedArticles")) {
                    intent.putExtra("from", "savedArticles");
                } else {
                    intent.putExtra("from", "");
                }

                // Start activity
                activity.startActivity(intent);
                // The custom transition must follow startActivity to apply to the screen just
                // started.
                activity.overridePendingTransition(R.anim.exit, R.anim.enter);
            }
        });

        holder.reportAbuseLayout.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("RestrictedApi")
            @Override
            public void onClick(View v) {
                // Initializing a popup menu
                final MenuBuilder menuBuilder = new MenuBuilder(holder.reportAbuseLayout.getContext());
                MenuInflater inflater = new MenuInflater(holder.reportAbuseLayout.getContext());
                inflater.inflate(R.menu.option_menu_news, menuBuilder);
                // The popup is anchored to the row's report layout, so it opens next to the tapped
                // row.
                MenuPopupHelper optionsMenu = new MenuPopupHelper(holder.reportAbuseLayout.getContext(), menuBuilder, holder.reportAbuseLayout);
                // Forces the menu icons to show, which popup menus hide by default.
                optionsMenu.setForceShowIcon(true);

                // Saved articles can only be deleted and feed articles only saved, so exactly one
                // of the two items is visible.
                if (source.equalsIgnoreCase("savedArticles")) {
                    (menuBuilder.findItem(R.id.save)).setVisible(false);
                    (menuBuilder.findItem(R.id.delete)).setVisible(true);

                } else {
                    (menuBuilder.findItem(R.id.save)).setVisible(true);
                    (menuBuilder.findItem(R.id.delete)).setVisible(false);
                }

                // Set a listener so we are notified if a menu item is clicked
                menuBuilder.setCallback(new MenuBuilder.Callback() {
                    @Override
                    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem menuItem) {

                        switch (menuItem.getItemId()) {
                            case R.id.save:
                                // A row id of -1 gets no toast; any other value is taken as a
                                // successful save.
                                long rowId = dbHelper.saveNews(item.get("title"), item.get("description"), item.get("link"), item.get("image"));

                                if (rowId != -1) {
                                    Toast.makeText(activity, "News article is saved", Toast.LENGTH_SHORT).show();
                                }

                                return true;

                            case R.id.delete:
                                boolean deleted = dbHelper.deleteNewsByTitle(item.get("title"));

                                if (deleted) {
                                    // Removes by the position captured at bind time, then rebinds
                                    // every row. For example, deleting position 1 of 3 leaves a
                                    // list of 2 and reruns onBindViewHolder for both.
                                    items.remove(adapterPosition);
                                    RecyclerAdapterNdtv.this.notifyDataSetChanged();
                                }

                                // Checked even when the delete failed, so a failed delete of the
                                // last row also shows the empty view.
                                if (items.size() <= 0) {
                                    SavedArticals.emptyView.setVisibility(View.VISIBLE);
                                }
                                break;

                            case R.id.open:
                                // Unlike the card tap, this start sets no "from" extra and no
                                // transition.
                                activity.startActivity(new Intent(activity, NewsCollapingActivity.class)
                                        .putExtra("link", item.get("link"))
                                        .putExtra("content", items)
                                        .putExtra("position", adapterPosition)
                                        .putExtra("image_link", item.get("image"))
                                        .putExtra("title", "ThinkNews"));

                                return true;

                            case R.id.share:
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                // The link, promo text and app link are joined with no separator
                                // added here.
                                sendIntent.putExtra(Intent.EXTRA_TEXT, item.get("link") + activity.getResources().getString(R.string.news_share_app_promo) + activity.getResources().getString(R.string.app_link));
                                sendIntent.setType("text/plain");
                                activity.startActivity(Intent.createChooser(sendIntent, "Share These News Link Using"));
                                return true;
                        }
                        // Ids not matched above, and the delete case after its break, return
                        // false.
                        return false;
                    }

                    @Override
                    public void onMenuModeChange(MenuBuilder menu) {

                    }
                });

                optionsMenu.show();
            }
        });

        // Here you apply the animation when the view is bound
        Animation animation = AnimationUtils.loadAnimation(activity,
                (adapterPosition > lastPosition) ? R.anim.up_list_row : R.anim.down_list_row);
        holder.itemView.startAnimation(animation);
        // Recorded after the animation choice, so the next bind compares against this row.
        lastPosition = adapterPosition;
    }
}
