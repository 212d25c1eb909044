/*
 * Builds one of two tabbed screens, chosen by the "from" argument: a ten-page news pager or a
 * seven-page video pager, each linked to a TabLayout whose tab labels come from the adapter's page
 * titles. Each adapter creates its page fragments on demand and gives each one a fresh argument
 * Bundle. For news pages that Bundle carries one URL from googleFeedUrls under "type" and one from
 * ndtvFeedUrls, or the literal "no_Enews", under "etype". The pagers are kept in static fields, so
 * the pager of the most recently created view of each kind can be reached class-wide.
 */
package com.syvarix.universalnewsfeed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.tabs.TabLayout;

import io.fabric.sdk.android.Fabric;

public class MainNews_Frag extends Fragment {

    private View rootView;
    private TabLayout tabLayout;
    /**
     * Static and set each time a news view is created here, so it refers to the pager of the
     * latest such view; videosPager works the same way for video views.
     */
    public static ViewPager newsPager;
    public static ViewPager videosPager;

    /**
     * Entries are picked by index in MyAdapter_News.getItem, not in array order: page 4
     * (Technology) takes index 1 and page 1 (Entertainment) takes index 4, so reordering entries
     * moves feeds between pages. The topic in each chosen URL's path matches the title of the page
     * that uses it.
     */
    private String[] googleFeedUrls = {"https://news.google.com/news/rss/?ned=in&gl=IN&hl=en-IN&output=rss&num=100",
            "https://news.google.com/news/rss/headlines/section/topic/TECHNOLOGY.en_in/Technology?ned=in&hl=en-IN&output=rss&num=100",
            "https://news.google.com/news/rss/headlines/section/topic/NATION.en_in/India?ned=in&hl=en-IN&output=rss&num=100",
            "https://news.google.com/news/rss/headlines/section/topic/WORLD.en_in/World?ned=in&hl=en-IN&output=rss&num=100",
            "https://news.google.com/news/rss/headlines/section/topic/ENTERTAINMENT.en_in/Entertainment?ned=in&hl=en-IN&output=rss&num=100",
            "https://news.google.com/news/rss/headlines/section/topic/SPORTS.en_in/Sport?ned=in&hl=en-IN&output=rss&num=100",
            "https://news.google.com/news/rss/headlines/section/topic/BUSINESS.en_in/Business?ned=in&hl=en-IN&output=rss&num=100",
            "https://news.google.com/news/rss/headlines/section/topic/SCIENCE.en_in/Science?ned=in&hl=en-IN&output=rss&num=100",
            "https://news.google.com/news/rss/headlines/section/topic/HEALTH.en_in/Health?ned=in&hl=en-IN&output=rss&num=100",
            "link"
    };
    /**
     * Also picked by index in getItem; Science (page 5) takes none of these and gets "no_Enews"
     * instead.
     */
    private String[] ndtvFeedUrls = {
            "http://feeds.feedburner.com/ndtvnews-latest",
            "http://feeds.feedburner.com/ndtvnews-india-news",
            "http://feeds.feedburner.com/ndtvnews-world-news",
            "http://feeds.feedburner.com/ndtvmovies-latest",
            "http://feeds.feedburner.com/ndtvsports-cricket",
            "http://feeds.feedburner.com/ndtvprofit-latest",
            "http://feeds.feedburner.com/gadgets360-latest",
            "http://feeds.feedburner.com/ndtvcooks-latest",
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Starts crash reporting with the host activity before any view is built, and does so on
        // every view creation.
        Fabric.with(getActivity(),new Crashlytics());
        // Needs an argument Bundle holding a "from" string, compared without regard to case, so
        // "News" also selects the news layout. A value that matches neither branch inflates
        // nothing and returns rootView unchanged, which is null on a first call.
        if (getArguments().getString("from").equalsIgnoreCase("news")) {

            rootView = inflater.inflate(R.layout.news_tabs_layout, container, false);

            newsPager = (ViewPager) rootView.findViewById(R.id.viewpager_news);
            tabLayout = (TabLayout) rootView.findViewById(R.id.tabs_news);
            tabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));


