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
    private String sourceUrl, eNewsUrl;
    private SwipeRefreshLayout swipeRefresh;
    private AdView adView;
    private TextView retryText, savedArticleText;

    private void loadNews() {
        if (Utils.isNetworkAvailable(getActivity()))

        {
            new DownLoadXML().execute();
        } else {
            noInternetLayout.setVisibility(View.VISIBLE);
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
        if (!getArguments().isEmpty()) {
            sourceUrl = getArguments().getString("type");
            eNewsUrl = getArguments().getString("etype");
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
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
                    swipeRefresh.setRefreshing(false);
                    noInternetLayout.setVisibility(View.VISIBLE);
                    savedArticleText.setText(Html.fromHtml("Read your<font color=#006775><b> Saved articles </b></font>in offline mode."));
                } else {
                    new DownLoadXML().execute();
                }
            }
        });
        setupClickListeners();
        loadNews();
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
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

    private class DownLoadXML extends AsyncTask<String, String, String> {
        ArrayList<HashMap<String, String>> rssItems = new ArrayList<>();
        ArrayList<HashMap<String, String>> eNewsItems = new ArrayList<>();
        ArrayList<HashMap<String, String>> mixItems = new ArrayList<>();

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A failed download shows the panel with Retry over whatever rows were read.
            if (s != null) {
                noInternetLayout.setVisibility(View.VISIBLE);
                savedArticleText.setText(Html.fromHtml("Read your<font color=#006775><b> Saved articles </b></font>in offline mode."));
            }
            RecyclerAdapterNdtv recyclerAdapter = new RecyclerAdapterNdtv(getActivity(), mixItems, "");
            recyclerView.setAdapter(recyclerAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            swipeRefresh.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!swipeRefresh.isRefreshing()) progressBar.setVisibility(View.VISIBLE);
            noInternetLayout.setVisibility(View.GONE);
        }

        // Returns the src of the first element in the list that has one
        private String findImageSource(Elements ele) {
            for (int i = 0; i < ele.size(); i++) {
                org.jsoup.nodes.Node e = ele.get(i);
                if (e.hasAttr("src"))
                    return e.attr("src");
            }
            return null;
        }

        @Override
        protected String doInBackground(String... Strings) {
            try {

                URL url = new URL(sourceUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                // doc in the document
                Document doc = builder.parse(inputStream);
                inputStream.close();
                connection.disconnect();

                NodeList nodeArrayList = doc.getElementsByTagName("channel").item(0).getChildNodes();

                for (int i = 0; i < nodeArrayList.getLength(); i++) {
                    Node node = nodeArrayList.item(i);

                    if (node.getNodeName().equalsIgnoreCase("item")) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        NodeList nodeArrayList1 = node.getChildNodes();

                        for (int j = 0; j < nodeArrayList1.getLength(); j++) {
                            Node node1 = nodeArrayList1.item(j);
                            if (node1.getNodeName().equalsIgnoreCase("description")) {
                                hashMap.put("description", node1.getTextContent());
                                org.jsoup.nodes.Document doc1 = Jsoup.parse(node1.getTextContent());
                                String src = findImageSource(doc1.select("img"));
                                hashMap.put("image", src);

                            }
                            if (node1.getNodeName().equalsIgnoreCase("media:content")) {
                                hashMap.put("image", node1.getAttributes().getNamedItem("url").getTextContent());


                            }
                            if (node1.getNodeName().equalsIgnoreCase("link")) {
                                hashMap.put("link", node1.getTextContent());
                            }
                            if (node1.getNodeName().equalsIgnoreCase("media:content")) {
                                hashMap.put("image", node1.getAttributes().getNamedItem("url").getTextContent());

                            }
                            if (node1.getNodeName().equalsIgnoreCase("title")) {
                                hashMap.put("title", node1.getTextContent());

                            }

                        }

                        rssItems.add(hashMap);
                    }
                }

                if (eNewsUrl != null && (!eNewsUrl.equalsIgnoreCase("no_Enews"))) {
                    URL url1 = new URL(eNewsUrl);
                    HttpURLConnection connection1 = (HttpURLConnection) url1.openConnection();

                    BufferedInputStream inputStream1 = new BufferedInputStream(connection1.getInputStream());
                    DocumentBuilder builder1 = DocumentBuilderFactory.newInstance().newDocumentBuilder();

                    // doc in the document
                    Document doc1 = builder1.parse(inputStream1);
                    inputStream1.close();
                    connection1.disconnect();

                    Node node1 = doc1.getElementsByTagName("channel").item(0);
                    NodeList nodeArrayList2 = node1.getChildNodes();

                    for (int i2 = 0; i2 < nodeArrayList2.getLength(); i2++) {
                        Node node2 = nodeArrayList2.item(i2);

                        if (node2.getNodeName().equalsIgnoreCase("item")) {
                            HashMap<String, String> hashMap1 = new HashMap<>();
                            NodeList nodeList3 = node2.getChildNodes();

                            for (int j1 = 0; j1 < nodeList3.getLength(); j1++) {
                                Node node3 = nodeList3.item(j1);
                                if (node3.getNodeName().equalsIgnoreCase("link")) {
                                    hashMap1.put("link", node3.getTextContent());
                                }
                                if (node3.getNodeName().equalsIgnoreCase("title")) {
                                    hashMap1.put("title", node3.getTextContent());
                                }
                                if (node3.getNodeName().equalsIgnoreCase("description")) {
                                    hashMap1.put("description", node3.getTextContent() + " ...");
                                }
                                if (node3.getNodeName().equalsIgnoreCase("StoryImage")) {
                                    hashMap1.put("image", node3.getTextContent());
                                }

                            }

                            eNewsItems.add(hashMap1);
                        }
                    }


                }
                if (eNewsItems == null || eNewsItems.isEmpty()) {
                    mixItems = rssItems;
                } else {
                    // every third slot takes an e-news item, the others take feed items
                    int j1 = 0;
                    int k = 0;
                    for (int index = 1; index <= (rssItems.size() + eNewsItems.size() + 30); index++) {

                        if (index != 0 && (index % 3 == 0)) {
                            if (k < eNewsItems.size()) mixItems.add(eNewsItems.get(k));
                            k++;
                        } else {
                            if (j1 < rssItems.size()) mixItems.add(rssItems.get(j1));
                            j1++;
                        }
                    }
                }

            } catch (IOException | SAXException e1) {
                e1.printStackTrace();
                // The feed rows read before an NDTV failure are still shown.
                mixItems = rssItems;
                return e1.toString();
            } catch (ParserConfigurationException e1) {
                e1.printStackTrace();
                return e1.toString();
            }
            return null;
        }
    }
}
