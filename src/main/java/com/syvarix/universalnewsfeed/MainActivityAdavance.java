/*
 * Hosts the app's main screen, where a bottom navigation bar swaps one content fragment between a
 * news mode and a videos mode. The last chosen item id, kept in selectedMenuId, decides which
 * category list the jump dialog offers and which pager it moves. On creation the activity starts
 * crash reporting, builds the views and toolbar, starts a Play in-app update check, shows a rating
 * prompt and listens to a Realtime Database value that can bring up an update dialog. The toolbar
 * menu opens saved articles, the jump dialog, or a popup with share, rate, feedback, info and
 * more-apps actions. onResume reuses the update manager that checkForAppUpdate creates, so
 * onCreate must run that check first.
 */
package com.syvarix.universalnewsfeed;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;
import java.util.logging.Logger;

/**
 * Registered as its own bottom-navigation listener in setupViews, so user taps and the startup
 * default selection both arrive at onNavigationItemSelected.
 */
public class MainActivityAdavance extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    private static final Logger LOGGER = Logger.getLogger(MainActivityAdavance.class.getSimpleName());
    private Toolbar toolbar;
    /**
     * Item id of the last bottom-navigation selection; showJumpDialog treats any value other than
     * the news id as videos mode.
     */
    private int selectedMenuId;
    private FrameLayout contentFrame;
    private BottomNavigationView bottomNavigation;


    /**
     * Wires the bottom bar, applies its tint, and then calls the selection handler for the news
     * item directly, so a fragment is committed into the content frame before the user taps
     * anything.
     */
    private void setupViews() {
        bottomNavigation = findViewById(R.id.nm_bottom);
        bottomNavigation.setOnNavigationItemSelectedListener(this);

        // Same container id that onNavigationItemSelected replaces fragments into.
        contentFrame = (FrameLayout) findViewById(R.id.rv);

        // A ColorStateList matches its state sets in order and uses the first match, so checked
        // items get white and every unchecked item gets the accent color; the same list tints both
        // icons and labels.
        int states[][] = {{android.R.attr.state_checked}, {-android.R.attr.state_checked}};

        int colors[] = {
                ContextCompat.getColor(this, android.R.color.white),
                ContextCompat.getColor(this, R.color.colorAccent),
        };

        ColorStateList navigationViewColorStateList = new ColorStateList(states, colors);
        bottomNavigation.setItemIconTintList(navigationViewColorStateList);
        bottomNavigation.setItemTextColor(navigationViewColorStateList);

        //Show by default
        onNavigationItemSelected(bottomNavigation.getMenu().findItem(R.id.news));
    }

    /**
     * Picks the category list for the current mode and, on a tap, moves the matching static pager
     * in MainNews_Frag to the tapped index, so each list's order must match that pager's page
     * order. Example: in news mode, tapping "World" gives i = 3, and newsPager shows its fourth
     * page.
     */
    private void showJumpDialog() {
        String[] items = null;
        String[] newsitems = {"Headlines", "Entertainment", "India", "World", "Technology", "Science",
                "Health", "Sports", "Live scores", "Business"};

        String[] videoItems = {"Trending videos", "video songs", "Funny videos", "Movies", "Short Films",
                "LIVE TV", "Devotional songs"};

        // Anything other than the news id, including videos, falls to the video list.
        if (selectedMenuId == R.id.news)
            items = newsitems;
        else
            items = videoItems;

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Jump To ...");
        builder.setIcon(R.drawable.ic_jump_color);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The mode is read again at click time, so the pager chosen is the one for
                // selectedMenuId when the item is tapped.
                if (selectedMenuId == R.id.news)
                    MainNews_Frag.newsPager.setCurrentItem(i);
                else
                    MainNews_Frag.videosPager.setCurrentItem(i);
            }
        });
        builder.show();
    }

    /**
     * Stays null until checkForAppUpdate runs; onResume and onActivityResult both dereference it.
     */
    AppUpdateManager appUpdateManager = null;
    /**
     * Tags the update flow started here so onActivityResult can recognise its result.
     */
    private final int updateRequestCode = 333;

    /**
     * Asks Play for update info asynchronously. The full-screen update flow starts only when an
     * update is available and the immediate type is allowed, and its result comes back through
     * onActivityResult with updateRequestCode. A failed task has no listener here, and a failed
     * launch only prints the stack trace.
     */
    private void checkForAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        try {
                            appUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo, AppUpdateType.IMMEDIATE, MainActivityAdavance.this, updateRequestCode);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Latest published version as text, written by the database listener in onCreate and read by
     * showUpdateDialog.
     */
    String latestVersion;

    /**
     * Shows the dialog only when latestVersion is set, not empty and different, ignoring case,
     * from the hard-coded version string. The check is plain equality, not ordering, so any
     * different value triggers it, whether older or newer. Example: a stored 2.5 becomes "2.5" and
     * the dialog shows; a stored 3 becomes "3.0", which also differs.
     */
    final void showUpdateDialog() {

        if (latestVersion != null && !latestVersion.isEmpty() && !latestVersion.equalsIgnoreCase("2.4")) {

            // Built with the AppCompat builder, unlike the framework builder in showJumpDialog.
            final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_launcher);
            builder.setTitle("App Update");
            builder.setMessage("Update the app to latest version " + latestVersion + " from google play store and get new features with good performance");
            // Opens the store link from the app_link string resource with an ACTION_VIEW intent.
            builder.setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app_link))));
                }
            });
            // The negative button and the dismiss listener do nothing beyond the default, which
            // closes the dialog.
            builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });

            androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.show();

            // set text color to button
            Button nbutton = dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE);
            // Buttons can only be looked up after show(), so the colors are set after it, and the
            // null checks cover a dialog lacking that button. Both button constants are inherited
            // from DialogInterface, so the framework one works here too.
            Button pbutton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (nbutton != null)
                nbutton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryLight));
            if (pbutton != null)
                pbutton.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

        }
    }

    /**
     * Records the selection, then for the news or videos item replaces the content of R.id.rv with
     * a new MainNews_Frag whose "from" argument names the mode. Any other id commits no
     * transaction, but it is still recorded and accepted as selected because true is returned.
     * Every call builds a fresh fragment, so reselecting the current tab rebuilds it.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        selectedMenuId = item.getItemId();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment theFragment = new MainNews_Frag();

        Bundle bundle = new Bundle();
        if (item.getItemId() == R.id.news) {
            bundle.putString("from", "news");
            theFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.rv, theFragment);
            fragmentTransaction.commit();
        }

        if (item.getItemId() == R.id.videos) {
            bundle.putString("from", "videos");
            theFragment.setArguments(bundle);
            fragmentTransaction.replace(R.id.rv, theFragment);
            fragmentTransaction.commit();
        }

        return true;
    }

    /**
     * Finishes the update only for a result tagged with updateRequestCode and RESULT_OK; other
     * request codes and results are ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == updateRequestCode) {
            if (resultCode == RESULT_OK) {
                appUpdateManager.completeUpdate();
            }
        }
    }

    /**
     * True during the three-second window after a first back press.
     */
    private boolean backPressedOnce = false;

    /**
     * Leaving takes two back presses within 3000 ms. The first sets the flag, shows a toast and
     * posts a reset; a second press before the reset clears the AppController request cache and
     * then does normal back handling. Example: presses at 0 s and 2 s exit the app, while presses
     * at 0 s and 4 s only show the toast twice.
     */
    @Override
    public void onBackPressed() {

        if (backPressedOnce) {
            AppController.getInstance().getRequestQueue().getCache().clear();
            super.onBackPressed();
            return;
        }
        this.backPressedOnce = true;
        Toast.makeText(this, "Press back again to exit the app", Toast.LENGTH_SHORT).show();

        // The Handler is bound to the calling thread's looper, so the reset runs on the UI thread,
        // the same thread that reads the flag.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 3000);
    }


    /**
     * When Play reports that an update started by the app is still in progress, the immediate flow
     * is launched again with the same request code. This depends on appUpdateManager having been
     * created by checkForAppUpdate in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> {
            if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                try {
                    appUpdateManager.startUpdateFlowForResult(
                            info, AppUpdateType.IMMEDIATE, MainActivityAdavance.this, updateRequestCode
                    );
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Crash reporting is set up before the content view and the rest of the setup, so failures
        // in those steps can be reported.
        Fabric.with(new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .build());
        setContentView(R.layout.activity_main);

        // setupViews commits the first fragment before the toolbar becomes the action bar.
        setupViews();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        checkForAppUpdate();

        // The rating prompt is shown through the framework fragment manager, not the support one
        // used for the content fragment.
        RateItDialogFragment.show(MainActivityAdavance.this, getFragmentManager());

        // Reads the latest published version and shows the update dialog.
        FirebaseDatabase.getInstance().getReference("latestVersion").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // addValueEventListener stays attached, firing once with the current value and
                // again on every later change, so the dialog can come back whenever the stored
                // number changes. The number is read as a Double and turned into text with
                // String.valueOf, for example "2.5".
                double value = dataSnapshot.getValue(Double.class);
                latestVersion = String.valueOf(value);
                showUpdateDialog();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

        // On devices of three specific brands, unless SessionManager reports auto start as
        // enabled, the activity opens AutoStartPermission and finishes; everything above has
        // already run by then.
        if ((Build.BRAND.equalsIgnoreCase("xiaomi") || Build.BRAND.equalsIgnoreCase("Letv") || Build.BRAND.equalsIgnoreCase("Honor"))
                && !new SessionManager(this).isAutoEnabled()) {
            startActivity(new Intent(this, AutoStartPermission.class));
            finish();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items from this menu are handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_mainactivity, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * MenuBuilder and MenuPopupHelper are restricted AppCompat classes, which is why the lint
     * check is suppressed. The more item opens a popup anchored to its toolbar view, save opens
     * SavedArticals with a custom transition, move opens the jump dialog, and every other id goes
     * to the superclass.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.more:
                View menuItemView = findViewById(R.id.more); // SAME ID AS MENU ID
                MenuBuilder menuBuilder = new MenuBuilder(this);
                MenuInflater inflater = new MenuInflater(this);
                inflater.inflate(R.menu.main_option_menu, menuBuilder);
                MenuPopupHelper optionsMenu = new MenuPopupHelper(this, menuBuilder, menuItemView);
                // Makes the popup show the item icons, which a standard popup menu leaves out.
                optionsMenu.setForceShowIcon(true);

                // Set Item Click Listener
                menuBuilder.setCallback(new MenuBuilder.Callback() {
                    @Override
                    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {

                        switch (item.getItemId()) {

                            case R.id.share:
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                // The shared text is app_share followed directly by app_link, with
                                // no separator added between them.
                                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_share) +
                                        getResources().getString(R.string.app_link));
                                shareIntent.setType("text/plain");
                                startActivity(Intent.createChooser(shareIntent, "Share The App Link..."));
                                return true;

                            case R.id.rate:
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app_link))));
                                return true;

                            case R.id.feedback:
                                // A title-less feedback dialog from feedback_layout, with an ad
                                // view that is made visible once its ad loads.
                                final Dialog dialog1 = new Dialog(MainActivityAdavance.this);
                                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog1.setContentView(R.layout.feedback_layout);
                                final EditText feedbackText = (EditText) dialog1.findViewById(R.id.feedback);
                                ImageView cacle = (ImageView) dialog1.findViewById(R.id.cacle);
                                Button send = (Button) dialog1.findViewById(R.id.send);
                                final AdView madview = (AdView) dialog1.findViewById(R.id.madView1);
                                AdRequest adRequest = new AdRequest.Builder().build();


                                madview.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        super.onAdLoaded();
                                        // Visibility changes only on a successful load, so a
                                        // failed load leaves the view as the layout declares it.
                                        madview.setVisibility(View.VISIBLE);
                                    }
                                });
                                madview.loadAd(adRequest);
                                cacle.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog1.dismiss();
                                    }
                                });
                                send.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Sends only when the field is not empty, and whitespace
                                        // alone counts as text. It first closes the dialog, then
                                        // offers an email chooser with a fixed recipient, a
                                        // subject built from the app name and the feedback as
                                        // body. Empty input keeps the dialog open and shows an
                                        // error on the field.
                                        if (!feedbackText.getText().toString().equalsIgnoreCase("")) {
                                            dialog1.dismiss();
                                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                            // The intent does not have a URI, so declare the "plain/text" MIME type
                                            emailIntent.setType("plain/text");
                                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"}); // recipients
                                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " App Feedback");
                                            emailIntent.putExtra(Intent.EXTRA_TEXT, feedbackText.getText().toString());
                                            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                                        } else {
                                            feedbackText.setError("Enter your suggestions and feedback");
                                        }
                                    }
                                });

                                Window window = dialog1.getWindow();
                                WindowManager.LayoutParams params = window.getAttributes();
                                window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
                                // Makes the dialog span the screen width, with its height fitted
                                // to the content.
                                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                window.setAttributes(params);
                                dialog1.show();
                                return true;

                            case R.id.info:
                                // Info dialog from info_layout with rate, store, version and
                                // company lines, plus an ad shown only once it loads.
                                final Dialog dialogi = new Dialog(MainActivityAdavance.this);
                                dialogi.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialogi.setContentView(R.layout.info_layout);

                                TextView rateinfo = (TextView) dialogi.findViewById(R.id.rateinfo);
                                TextView versionText = (TextView) dialogi.findViewById(R.id.info_version);
                                TextView companyText = (TextView) dialogi.findViewById(R.id.company_name);
                                final AdView madview1 = (AdView) dialogi.findViewById(R.id.madView);
                                AdRequest adRequest1 = new AdRequest.Builder().build();
                                madview1.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        super.onAdLoaded();
                                        madview1.setVisibility(View.VISIBLE);
                                    }
                                });
                                madview1.loadAd(adRequest1);

                                TextView appinfo = (TextView) dialogi.findViewById(R.id.appinfo);
                                TextView more1 = (TextView) dialogi.findViewById(R.id.more);

                                appinfo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")));
                                    }
                                });
                                more1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")));
                                    }
                                });

                                // This literal matches the string showUpdateDialog compares
                                // against, so both have to change together.
                                versionText.setText("Version : 2.4");
                                // The company line ends with the current year from the device
                                // calendar.
                                companyText.setText(getResources().getString(R.string.caompany_name) + " " + Calendar.getInstance().get(Calendar.YEAR));

                                Button ok1 = (Button) dialogi.findViewById(R.id.ok);

                                rateinfo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app_link))));
                                    }
                                });

                                // OK only closes the dialog; the rate and store labels each open
                                // an ACTION_VIEW intent.
                                ok1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogi.dismiss();
                                    }
                                });

                                Window window1 = dialogi.getWindow();
                                WindowManager.LayoutParams params1 = window1.getAttributes();
                                // Same window setup as the feedback dialog: full width and height
                                // fitted to the content.
                                window1.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
                                window1.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                window1.setAttributes(params1);
                                dialogi.show();

                                return true;

                            // Opens the developer's store page in whatever app handles the view
                            // intent.
                            case R.id.more_apps:
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper")));
                                return true;

                            default:
                                return false;
                        }
                    }

                    @Override
                    public void onMenuModeChange(MenuBuilder menu) {
                    }
                });
                // Shows the popup; its item clicks go to the callback set above.
                optionsMenu.show();
                return true;

            case R.id.save:
                // Opens the saved-articles screen, and overridePendingTransition right after
                // startActivity replaces the default animation with the app's enter and exit
                // animations.
                Intent in = new Intent(MainActivityAdavance.this, SavedArticals.class);
                startActivity(in);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                return true;

            case R.id.move:
                showJumpDialog();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