            // The pages are nested inside this fragment, so the child fragment manager owns them
            // and follows this fragment's lifecycle.
            newsPager.setAdapter(new MyAdapter_News(getChildFragmentManager()));
            // Creates one tab per adapter page, labelled by getPageTitle, and keeps tab selection
            // and pager swipes in step.
            tabLayout.setupWithViewPager(newsPager);
        } else if (getArguments().getString("from").equalsIgnoreCase("videos")) {
            rootView = inflater.inflate(R.layout.videos_tabs_layout, container, false);
            videosPager = (ViewPager) rootView.findViewById(R.id.viewpager_videos);
            tabLayout = (TabLayout) rootView.findViewById(R.id.tabs_videos);
            tabLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

            // Same wiring as the news branch, with the video adapter and its own layout and IDs.
            videosPager.setAdapter(new MyAdapter_Videos(getChildFragmentManager()));
            tabLayout.setupWithViewPager(videosPager);

        }

        return rootView;
    }

    /**
     * A FragmentStatePagerAdapter drops the fragments of pages far from the current one and keeps
     * only their saved state. getItem therefore runs again when such a page comes back, and it
     * builds that page's arguments anew each time.
     */
    private class MyAdapter_News extends FragmentStatePagerAdapter {

        public MyAdapter_News(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must equal the number of positions that getPageTitle and getItem handle (0 to 9);
            // any larger count would make getItem return null for the extra pages.
            return 10;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title order must match the feeds that getItem picks for the same position; for
            // example, position 1 is Entertainment in both places.
            if (position == 0) {
                return "HeadLines";
            } else if (position == 1) {
                return "Entertainment";
            } else if (position == 2) {
                return "India";
            } else if (position == 3) {
                return "World";
            } else if (position == 4) {
                return "Technology";
            } else if (position == 5) {
                return "Science";
            } else if (position == 6) {
                return "Health";
            } else if (position == 7) {
                return "Sports";
            } else if (position == 8) {
                return "Live Scores";
            } else if (position == 9) {
                return "Business";
            } else {
                // Not reached while getCount is 10; the base PagerAdapter returns null here.
                return super.getPageTitle(position);
            }

        }

        @Override
        public Fragment getItem(int position) {

            // Stays null for any position outside 0 to 9.
            Fragment fragment = null;
            Bundle bundle = new Bundle();
            if (position == 0) {
                fragment = new NewsShowing();
                // The page receives its main feed URL under "type" and the second feed under
                // "etype"; each branch fills the same two keys.
                bundle.putString("type", googleFeedUrls[0]);
                bundle.putString("etype", ndtvFeedUrls[0]);
                fragment.setArguments(bundle);
            }
            if (position == 1) {
                fragment = new NewsShowing();
                bundle.putString("type", googleFeedUrls[4]);
                bundle.putString("etype", ndtvFeedUrls[3]);
                fragment.setArguments(bundle);
            }
            if (position == 2) {
                fragment = new NewsShowing();
                bundle.putString("type", googleFeedUrls[2]);
                bundle.putString("etype", ndtvFeedUrls[1]);
                fragment.setArguments(bundle);
            }
            if (position == 3) {
                fragment = new NewsShowing();
                bundle.putString("type", googleFeedUrls[3]);
                bundle.putString("etype", ndtvFeedUrls[2]);
                fragment.setArguments(bundle);
            }
            if (position == 4) {
                fragment = new NewsShowing();
                bundle.putString("type", googleFeedUrls[1]);
                bundle.putString("etype", ndtvFeedUrls[6]);
                fragment.setArguments(bundle);
            }
            if (position == 5) {
                fragment = new NewsShowing();
                bundle.putString("type", googleFeedUrls[7]);
                // This page gets the literal "no_Enews" in etype rather than a feed URL.
                bundle.putString("etype", "no_Enews");
                fragment.setArguments(bundle);
            }
            if (position == 6) {
                fragment = new NewsShowing();
                bundle.putString("type", googleFeedUrls[8]);
                bundle.putString("etype", ndtvFeedUrls[7]);
                fragment.setArguments(bundle);
            }
            if (position == 7) {
                fragment = new NewsShowing();
                bundle.putString("type", googleFeedUrls[5]);
                bundle.putString("etype", ndtvFeedUrls[4]);

                fragment.setArguments(bundle);
            }
            if (position == 8) {
                // The Live Scores page uses a different fragment class and gets only "type", with
                // no etype.
                fragment = new Content_list();
                bundle.putString("type", "sports");
                fragment.setArguments(bundle);

            }
            if (position == 9) {
                fragment = new NewsShowing();
                bundle.putString("type", googleFeedUrls[6]);
                bundle.putString("etype", ndtvFeedUrls[5]);
                fragment.setArguments(bundle);

            }

            return fragment;
        }
    }

    /**
     * Same paging scheme as MyAdapter_News, with seven pages; the titles and the getItem branches
     * share positions 0 to 6.
     */
    private class MyAdapter_Videos extends FragmentStatePagerAdapter {

        public MyAdapter_Videos(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the positions that getPageTitle and getItem handle; positions past 6
            // would get a null fragment.
            return 7;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "Trending Videos";
            } else if (position == 1) {
                return "video songs";
            } else if (position == 2) {
                return "funny videos";
            } else if (position == 3) {
                return "movies";
            } else if (position == 4) {
                return "Short Films";
            } else if (position == 5) {
                return "Live Tv";
            } else if (position == 6) {
                return "Devotional videos";
            } else {
                return super.getPageTitle(position);
            }

        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;
            Bundle bundle = new Bundle();
            if (position == 0) {
                fragment = new TrandingVediosFrag();
                bundle.putString("type", "tranding");
                // "multi" is false only for this first page; every other TrandingVediosFrag page
                // gets true.
                bundle.putBoolean("multi", false);
                fragment.setArguments(bundle);
            }
            if (position == 1) {
                fragment = new TrandingVediosFrag();
                bundle.putString("type", "videosongs");
                bundle.putBoolean("multi", true);
                fragment.setArguments(bundle);
            }
            if (position == 2) {
                fragment = new TrandingVediosFrag();
                bundle.putString("type", "funny");
                bundle.putBoolean("multi", true);
                fragment.setArguments(bundle);
            }
            if (position == 3) {
                fragment = new TrandingVediosFrag();
                bundle.putString("type", "movies");
                bundle.putBoolean("multi", true);
                fragment.setArguments(bundle);
            }

            if (position == 4) {
                fragment = new TrandingVediosFrag();
                bundle.putString("type", "shotfilms");
                bundle.putBoolean("multi", true);
                fragment.setArguments(bundle);
            }
            if (position == 5) {
                // Live Tv uses a different fragment class and receives no "multi" flag.
                fragment = new VediosTabFragment();
                bundle.putString("type", "liveTv");
                fragment.setArguments(bundle);
            }
            if (position == 6) {
                fragment = new TrandingVediosFrag();
                bundle.putString("type", "Devotional");
                bundle.putBoolean("multi", true);
                fragment.setArguments(bundle);
            }

            return fragment;
        }
    }
}
