/*
 * Shows one news article whose image URL, title, description, link and source tag come from the
 * fragment's arguments, and offers actions on it. Taps on the read-more and continue labels open
 * the link in a Chrome custom tab. Taps on the image or the floating button open a dialog with the
 * full image, an ad and a download button that writes the image to external storage after a
 * permission check. The options menu saves the article through Dbhelp, shares the link or goes
 * back, and it hides the save item when the source tag is savedArticles. Each handler reads the
 * arguments again when it runs, so they must stay set for the fragment's lifetime.
 */
package com.syvarix.universalnewsfeed;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;

public class HarizontalFragment extends Fragment {
    private View rootView;
    private Dbhelp dbHelper;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.single_news_view, container, false);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        dbHelper = new Dbhelp(getActivity());

        Drawable drawable = ContextCompat.getDrawable(getActivity(),R.drawable.back_arrow);
        // SRC_ATOP keeps the arrow's shape and paints it white for use as the up indicator.
        drawable.setColorFilter(ContextCompat.getColor( getActivity(),R.color.white), PorterDuff.Mode.SRC_ATOP);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(drawable);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);

        NetworkImageView newsImage = (NetworkImageView) rootView.findViewById(R.id.image_id);
        TextView title = (TextView) rootView.findViewById(R.id.titleTv);
        TextView description = (TextView) rootView.findViewById(R.id.desTv);
        TextView rmore = (TextView) rootView.findViewById(R.id.readMore);
        TextView continueN = (TextView) rootView.findViewById(R.id.countinue);
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);

        // The font is loaded from the app's assets each time the view is created and is applied to
        // all four text views.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "gautami.ttf");
        title.setTypeface(font);
        description.setTypeface(font);
        rmore.setTypeface(font);
        continueN.setTypeface(font);

        // When getArguments() returns null, the views stay empty and no click listeners are attached.
        if (getArguments() != null) {

            // NetworkImageView fetches the URL through the app-wide Volley ImageLoader taken from
            // AppController.
            newsImage.setImageUrl(getArguments().getString("image_link"), AppController.getInstance().getImageLoader());
            title.setText(getArguments().getString("title"));
            // The description holds HTML, so it is rendered as styled text instead of showing the
            // raw tags.
            description.setText(Html.fromHtml(getArguments().getString(
                    "description")));
            // The link is read from the arguments again at click time, not captured when the view
            // is built.
            rmore.setOnClickListener(v -> openInCustomTab(getArguments().getString("link")));
            continueN.setOnClickListener(v -> openInCustomTab(getArguments().getString("link")));
            newsImage.setOnClickListener(v -> showImageDialog());
            fab.setOnClickListener(v -> showImageDialog());
        }
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.main, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The arguments must be present with a from key. When that key is savedArticles the save
        // item is hidden, because the article is already stored.
        if(getArguments().getString("from").equalsIgnoreCase("savedArticles")) menu.findItem(R.id.save).setVisible(false);
        else menu.findItem(R.id.save).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.save:
                long isSaved = dbHelper.saveNews(getArguments().getString("title"), getArguments().getString("description"), getArguments().getString("link"), getArguments().getString("image_link"));
                // A failed insert returns -1 and shows no message.
                if(isSaved != -1)Toast.makeText(getActivity(), "News article is saved", Toast.LENGTH_SHORT).show();
                return true;
            case R.id.share:
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // The link, the promo text and the app link are joined with no separator added
                // here, so any spacing has to come from the string resources.
                i.putExtra(Intent.EXTRA_TEXT, getArguments().getString("link") + getActivity().getResources().getString(R.string.news_share_app_promo) + getActivity().getResources().getString(R.string.app_link));
                i.setType("text/plain");
                getActivity().startActivity(Intent.createChooser(i, "Share These News Link Using"));
                return true;
            case android.R.id.home:
                // The up arrow behaves like the back button.
                getActivity().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Full-width dialog with the article image, a download button and an ad. The ad view becomes
     * visible only from the listener's onAdLoaded() callback.
     */
    private void showImageDialog() {

        final Dialog pictureFullShow = new Dialog(getActivity());
        pictureFullShow.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pictureFullShow.setContentView(R.layout.image_dialog);

        final NetworkImageView newsImage = (NetworkImageView) pictureFullShow.findViewById(R.id.image_news);
        final ImageView download = (ImageView) pictureFullShow.findViewById(R.id.imagedownlode);
        Window window = pictureFullShow.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // The dialog loads the same image_link as the article view, through the same loader.
        newsImage.setImageUrl(getArguments().getString("image_link"), AppController.getInstance().getImageLoader());
        final AdView adView = (AdView) pictureFullShow.findViewById(R.id.madView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad view appears only once an ad has actually loaded.
                adView.setVisibility(View.VISIBLE);
            }
        });

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // What gets saved is the bitmap currently shown in the dialog's image view; until
                // the image has loaded there is none, and the tap does nothing.
                if (!(newsImage.getDrawable() instanceof BitmapDrawable)) return;
                BitmapDrawable bitmapDrawable = (BitmapDrawable) newsImage.getDrawable();
                Bitmap bitmap = bitmapDrawable.getBitmap();

                try {
                    // When external storage is not mounted, the tap does nothing.
                    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        int hasWRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        // With the permission granted, the bitmap is written at once; otherwise
                        // permission is requested and this tap saves nothing.
                        if (hasWRITE_EXTERNAL_STORAGE == PackageManager.PERMISSION_GRANTED) {
                            String path = Environment.getExternalStorageDirectory().toString();
                            saveImage(path, bitmap);
                        } else {
                            requestStoragePermission(getActivity());
                        }
                    }
                } catch (Exception e) {
                    // Failures from the storage and permission checks are printed and not shown to
                    // the user.
                    e.printStackTrace();
                }

            }
        });

        // FLAG_WATCH_OUTSIDE_TOUCH lets the window be notified of touches outside it. The layout
        // then spans the full screen width, with its height fitted to the content.
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setAttributes(wlp);
        // A transparent window background leaves only the dialog layout's own content visible.
        pictureFullShow.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));


        pictureFullShow.show();
    }

    /**
     * This request code is passed along with the permission request, so the result callback can
     * tell this request apart.
     */
    private int permissionRequestCode = 1;

    private void requestStoragePermission(final FragmentActivity activity) {
        // This returns true when the user has denied the permission before without asking not to
        // be asked again. In that case an explanation dialog is shown first, and the request is
        // sent only when Ok is pressed.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.

            new AlertDialog.Builder(activity)
                    .setTitle("Request Permission")
                    .setIcon(R.drawable.ic_save)
                    .setMessage("Give permission to store the images in SD card")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        }
                    }).show();

        } else {
            // Storage permission has not been granted yet. Request it directly.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        }
    }

    private void saveImage(String path, Bitmap finalBitmap) {

        try {

            // The file name is fixed and the file sits in the external storage root, so each save
            // replaces the previous image.
            File imageFile = new File(path, "image.png");

            // try-with-resources closes the stream even if compression throws.
            try (FileOutputStream out = new FileOutputStream(imageFile)) {
                // PNG, as the file name says; the quality 90 is ignored for this lossless format.
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
            }
            // Registers the saved file with the media store so that gallery apps list it, using
            // the file name as both its title and its description.
            MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), imageFile.getAbsolutePath(), imageFile.getName(), imageFile.getName());
            Toast.makeText(getActivity(), "File is Saved in  " + imageFile, Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while writing the file or inserting it into the media store ends here,
            // with a message to the user.
            Toast.makeText(getActivity(), "The image could not be saved", Toast.LENGTH_LONG).show();
        }

    }

    private void openInCustomTab(String url) {

        // The custom tab's close button takes a bitmap, so the white back-arrow drawable is passed
        // through Utils.toBitmap first.
        Bitmap b = Utils.toBitmap(getActivity().getResources().getDrawable(R.drawable.ic_arrow_back_white));

        // create an intent builder
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();

        // set custom back button icon
        intentBuilder.setCloseButtonIcon(b);

        // Adds the browser's default share item to the tab's menu.
        intentBuilder.addDefaultShareMenuItem();

        intentBuilder.setShowTitle(true);

        // use the app's primary color
        intentBuilder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));

        // build custom tabs intent
        CustomTabsIntent customTabsIntent = intentBuilder.build();

        // set chrome package
        customTabsIntent.intent.setPackage("com.android.chrome");


        // launch url
        customTabsIntent.launchUrl(getActivity(), Uri.parse(url));
    }

    @Override
    public void onPause() {

        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
