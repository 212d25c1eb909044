/*
 * Shows a swipe-to-refresh list of videos with a banner ad above it. onCreateView wires the views
 * and calls loadContent, which fetches when the network is available and otherwise shows the
 * offline panel. The swipe gesture and the retry link lead back into the same choice. Each fetch
 * builds a fresh list and adapter and detaches the previous query's listeners. It then attaches a
 * child listener that appends each child map and a value listener that hides the progress bar and
 * the refresh spinner.
 */
package com.syvarix.universalnewsfeed;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tab that lists videos read from the Firebase Realtime Database at the path given by the "type"
 * string in getArguments(). It shows an offline panel linking to saved articles when there is no network.
 */
public class VediosTabFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private ArrayList<HashMap<String, String>> videoList;
    private VediosRecyclerAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private LinearLayout noInternetLayout;
    private TextView retryText;
    private TextView savedArticlesText;
    private AdView adView;
    private ProgressBar progressBar;
    // The query and listeners of the last fetch, removed before the next fetch and with the view.
    private Query query;
    private ValueEventListener valueListener;
    private ChildEventListener childListener;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Fabric.with(getActivity(), new Crashlytics());
        rootView = inflater.inflate(R.layout.news_layout, container, false);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        progressBar = (ProgressBar) rootView.findViewById(R.id.id_progessbar);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.news_list);
        noInternetLayout = (LinearLayout) rootView.findViewById(R.id.no_internet);
        savedArticlesText = (TextView) rootView.findViewById(R.id.savedArticleTextView);
        retryText = (TextView) rootView.findViewById(R.id.retryTextView);
        setClickListeners();

        loadContent();
        swipeRefresh.setColorSchemeResources(R.color.red, R.color.orange, R.color.Dblack, R.color.green, R.color.blue);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline the spinner is stopped here, because no database listener will be
                // attached to stop it.
                if (Utils.isNetworkAvailable(getActivity())) {
                    fetchVideosFromFirebase();
                } else {
                    swipeRefresh.setRefreshing(false);
                    noInternetLayout.setVisibility(View.VISIBLE);
                    savedArticlesText.setText(Html.fromHtml("Read your<font color=#006775><b> Saved articles </b></font>in offline mode."));
                }
            }
        });
        adView = (AdView) rootView.findViewById(R.id.madView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The null check skips the layout change when getActivity() returns null.
                if (getActivity() != null) {
                    // The top margin is 50 dp on phones or 70 dp on tablets, converted to pixels,
                    // with +0.5 rounding on the int cast. Density 2.0 gives 2.0*50+0.5=100.5, so
                    // 100 px, which moves the list below the banner.
                    int margin = (int) (getActivity().getResources().getDisplayMetrics().density * (Utils.isTablet(getActivity()) ? 70 : 50) + 0.5f);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, margin, 0, 0);
                    swipeRefresh.setLayoutParams(lp);
                    adView.setVisibility(View.VISIBLE);

                }
            }
        });
        return rootView;
    }

    /**
     * Shared by the first load and the retry link: when online it fetches, and when offline it
     * shows the panel with the saved-articles link.
     */
    private void loadContent() {
        if (Utils.isNetworkAvailable(getActivity())) {
            fetchVideosFromFirebase();
        } else {
            swipeRefresh.setRefreshing(false);
            noInternetLayout.setVisibility(View.VISIBLE);
            savedArticlesText.setText(Html.fromHtml("Read your<font color=#006775><b> Saved articles </b></font>in offline mode."));
        }
    }

    private void fetchVideosFromFirebase() {
        // A new list and adapter replace the old ones on each fetch. The child listener is called
        // once for every existing child when it is attached, so the list refills from scratch
        // instead of duplicating the earlier entries.
        videoList = new ArrayList<>();
        adapter = new VediosRecyclerAdapter(getActivity(), videoList);
        recyclerView.setAdapter(adapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        noInternetLayout.setVisibility(View.GONE);
        // The progress bar is shown only when swipeRefresh.isRefreshing() is false.
        if (!swipeRefresh.isRefreshing()) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // This must run before query is reassigned. The listeners read the videoList and adapter
        // fields at call time, so a listener left on the old query would keep adding its children
        // into the new list.
        removeListeners();
        query = FirebaseDatabase.getInstance().getReference(getArguments().getString("type"));
        valueListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
            }
        });
        childListener = query.addChildEventListener(
                new ChildEventListener() {
                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        // Each child node must be an object with string fields, which the adapter
                        // reads as "id" and "title". Maps are appended in the order Firebase
                        // reports the children.
                        HashMap<String, String> video = (HashMap<String, String>) dataSnapshot.getValue();
                        videoList.add(video);
                        // The adapter holds this same list, so a notify call is enough to show the
                        // new row.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                }
        );
    }

    private void removeListeners() {
        // query stays null until the first fetch, for example when the fragment starts offline,
        // and then nothing is detached.
        if (query != null) {
            query.removeEventListener(valueListener);
            query.removeEventListener(childListener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here stops callbacks that would otherwise update the views after they are
        // destroyed.
        removeListeners();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner is paused and resumed along with the fragment; the null check covers the time
        // before onCreateView assigns adView.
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

    private void setClickListeners() {
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadContent shows the panel again if the network is still unavailable.
                noInternetLayout.setVisibility(View.GONE);
                loadContent();

            }
        });
        savedArticlesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), SavedArticals.class));
            }
        });
    }
}
