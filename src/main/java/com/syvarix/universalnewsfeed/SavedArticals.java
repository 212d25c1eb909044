/*
 * Shows the news articles stored by Dbhelp in a list, reusing the news adapter in "savedArticles"
 * mode so its menu offers delete instead of save. onCreate reads all saved rows once. With at
 * least one row it shows the list and requests an interstitial ad that appears as soon as it
 * loads; otherwise it shows the empty view. The static emptyView is shared with the adapter, which
 * shows it after deleting the last row. The toolbar's clear-all item asks for confirmation before
 * deleting every saved row.
 */
package com.syvarix.universalnewsfeed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;

public class SavedArticals extends AppCompatActivity {
    private RecyclerView recyclerView;
    /**
     * The field is static so the adapter's delete can show it once the last row is gone. It holds
     * the view of the most recently created instance, until that instance is destroyed.
     */
    public static LinearLayout emptyView;
    Dbhelp dbHelper;
    /**
     * Passed straight to the adapter, so the adapter's deletes shrink this same list.
     */
    ArrayList<HashMap<String, String>> savedArticles;
    private Toolbar toolbar;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private Handler handler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.saved_artical_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // getSupportActionBar below returns the toolbar-backed bar only after this call.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Saved News Articles");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        dbHelper = new Dbhelp(getApplicationContext());

        savedArticles = dbHelper.getAllNews();

        // getting references
        recyclerView = (RecyclerView) findViewById(R.id.news_list);
        // Assigning the static field here replaces any view an earlier instance left in it.
        emptyView = (LinearLayout) findViewById(R.id.nohistory);
        adView = (AdView) findViewById(R.id.madView);
        handler = new Handler();

        AdRequest savedArticlesBannerAdRequest = new AdRequest.Builder().build();
        adView.loadAd(savedArticlesBannerAdRequest);
        // The banner's visibility changes only once an ad has loaded; until then it keeps the
        // layout's setting.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

        // A null result and an empty list both fall to the empty view.
        if(savedArticles != null && savedArticles.size()>0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);

            Log.v("First", ""+savedArticles);
            // The "savedArticles" tag makes the adapter show delete instead of save and mark
            // opened articles as saved ones.
            RecyclerAdapterNdtv ndtvAdapter = new RecyclerAdapterNdtv(SavedArticals.this, savedArticles, "savedArticles");

            recyclerView.setAdapter(ndtvAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(SavedArticals.this));

            // The interstitial is requested only when there are saved rows to show.
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.full_screen));
            AdRequest savedArticlesFullScreenAdRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(savedArticlesFullScreenAdRequest);

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Shown the moment it loads, with no check of what the screen is doing then.
                    interstitialAd.show();
                }
            });
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.savedarticles, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.clear_all:
                // Nothing is deleted until the user picks Yes.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SavedArticals.this);
                alertDialog.setIcon(R.drawable.ic_clear_all_color);
                alertDialog.setTitle("Clear Saved Articles");
                alertDialog.setMessage("Are you sure you want to clear all Saved Articles?");
                alertDialog.setPositiveButton("Yes",

                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                boolean deleted = dbHelper.deleteAllNews();

                                // Only a successful delete hides the list and shows the empty
                                // view; a failed one changes nothing on screen.
                                if (deleted) {
                                    recyclerView.setVisibility(View.INVISIBLE);
                                    emptyView.setVisibility(View.VISIBLE);
                                    Toast.makeText(SavedArticals.this, "Saved News Articles cleared", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                alertDialog.setNegativeButton("No",

                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                alertDialog.show();

                return true;
            case android.R.id.home:
                // The home arrow goes back the same way as the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        //Banner
        if (adView != null) {
            // The banner is paused and resumed with the activity so it stops its work while
            // hidden.
            adView.pause();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The identity check keeps a newer instance's view, which would already have replaced this
        // one in the field.
        if (emptyView == findViewById(R.id.nohistory)) emptyView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
