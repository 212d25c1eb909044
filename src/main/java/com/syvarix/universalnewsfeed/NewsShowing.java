/*
 * Shows a news list built from one RSS feed and, when given, a second feed whose items are mixed
 * in, with a banner ad shown once it loads. The fragment arguments "type" and "etype" give the two
 * feed addresses. The first load, Retry and pull-to-refresh each check the network. They then
 * either start a DownLoadXML task or show the offline panel that links to saved articles. The task
 * downloads and parses both feeds off the main thread and merges them into one list of maps. Back
 * on the main thread it installs a new adapter over that list.
 */
package com.syvarix.universalnewsfeed;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class NewsShowing extends Fragment {
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout noInternetLayout;
    private View rootView;
    /**
     * sourceUrl is the main feed. eNewsUrl is the optional second feed, skipped when null or equal
     * to no_Enews in any letter case.
     */
    private String sourceUrl, eNewsUrl;
    private SwipeRefreshLayout swipeRefresh;
    private AdView adView;
    private TextView retryText, savedArticleText;

    /**
     * Used for the first load and for Retry; pull-to-refresh repeats the check with its own
     * handling of the spinner.
     */
    private void loadNews() {
        if (Utils.isNetworkAvailable(getActivity()))

        {
            new DownLoadXML().execute();
        } else {
            noInternetLayout.setVisibility(View.VISIBLE);
            // fromHtml renders the bold coloured phrase; the same text is set on the refresh and
            // download-failure paths.
            savedArticleText.setText(Html.fromHtml("Read your<font color=#006775><b> Saved articles </b></font>in offline mode."));
        }
    }

    private void setupClickListeners() {

        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noInternetLayout.setVisibility(View.GONE);
                loadNews();
            }
        });
        savedArticleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), SavedArticals.class));
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Fabric.with(getActivity(), new Crashlytics());
        rootView = inflater.inflate(R.layout.news_layout, container, false);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.id_progessbar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.news_list);
        noInternetLayout = (LinearLayout) rootView.findViewById(R.id.no_internet);
        savedArticleText = (TextView) rootView.findViewById(R.id.savedArticleTextView);
        retryText = (TextView) rootView.findViewById(R.id.retryTextView);
        adView = (AdView) rootView.findViewById(R.id.madView);
        // When the bundle is empty, both addresses stay null.
        if (!getArguments().isEmpty()) {
            sourceUrl = getArguments().getString("type");
            eNewsUrl = getArguments().getString("etype");
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner is made visible only once an ad has loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        swipeRefresh.setColorSchemeResources(R.color.red, R.color.orange, R.color.Dblack, R.color.green, R.color.blue);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!Utils.isNetworkAvailable(getActivity())) {
                    // Without a network no task runs to stop the spinner, so it is stopped here.
                    swipeRefresh.setRefreshing(false);
                    noInternetLayout.setVisibility(View.VISIBLE);
                    savedArticleText.setText(Html.fromHtml("Read your<font color=#006775><b> Saved articles </b></font>in offline mode."));
                } else {
                    // Each refresh starts a new task, whose onPreExecute skips the centre progress
                    // bar because the swipe spinner is showing.
                    new DownLoadXML().execute();
                }
            }
        });
        // Listeners are set before the first load, so Retry works if that load shows the offline
        // panel.
        setupClickListeners();
        loadNews();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // adView is assigned in onCreateView, so this covers a pause before the view exists.
        if (adView != null) {
            adView.pause();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Each execution owns fresh lists, so rows never carry over between loads. The result is null
     * on success or the error text on failure.
     */
    private class DownLoadXML extends AsyncTask<String, String, String> {
        ArrayList<HashMap<String, String>> rssItems = new ArrayList<>();
        ArrayList<HashMap<String, String>> eNewsItems = new ArrayList<>();
        /**
         * The list handed to the adapter; on a single-feed load it becomes the same object as
         * rssItems.
         */
        ArrayList<HashMap<String, String>> mixItems = new ArrayList<>();

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A failed download shows the panel with Retry over whatever rows were read.
            if (s != null) {
                noInternetLayout.setVisibility(View.VISIBLE);
                savedArticleText.setText(Html.fromHtml("Read your<font color=#006775><b> Saved articles </b></font>in offline mode."));
            }
            // Runs on success and failure alike, so the list always reflects this load, even when
            // empty.
            RecyclerAdapterNdtv recyclerAdapter = new RecyclerAdapterNdtv(getActivity(), mixItems, "");
            recyclerView.setAdapter(recyclerAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            swipeRefresh.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Pull-to-refresh already shows its own spinner, so the centre progress bar appears
            // only for other loads.
            if (!swipeRefresh.isRefreshing()) progressBar.setVisibility(View.VISIBLE);
            noInternetLayout.setVisibility(View.GONE);
        }

        // Returns the src of the first element in the list that has one
        private String findImageSource(Elements elements) {
            // Returns null for an empty list or when no element has src.
            for (int i = 0; i < elements.size(); i++) {
                org.jsoup.nodes.Node element = elements.get(i);
                if (element.hasAttr("src"))
                    return element.attr("src");
            }
            return null;
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                URL url = new URL(sourceUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                // The whole document is parsed before any row is read, so a failure here leaves
                // rssItems empty.
                Document doc = builder.parse(inputStream);
                inputStream.close();
                connection.disconnect();

                // Only the first channel is read; its direct children named item, in any letter
                // case, become rows.
                NodeList channelChildNodes = doc.getElementsByTagName("channel").item(0).getChildNodes();

                for (int i = 0; i < channelChildNodes.getLength(); i++) {
                    Node node = channelChildNodes.item(i);

                    if (node.getNodeName().equalsIgnoreCase("item")) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        NodeList itemChildNodes = node.getChildNodes();

                        for (int j = 0; j < itemChildNodes.getLength(); j++) {
                            Node childNode = itemChildNodes.item(j);
                            // Both description and media:content write the image key, so whichever
                            // comes later in the item wins. A description without an img tag
                            // stores null and can replace an earlier media address.
                            if (childNode.getNodeName().equalsIgnoreCase("description")) {
                                hashMap.put("description", childNode.getTextContent());
                                org.jsoup.nodes.Document descriptionHtml = Jsoup.parse(childNode.getTextContent());
                                String src = findImageSource(descriptionHtml.select("img"));
                                hashMap.put("image", src);

                            }
                            if (childNode.getNodeName().equalsIgnoreCase("media:content")) {
                                hashMap.put("image", childNode.getAttributes().getNamedItem("url").getTextContent());


                            }
                            if (childNode.getNodeName().equalsIgnoreCase("link")) {
                                hashMap.put("link", childNode.getTextContent());
                            }
                            if (childNode.getNodeName().equalsIgnoreCase("title")) {
                                hashMap.put("title", childNode.getTextContent());

                            }

                        }

                        // A tag missing from an item leaves its key absent, so readers of the map
                        // get null for it.
                        rssItems.add(hashMap);
                    }
                }

                // The second feed is fetched only after the first feed has been parsed in full.
                if (eNewsUrl != null && (!eNewsUrl.equalsIgnoreCase("no_Enews"))) {
                    URL eNewsFeedUrl = new URL(eNewsUrl);
                    HttpURLConnection eNewsConnection = (HttpURLConnection) eNewsFeedUrl.openConnection();

                    BufferedInputStream eNewsInputStream = new BufferedInputStream(eNewsConnection.getInputStream());
                    DocumentBuilder eNewsBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

                    Document eNewsDoc = eNewsBuilder.parse(eNewsInputStream);
                    eNewsInputStream.close();
                    eNewsConnection.disconnect();

                    Node eNewsChannel = eNewsDoc.getElementsByTagName("channel").item(0);
                    NodeList eNewsChannelChildNodes = eNewsChannel.getChildNodes();

                    for (int i = 0; i < eNewsChannelChildNodes.getLength(); i++) {
                        Node node = eNewsChannelChildNodes.item(i);

                        if (node.getNodeName().equalsIgnoreCase("item")) {
                            HashMap<String, String> hashMap = new HashMap<>();
                            NodeList itemChildNodes = node.getChildNodes();

                            for (int j = 0; j < itemChildNodes.getLength(); j++) {
                                Node childNode = itemChildNodes.item(j);
                                if (childNode.getNodeName().equalsIgnoreCase("link")) {
                                    hashMap.put("link", childNode.getTextContent());
                                }
                                if (childNode.getNodeName().equalsIgnoreCase("title")) {
                                    hashMap.put("title", childNode.getTextContent());
                                }
                                if (childNode.getNodeName().equalsIgnoreCase("description")) {
                                    // The ellipsis is added to every second-feed description.
                                    hashMap.put("description", childNode.getTextContent() + " ...");
                                }
                                // This feed carries its image as the text of a StoryImage element.
                                if (childNode.getNodeName().equalsIgnoreCase("StoryImage")) {
                                    hashMap.put("image", childNode.getTextContent());
                                }

                            }

                            eNewsItems.add(hashMap);
                        }
                    }


                }
                // With no second-feed items, the main list is used as is.
                if (eNewsItems == null || eNewsItems.isEmpty()) {
                    mixItems = rssItems;
                } else {
                    // every third slot takes an e-news item, the others take feed items
                    int rssIndex = 0;
                    int eNewsIndex = 0;
                    // Once a list runs out, its slots add nothing. With 4 main and 5 second items
                    // the loop runs to 39 and yields r0 r1 e0 r2 r3 e1 e2 e3 e4.
                    for (int index = 1; index <= (rssItems.size() + eNewsItems.size() + 30); index++) {

                        if (index != 0 && (index % 3 == 0)) {
                            if (eNewsIndex < eNewsItems.size()) mixItems.add(eNewsItems.get(eNewsIndex));
                            eNewsIndex++;
                        } else {
                            if (rssIndex < rssItems.size()) mixItems.add(rssItems.get(rssIndex));
                            rssIndex++;
                        }
                    }
                }

            } catch (IOException | SAXException e) {
                e.printStackTrace();
                // The feed rows read before an NDTV failure are still shown.
                mixItems = rssItems;
                // The text only signals failure; onPostExecute checks it for null and does not
                // display it.
                return e.toString();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                // Builders are created before any merging, so mixItems is still empty here and an
                // empty list is shown with the offline panel.
                return e.toString();
            }
            return null;
        }
    }
}
