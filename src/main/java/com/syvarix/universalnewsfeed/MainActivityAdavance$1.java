package com.syvarix.universalnewsfeed;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

/**
 * Reads the latest published version and shows the update dialog.
 */
class MainActivityAdavance$1 implements ValueEventListener {
    MainActivityAdavance activity;

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        // Stored through String.valueOf, so 2.5 becomes "2.5" and 3 becomes "3.0" before the
        // dialog compares it.
        double value = dataSnapshot.getValue(Double.class);
        activity.latestVersion = String.valueOf(value);
        activity.showUpdateDialog();
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }
}
