/*
 * Shows a one-time prompt asking the user to rate the app. The static show method reads a private
 * preferences flag and adds the dialog under the tag "rate_it" only while that flag is unset.
 * Pressing either dialog button stores the flag through remember, so later calls to show do
 * nothing. The Rate button also opens the app_link resource with a view intent.
 */
package com.syvarix.universalnewsfeed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

/**
 * Asks the user to rate the app. Once the user has rated or declined, the answer is remembered and
 * the prompt is not shown again.
 */
public class RateItDialogFragment extends DialogFragment {
    private static final String PREFS_NAME = "RateIt";
    private static final String ANSWERED_KEY = "answered";

    /**
     * Callers can run this on every start. The flag defaults to false, so a fresh install sees the
     * prompt until one of the two buttons is pressed.
     */
    public static void show(Activity activity, FragmentManager fragmentManager) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Closing the dialog without a button, for example with back, leaves the flag unset, so
        // the prompt returns next time.
        if (!prefs.getBoolean(ANSWERED_KEY, false)) {
            new RateItDialogFragment().show(fragmentManager, "rate_it");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_launcher)
                .setTitle("Rate " + getResources().getString(R.string.app_name))
                .setMessage("If you enjoy the app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The flag is stored before the store intent is started, so it stays set
                        // even if starting that activity fails.
                        remember();
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.app_link))));
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        remember();
                    }
                })
                .create();
    }

    private void remember() {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a show call right after this already sees true.
        getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(ANSWERED_KEY, true).apply();
    }
}
