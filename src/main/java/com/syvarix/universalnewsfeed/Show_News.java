/*
 * Shows one news link from the starting intent's "link" extra in a WebView, with a toolbar menu to
 * share, reload or resize the text. loadPage installs clients that show a progress dialog while a
 * page loads, swap in a local error page on failure and keep followed links in the same view, then
 * loads the URL with JavaScript on. The progress dialog is shared by those callbacks and the
 * lifecycle: onPause dismisses and drops it, and onResume makes a new one. The back key walks the
 * WebView history before finishing, while the toolbar's home item calls onBackPressed, which also
 * requests an interstitial ad.
 */
package com.syvarix.universalnewsfeed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import io.fabric.sdk.android.Fabric;

public class Show_News extends AppCompatActivity {
    private WebView webView;
    private ProgressDialog progressDialog;
    private SeekBar fontSizeBar;
    private TextView titleView;
    private AdView adView;
    Toolbar toolbar;
    InterstitialAd interstitialAd;

    @Override
    public void onBackPressed() {
        // super runs first, so the activity is already finishing when the ad below is requested.
        super.onBackPressed();

        // A new interstitial is made on every call and shown from onAdLoaded once it arrives.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.full_screen));
        AdRequest fullScreenAdReq = new AdRequest.Builder().build();
        interstitialAd.loadAd(fullScreenAdReq);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialAd.show();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.show_layout);

        toolbar=(Toolbar)findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.appbar_title);
        setSupportActionBar(toolbar);

        fontSizeBar = (SeekBar) findViewById(R.id.seek_bar);
        final Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.back_arrow);
        // Tints the back arrow white before it becomes the toolbar's up indicator.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Progress dialog
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(this, R.style.MyMaterialTheme);
        } else {
            progressDialog = new ProgressDialog(this, R.style.MyTheme);
        }

        webView = (WebView) findViewById(R.id.web);
        adView = (AdView) findViewById(R.id.madView);
        webView.getSettings().setBuiltInZoomControls(true);

        // Without extras no page loads and the title text is left as the layout sets it.
        if (getIntent().getExtras() != null) {
            loadPage(getIntent().getExtras().getString("link"));
            titleView.setText(getResources().getString(R.string.app_name));
        }

        // Maps the current zoom to the bar's scale: the default zoom of 100 gives progress 4.
        fontSizeBar.setProgress(webView.getSettings().getTextZoom() / 25);
        fontSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 6 gives 150 percent. Progress 0 stays at 25 percent, as a zoom of 0
                // would hide the text.
                webView.getSettings().setTextZoom(Math.max(progress, 1) * 25);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // The bar hides once the user lifts a finger, until the font item shows it again.
                if (fontSizeBar.getVisibility() == View.VISIBLE) {
                    fontSizeBar.setVisibility(View.GONE);
                }
            }
        });

        // banner

        AdRequest showNewsBannerAdReq = new AdRequest.Builder().build();
        adView.loadAd(showNewsBannerAdReq);
    }

    // Load wepage
    private void loadPage(String url) {

        // loadPage runs on every refresh, so these clients are installed anew each time.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                // onPause sets the dialog to null and onResume makes a new one.
                if (progressDialog != null)

                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                // Shown at each page start, links followed inside the view included; being
                // cancelable lets the user close it early.
                if (progressDialog != null) {
                    progressDialog.setMessage("");
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                }
            }

            // Error handling
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                // A page from the app's assets replaces the failed one, and a toast asks the user
                // to check the connection.
                view.loadUrl("file:///android_asset/h.html");
                Toast.makeText(
                        Show_News.this,
                        "Check your Internet Connection/Click on Refresh",
                        Toast.LENGTH_SHORT).show();
            }

            // Keep navigation inside this WebView
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true after loading the URL here keeps the WebView from handling it
                // too, so links stay inside this view.
                view.loadUrl(url);
                return true;
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }

        });

        // JavaScript is switched on before the load so the first page can run scripts.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.news_menu, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key's down event is taken over; all other keys go to the default handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)) {

            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            // Returning true consumes the key, so this path finishes without the interstitial
            // request in onBackPressed.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            case R.id.share:
                // Sharing needs the starting extras; the link, promo text and app link are joined
                // with no separator added here.
                if (getIntent().getExtras() != null) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getIntent().getExtras()
                            .getString("link")
                            + getResources().getString(
                            R.string.news_share_app_promo)
                            + getResources().getString(R.string.app_link));
                    sendIntent.setType("text/plain");
                    Show_News.this.startActivity(Intent.createChooser(sendIntent,
                            "Share These News Link Using"));
                }
                return true;

            case R.id.refresh:
                if (getIntent().getExtras() != null) {
                    // Refresh reloads the starting link, not whatever page the user has moved to.
                    loadPage(getIntent().getExtras().getString("link"));
                }
                return true;

            case R.id.font_change:
                // onStopTrackingTouch hides the bar again once the user stops dragging it.
                fontSizeBar.setVisibility(View.VISIBLE);
                return true;

            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing before the reference is dropped keeps a showing dialog from outliving the
        // pause.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Dropping the dialog here makes the page callbacks skip it until onResume makes a new
        // one, as the null checks there show.
        progressDialog = null;

        //Banner
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After onCreate the dialog already exists, so a new one is only made after a pause; it
        // always uses the MyMaterialTheme style.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.MyMaterialTheme);
        }

        //Banner
        if (adView != null) {
            // Resumes the banner paused in onPause.
            adView.resume();
        }

    }
}
