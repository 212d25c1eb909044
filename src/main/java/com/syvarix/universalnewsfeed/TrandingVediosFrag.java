/*
 * Shows a tab of videos. On creation it inflates the feed layout, starts a banner ad and builds
 * request URLs from the API key string resource. It then loads videos if a network is present, and
 * otherwise shows an offline panel that links to saved articles. Loading follows one of two paths,
 * chosen by the fragment arguments: a single chart request parsed into id and title maps, or four
 * channel searches chained through nested callbacks and interleaved into one list. Both paths set
 * a fresh VediosRecyclerAdapter on the RecyclerView and then clear the progress bar and the
 * refresh spinner. Swipe-to-refresh and the retry text both repeat the network check before
 * loading again.
 */
package com.syvarix.universalnewsfeed;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video tab that shows either the regional most-popular chart or a merged list from four channels
 * of one category, chosen by the "multi" and "type" arguments read through getArguments().
 */
public class TrandingVediosFrag extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Chart URL for the single-list path. The chart returns at most 50 videos for region IN.
     */
    private String feedUrl;
    private LinearLayout noInternetLayout;
    private TextView savedArticleTextView;
    private TextView retryTextView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AdView adView;
    /**
     * Each category array holds four search URLs, read by index 0 to 3 in loadChannelFeeds. A
     * shorter array would throw ArrayIndexOutOfBoundsException there.
     */
    private String[] movieChannelUrls;
    private String[] videoSongChannelUrls;
    private String[] shortFilmChannelUrls;
    private String[] funnyChannelUrls;
    private String[] devotionalChannelUrls;
    /**
     * Points at one of the five category arrays. loadFeed sets it just before loadChannelFeeds
     * reads it.
     */
    private String[] selectedChannelUrls;

    /**
     * Round-robin merge of the four channel lists. It is rebuilt on every multi-channel load.
     */
    private ArrayList<HashMap<String, String>> mergedVideos;

    /**
     * Per-channel results, each replaced with a new list in its callback. firstChannelVideos also
     * holds the chart results on the single-list path.
     */
    private ArrayList<HashMap<String, String>> firstChannelVideos;
    private ArrayList<HashMap<String, String>> secondChannelVideos;
    private ArrayList<HashMap<String, String>> thirdChannelVideos;
    private ArrayList<HashMap<String, String>> fourthChannelVideos;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Fabric.with(getActivity(), new Crashlytics());

        // The view is inflated without attaching, because the fragment manager adds the returned
        // view to the container itself.
        rootView = inflater.inflate(R.layout.news_layout, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.id_progessbar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.news_list);
        noInternetLayout = (LinearLayout)rootView.findViewById(R.id.no_internet);
        savedArticleTextView = (TextView)rootView.findViewById(R.id.savedArticleTextView);
        retryTextView = (TextView)rootView.findViewById(R.id.retryTextView);

        // ADMob Ad
        adView = (AdView) rootView.findViewById(R.id.madView);
        AdRequest ad = new AdRequest.Builder().build();
        adView.loadAd(ad);
        // Visibility changes only on a successful load, so a failed ad request leaves the banner
        // as the layout declares it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

        feedUrl = "https://www.googleapis.com/youtube/v3/videos?part=snippet&chart=mostPopular&regionCode=IN&maxResults=50&key=" + getActivity().getResources().getString(R.string.youtubeApiKey);

        // The order within each array decides the position in each round of the merged list: index
        // 0 comes first in every group of four. Each search asks for at most 50 results, so a
        // merged list holds at most 200 entries.
        movieChannelUrls = new String[]{
                "https://www.googleapis.com/youtube/v3/search?key=" + getResources().getString(R.string.youtubeApiKey) + "&channelId=UCX_uPA_dGf7wXjuMEaSKLJA&part=snippet,id&order=date&maxResults=50",
                "https://www.googleapis.com/youtube/v3/search?key=" + getResources().getString(R.string.youtubeApiKey) + "&channelId=UCHI0PxjdAZfVIHr04z-S4nw&part=snippet,id&order=date&maxResults=50",
                "https://www.googleapis.com/youtube/v3/search?key=" + getResources().getString(R.string.youtubeApiKey) + "&channelId=UCpcsv3Ow-8IhoUGDEfPetsQ&part=snippet,id&order=date&maxResults=50",
                "https://www.googleapis.com/youtube/v3/search?key=" + getResources().getString(R.string.youtubeApiKey) + "&channelId=UCvC4D8onUfXzvjTOM-dBfEA&part=snippet,id&order=date&maxResults=50",
        };

        videoSongChannelUrls = new String[]{
                "https://www.googleapis.com/youtube/v3/search?key=" + getResources().getString(R.string.youtubeApiKey) + "&channelId=UCNApqoVYJbYSrni4YsbXzyQ&part=snippet,id&order=date&maxResults=50",
                "https://www.googleapis.com/youtube/v3/search?key=" + getResources().getString(R.string.youtubeApiKey) + "&channelId=UCX_uPA_dGf7wXjuMEaSKLJA&part=snippet,id&order=date&maxResults=50",
                "https://www.googleapis.com/youtube/v3/search?key=" + getResources().getString(R.string.youtubeApiKey) + "&channelId=UCintIUOJEktQBfhEI9XXpuw&part=snippet,id&order=date&maxResults=50",
                "https://www.googleapis.com/youtube/v3/search?key=" + getResources().getString(R.string.youtubeApiKey) + "&channelId=UC3MLnJtqc_phABBriLRhtgQ&part=snippet,id&order=date&maxResults=50",
        };

        shortFilmChannelUrls = new String[]{
                "https://www.googleapis.com/youtube/v3/search?key=" + getResources().getString(R.string.youtubeApiKey) + "&channelId=UCLrkPPpsHpEvHCwfErLU1zA&part=snippet,id&order=date&maxResults=50",
                "https://www.googleapis.com/youtube/v3/search?key=" + getResources().getString(R.string.youtubeApiKey) + "&channelId=UCFnLGH9BGpJLJMMlRMr-f5Q&part=snippet,id&order=date&maxResults=50",
                "https://www.googleapis.com/youtube/v3/search?key=" + getResources().getString(R.string.youtubeApiKey) + "&channelId=UCRMYNSfGhZ0Mz2UgjQ5zgoQ&part=snippet,id&order=date&maxResults=50",
                "https://www.googleapis.com/youtube/v3/search?key=" + getResources().getString(R.string.youtubeApiKey) + "&channelId=UCKlQqqGv0CPdLVsAqSlK6yw&part=snippet,id&order=date&maxResults=50",
        };

        funnyChannelUrls = new String[]{
                "https://www.googleapis.com/youtube/v3/search?key=" + getResources().getString(R.string.youtubeApiKey) + "&channelId=UCi1m4TnmmXGUIY4roVtvjDA&part=snippet,id&order=date&maxResults=50",
                "https://www.googleapis.com/youtube/v3/search?key=" + getResources().getString(R.string.youtubeApiKey) + "&channelId=UCasOSKWb0hUSdKlybiCMgkg&part=snippet,id&order=date&maxResults=50",
                "https://www.googleapis.com/youtube/v3/search?key=" + getResources().getString(R.string.youtubeApiKey) + "&channelId=UCALeHfwxZslowXw-ug7tT7g&part=snippet,id&order=date&maxResults=50",
                "https://www.googleapis.com/youtube/v3/search?key=" + getResources().getString(R.string.youtubeApiKey) + "&channelId=UCzVPlhwpWSrvTuGJ9-BP8vA&part=snippet,id&order=date&maxResults=50",
        };

        devotionalChannelUrls = new String[]{
                "https://www.googleapis.com/youtube/v3/search?key=" + getResources().getString(R.string.youtubeApiKey) + "&channelId=UC5xZ5UGbYUp5q6jwmdXy8Aw&part=snippet,id&order=date&maxResults=50",
                "https://www.googleapis.com/youtube/v3/search?key=" + getResources().getString(R.string.youtubeApiKey) + "&channelId=UCjA7qIB2IetzeolMd_Hwa0w&part=snippet,id&order=date&maxResults=50",
                "https://www.googleapis.com/youtube/v3/search?key=" + getResources().getString(R.string.youtubeApiKey) + "&channelId=UCZQ3VR0OxbRVVy5uzfGomUg&part=snippet,id&order=date&maxResults=50",
                "https://www.googleapis.com/youtube/v3/search?key=" + getResources().getString(R.string.youtubeApiKey) + "&channelId=UCOb2IJpMET6r45eM-vzALiQ&part=snippet,id&order=date&maxResults=50",
        };

        // Listeners are attached before the first load attempt, because that attempt may show the
        // offline panel that contains these views straight away.
        setupClickListeners();
        checkConnectionAndLoad();

        swipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.orange
                , R.color.Dblack, R.color.green, R.color.blue);

        // Refresh repeats the connectivity check. When offline, the spinner is stopped here,
        // because loadFeed, which normally clears it, is not called.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (Utils.isNetworkAvailable(getActivity())) {
                    loadFeed();
                }else {
                    swipeRefreshLayout.setRefreshing(false);
                    noInternetLayout.setVisibility(View.VISIBLE);
                    savedArticleTextView.setText(Html.fromHtml("Read your<font color=#009688><b> Saved articles </b></font>in offline mode."));
                }
            }
        });

        return rootView;
    }

    /**
     * Dispatches on the "multi" argument, so getArguments() must be non-null; "type" is read only
     * when multi is true. The progress bar appears only when no swipe refresh is running, so just
     * one indicator shows, and each response callback hides both.
     */
    private void loadFeed() {
        noInternetLayout.setVisibility(View.GONE);

        if (!swipeRefreshLayout.isRefreshing()) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Example: multi=true with type "Funny" matches "funny" case-insensitively and selects
        // funnyChannelUrls.
        if (getArguments().getBoolean("multi")) {

            if (getArguments().getString("type").equalsIgnoreCase("movies")) {
                selectedChannelUrls = movieChannelUrls;
            } else if (getArguments().getString("type").equalsIgnoreCase("videosongs")) {
                selectedChannelUrls = videoSongChannelUrls;
            } else if (getArguments().getString("type").equalsIgnoreCase("funny")) {
                selectedChannelUrls = funnyChannelUrls;
            } else if (getArguments().getString("type").equalsIgnoreCase("shotfilms")) {
                selectedChannelUrls = shortFilmChannelUrls;
            } else if (getArguments().getString("type").equalsIgnoreCase("Devotional")) {
                selectedChannelUrls = devotionalChannelUrls;
            } else {
                // Any other type returns before a request is sent, so the list keeps whatever it
                // showed before.
                return;
            }

            loadChannelFeeds();
        } else {

            // The chart endpoint returns each id as a plain string, unlike search results, so this
            // parser differs from the channel ones.
            Utils.sendRequest(getActivity(), Request.Method.GET, feedUrl, null, new VolleyCallback() {
                @Override
                public void onSuccess(String result) {
                    // A new list on each response means a refresh replaces the old results rather
                    // than appending to them.
                    firstChannelVideos = new ArrayList<HashMap<String, String>>();
                    // A null result, which means an error other than ServerError, skips parsing
                    // and keeps the previous adapter; the indicators are still cleared below.
                    if (result != null) {
                        try {
                            JSONObject resultObj = new JSONObject(result);
                            JSONArray data = resultObj.getJSONArray("items");
                            for (int i = 0; i < data.length(); i++) {
                                HashMap<String, String> dataMap = new HashMap<String, String>();
                                JSONObject video = data.getJSONObject(i);
                                dataMap.put("id", video.getString("id"));
                                JSONObject snippet = video.getJSONObject("snippet");
                                dataMap.put("title", snippet.getString("title"));
                                firstChannelVideos.add(dataMap);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        VediosRecyclerAdapter recyclerAdapter = new VediosRecyclerAdapter(getActivity(), firstChannelVideos);
                        recyclerView.setAdapter(recyclerAdapter);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                    }

                    progressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Fetches the four selected channels one after another. Each request is sent only from the
     * previous one's callback, so the lists are filled in order 1 to 4 before merging.
     * Utils.sendRequest calls back on every response and error. On a ServerError it passes that
     * error name, which fails JSON parsing, and on any other error null; either way that channel's
     * list stays empty.
     */
    private void loadChannelFeeds() {
        Utils.sendRequest(getActivity(), Request.Method.GET, selectedChannelUrls[0], null, new VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                // Reset on each response, so a refresh never mixes in videos from the previous
                // load.
                firstChannelVideos = new ArrayList<HashMap<String, String>>();
                if (result != null) {
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        JSONArray data = resultObj.getJSONArray("items");
                        for (int i = 0; i < data.length(); i++) {
                            HashMap<String, String> dataMap = new HashMap<String, String>();
                            JSONObject video = data.getJSONObject(i);
                            // Search results carry an id object. Entries without a videoId, such
                            // as channel or playlist hits, are skipped so that every map has an
                            // id.
                            JSONObject id = video.getJSONObject("id");
                            if (id.has("videoId")) {
                                dataMap.put("id", id.getString("videoId"));
                            } else {
                                continue;
                            }
                            JSONObject snippet = video.getJSONObject("snippet");
                            dataMap.put("title", snippet.getString("title"));
                            firstChannelVideos.add(dataMap);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The next channel is requested whether or not this one parsed, so one failing
                // channel does not stop the chain.
                Utils.sendRequest(getActivity(), Request.Method.GET, selectedChannelUrls[1], null, new VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        secondChannelVideos = new ArrayList<HashMap<String, String>>();
                        if (result != null) {
                            try {
                                JSONObject resultObj = new JSONObject(result);
                                JSONArray data = resultObj.getJSONArray("items");
                                for (int i = 0; i < data.length(); i++) {
                                    HashMap<String, String> dataMap = new HashMap<String, String>();
                                    JSONObject video = data.getJSONObject(i);
                                    JSONObject id = video.getJSONObject("id");
                                    if (id.has("videoId")) {
                                        dataMap.put("id", id.getString("videoId"));
                                    } else {
                                        continue;
                                    }
                                    JSONObject snippet = video.getJSONObject("snippet");
                                    dataMap.put("title", snippet.getString("title"));
                                    secondChannelVideos.add(dataMap);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        Utils.sendRequest(getActivity(), Request.Method.GET, selectedChannelUrls[2], null, new VolleyCallback() {
                            @Override
                            public void onSuccess(String result) {
                                thirdChannelVideos = new ArrayList<HashMap<String, String>>();
                                if (result != null) {
                                    try {
                                        JSONObject resultObj = new JSONObject(result);
                                        JSONArray data = resultObj.getJSONArray("items");
                                        for (int i = 0; i < data.length(); i++) {
                                            HashMap<String, String> dataMap = new HashMap<String, String>();
                                            JSONObject video = data.getJSONObject(i);
                                            JSONObject id = video.getJSONObject("id");
                                            if (id.has("videoId")) {
                                                dataMap.put("id", id.getString("videoId"));
                                            } else {
                                                continue;
                                            }
                                            JSONObject snippet = video.getJSONObject("snippet");
                                            dataMap.put("title", snippet.getString("title"));
                                            thirdChannelVideos.add(dataMap);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Last request. Its callback merges and displays the lists, and by
                                // then the earlier callbacks have assigned all four.
                                Utils.sendRequest(getActivity(), Request.Method.GET, selectedChannelUrls[3], null, new VolleyCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        fourthChannelVideos = new ArrayList<HashMap<String, String>>();
                                        if (result != null) {
                                            try {
                                                JSONObject resultObj = new JSONObject(result);
                                                JSONArray data = resultObj.getJSONArray("items");
                                                for (int i = 0; i < data.length(); i++) {
                                                    HashMap<String, String> dataMap = new HashMap<String, String>();
                                                    JSONObject video = data.getJSONObject(i);
                                                    JSONObject id = video.getJSONObject("id");
                                                    if (id.has("videoId")) {
                                                        dataMap.put("id", id.getString("videoId"));
                                                    } else {
                                                        continue;
                                                    }
                                                    JSONObject snippet = video.getJSONObject("snippet");
                                                    dataMap.put("title", snippet.getString("title"));
                                                    fourthChannelVideos.add(dataMap);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // Rebuilt from scratch on each load; the adapter below
                                        // receives this new list.
                                        mergedVideos = new ArrayList<HashMap<String, String>>();

                                        // A channel that answered nothing only leaves its own
                                        // slots empty.
                                        if (firstChannelVideos != null && secondChannelVideos != null) {
                                            // One read index per channel. Each index advances once
                                            // per round even after its list runs out, and the size
                                            // check skips that slot.
                                            int firstIndex = 0;
                                            int secondIndex = 0;
                                            int thirdIndex = 0;
                                            int fourthIndex = 0;

                                            // Four slots per video of the longest channel, for
                                            // example sizes 3, 1, 2, 3 give 12 slots, so every
                                            // video gets one. The output order is A0, B0, C0, D0,
                                            // A1, and so on.
                                            int totalVideosCount = 4 * Math.max(Math.max(firstChannelVideos.size(), secondChannelVideos.size()), Math.max(thirdChannelVideos.size(), fourthChannelVideos.size()));

                                            // Interleave the four channels in round-robin order
                                            for (int i = 0; i < totalVideosCount; i++) {
                                                // i % 4 picks the channel. With sizes 2, 0, 1, 1
                                                // there are 8 slots, and the result is A0, C0, D0,
                                                // A1: four entries.
                                                if (i % 4 == 0) {
                                                    if (firstIndex < firstChannelVideos.size()) {
                                                        mergedVideos.add(firstChannelVideos.get(firstIndex));
                                                    }
                                                    firstIndex++;
                                                } else if (i % 4 == 1) {
                                                    if (secondIndex < secondChannelVideos.size()) {
                                                        mergedVideos.add(secondChannelVideos.get(secondIndex));
                                                    }
                                                    secondIndex++;
                                                } else if (i % 4 == 2) {
                                                    if (thirdIndex < thirdChannelVideos.size()) {
                                                        mergedVideos.add(thirdChannelVideos.get(thirdIndex));
                                                    }
                                                    thirdIndex++;
                                                } else if (i % 4 == 3) {
                                                    if (fourthIndex < fourthChannelVideos.size()) {
                                                        mergedVideos.add(fourthChannelVideos.get(fourthIndex));
                                                    }
                                                    fourthIndex++;
                                                }
                                            }
                                        }

                                        // Set even when the list is empty, which clears any
                                        // earlier list from the screen.
                                        VediosRecyclerAdapter recyclerAdapter = new VediosRecyclerAdapter(getActivity(), mergedVideos);
                                        recyclerView.setAdapter(recyclerAdapter);
                                        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

                                        // Clears both indicators, whichever one loadFeed turned
                                        // on.
                                        progressBar.setVisibility(View.GONE);
                                        swipeRefreshLayout.setRefreshing(false);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Shared by the first load and the retry link; swipe refresh runs its own copy of this check.
     */
    private void checkConnectionAndLoad() {
        if (Utils.isNetworkAvailable(getActivity())) {
            loadFeed();
        } else {
            // Stops the refresh indicator in case it is showing, since no load will clear it.
            swipeRefreshLayout.setRefreshing(false);
            noInternetLayout.setVisibility(View.VISIBLE);
            savedArticleTextView.setText(Html.fromHtml("Read your<font color=#006775><b> Saved articles </b></font>in offline mode."));
        }
    }

    private void setupClickListeners() {
        retryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel is hidden before the check, so it reappears only if the device is
                // still offline.
                noInternetLayout.setVisibility(View.GONE);
                checkConnectionAndLoad();
            }
        });

        savedArticleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SavedArticals from the hosting activity, so it works while the fragment is
                // offline.
                getActivity().startActivity(new Intent(getActivity(), SavedArticals.class));
            }
        });
    }

    /**
     * The banner pauses and resumes with the fragment. The null check covers a lifecycle call made
     * before onCreateView has assigned adView.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        // Call the 'resume' callback on the AdView.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }


}
