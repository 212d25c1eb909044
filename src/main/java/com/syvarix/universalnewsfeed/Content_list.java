/*
 * Fragment listing sports news sources in a RecyclerView inside a swipe-to-refresh layout. The
 * images, urls and names arrays hold eleven entries each and are handed together to
 * Content_list_Adapter. Pulling to refresh rebuilds the adapter when the network is available;
 * otherwise it stops the spinner and shows a no-internet alert.
 */
package com.syvarix.universalnewsfeed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class Content_list extends Fragment {
    /**
     * Keep this in the same length and order as urls and names, which are passed alongside it to
     * the adapter.
     */
    int[] images = new int[]{R.drawable.cricbuzz,R.drawable.espncricinfo,R.drawable.cricwaves,R.drawable.bbc,R.drawable.cricyard,
            R.drawable.livescore,R.drawable.goal,R.drawable.yahoo,R.drawable.ndtv_sport,R.drawable.spy_sport,R.drawable.msn};

    String[] urls = new String[]{"http://www.cricbuzz.com/", "http://www.espncricinfo.com/", "http://www.cricwaves.com/",
            "http://www.bbc.com/sport", "http://cricyard.com/", "http://www.livescore.cz/", "http://www.goal.com/", "https://cricket.yahoo.com/",
            "https://sports.ndtv.com/", "http://www.sify.com/", "https://www.msn.com/en-in/sports"},

            names = new String[]{"Cricbuzz", "ESPN Cricinfo", "CricWaves", "BBC Sports", "Cricyard", "LiveScore.Cz", "Goal", "Yahoo Cricket",
                    "NDTV Sports", "Sify Sports", "MSN Sports"};

    View rootView;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Fabric.with(getActivity(), new Crashlytics());
        rootView = inflater.inflate(R.layout.news_layout, container, false);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.news_list);

        setupNewsList();

        swipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.orange, R.color.blue, R.color.Dblack);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Utils.isNetworkAvailable(getActivity())) {
                    // Rebuilding creates a new adapter over the same fixed arrays, so a refresh
                    // shows the same rows again.
                    setupNewsList();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    Utils.showAlertDialog(getActivity(), getActivity().getResources().getString(R.string.internet_title),
                            getActivity().getResources().getString(R.string.no_internet_msg), false);
                }
            }
        });

        return rootView;
    }

    private void setupNewsList() {
        // Reads the "type" argument. Only "sports", matched case-insensitively, installs the
        // adapter and a vertical linear layout manager; any other value, or a missing key, leaves
        // the list unchanged.
        if (getArguments().getString("type") != null)
            if (getArguments().getString("type").equalsIgnoreCase("sports")) {
                Content_list_Adapter adapter = new Content_list_Adapter(getActivity(), images, urls, names);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            }
        // Reached on every path, so the refresh indicator stops even when no adapter was set.
        swipeRefreshLayout.setRefreshing(false);
    }

}
