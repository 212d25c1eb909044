/*
 * Shows news items as swipeable full pages, starting at the item the caller picked. Each page is a
 * fragment built from the item's title, description, image and link. The list and start index come
 * from the launching intent, along with an optional "from" marker. That marker is passed to each
 * page and checked on back navigation. A swipe hint dialog appears until a flag in private shared
 * preferences records that it was shown.
 */
package com.syvarix.universalnewsfeed;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsCollapingActivity extends AppCompatActivity {
    /**
     * Supplied through the "content" intent extra; each map is read by the keys title,
     * description, image and link.
     */
    private ArrayList<HashMap<String, String>> contentItems;
    private int startPosition;
    private NewsPagerAdapter newsAdapter;
    private ViewPager viewPager;
    private boolean dialogShown;
    private SharedPreferences prefs;

    /**
     * Shows the hint and stores dialogShown as true right away, so later launches skip it. prefs
     * must already be set, which onCreate does before calling this.
     */
    private void showSwipeHint() {
        final Dialog dialog = new Dialog(NewsCollapingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.swipe_into_layout);

        LinearLayout layout=(LinearLayout)dialog.findViewById(R.id.li);
        // Any touch on the dialog's root layout dismisses it; returning true consumes that touch.
        layout.setOnTouchListener((view, motionEvent) -> {
            dialog.dismiss();
            return true;
        });

        Window window = dialog.getWindow();

        //sets the background of the Dialog transparent or any color we want.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAttributes(params);
        dialog.show();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("dialogShown", true);
        // commit writes synchronously, so the flag is stored before this method returns.
        editor.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When "from" equals notification in any letter case, the main screen is started after the
        // default back handling. The null check guards the optional extra.
        if (getIntent().getStringExtra("from")!=null&&getIntent().getStringExtra("from").equalsIgnoreCase("notification")){
            Intent intent = new Intent(NewsCollapingActivity.this, MainActivityAdavance.class);
            startActivity(intent);
            finish();
        }
        // Applies the slide animations on both paths.
        overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.horizantal_list_layout);

        viewPager = (ViewPager) findViewById(R.id.horizantalViewPager);
        prefs=getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // Read outside the extras check, so the hint can show even when no content was passed.
        dialogShown = prefs.getBoolean("dialogShown", false);
        if (getIntent().getExtras() != null) {
            contentItems = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("content");
            // A missing position gives 0, the first page.
            startPosition = getIntent().getExtras().getInt("position");
            newsAdapter = new NewsPagerAdapter(getSupportFragmentManager());

            viewPager.setAdapter(newsAdapter);
            viewPager.setCurrentItem(startPosition);
            // true asks the pager to draw pages from last to first for this transformer.
            viewPager.setPageTransformer(true, new DepthPageTransformer());

        }
       if (!dialogShown) showSwipeHint();

    }

    /**
     * The state adapter may destroy off-screen fragments and keep only their saved state, so each
     * page takes everything from its arguments.
     */
    private class NewsPagerAdapter extends FragmentStatePagerAdapter {


        public NewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            HarizontalFragment colapsingFragment = new HarizontalFragment();


            Bundle bundle = new Bundle();
            bundle.putString("title", contentItems.get(i).get("title"));
            bundle.putString("description", contentItems.get(i).get("description"));
            bundle.putString("image_link", contentItems.get(i).get("image"));
            bundle.putString("link", contentItems.get(i).get("link"));
            // Reached only when the adapter exists, which onCreate sets up only with extras
            // present. A missing "from" becomes an empty string.
            bundle.putString("from", getIntent().getExtras().getString("from",""));

            colapsingFragment.setArguments(bundle);
            colapsingFragment.setHasOptionsMenu(true);
            return colapsingFragment;
        }


        @Override
        public int getCount() {
            return contentItems.size();
        }

    }

}
