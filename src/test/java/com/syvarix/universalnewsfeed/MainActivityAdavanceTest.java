package com.syvarix.universalnewsfeed;

import static org.junit.Assert.assertEquals;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityAdavanceTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.feeds();
    }

    @Test
    public void startShowsNewsSelectedWithTheTenNewsTabs() {
        MainActivityAdavance activity = TestSupport.launch().get();

        BottomNavigationView bottom = activity.findViewById(R.id.nm_bottom);
        assertEquals(R.id.news, bottom.getSelectedItemId());
        TabLayout tabs = activity.findViewById(R.id.tabs_news);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        assertEquals(Arrays.asList("HeadLines", "Entertainment", "India", "World", "Technology", "Science", "Health",
                "Sports", "Live Scores", "Business"), titles);
    }
}
