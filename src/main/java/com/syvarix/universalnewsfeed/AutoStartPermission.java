/*
 * Screen that guides the user to a device maker's own auto-start settings. Build.BRAND is compared
 * case-insensitively against three brand names, both to pick the label text and to choose an
 * explicit settings component to launch when the card is tapped. However control comes back,
 * onActivityResult shows a confirmation dialog. Yes records the choice in SessionManager and moves
 * on to the main screen, while No sends the user back to the settings screen. On any other brand
 * the layout's own texts stay and tapping the card does nothing.
 */
package com.syvarix.universalnewsfeed;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class AutoStartPermission extends AppCompatActivity {
    TextView specialTextView,actionTextView;
    CardView autoStartCard;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.auto_start_layout);
        initViews();
        setupClickListener();
    }

    /**
     * Fills the two labels for the matched brand. The brand checks here, in openAutoStartSettings
     * and in onActivityResult must name the same brands, or the label, the launched screen and the
     * dialog title will disagree.
     */
    private void initViews() {
        autoStartCard = findViewById(R.id.autostart_card);
        specialTextView = (TextView) findViewById(R.id.special_tv);
        actionTextView = (TextView) findViewById(R.id.action);
        try {
            if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
                specialTextView.setText("Special Settings required for Xiaomi phone");
                actionTextView.setText("Enable AutoStart");
            } else if (Build.BRAND.equalsIgnoreCase("Letv")) {
                specialTextView.setText("Special Settings required for Letv phone");
                actionTextView.setText("Enable Auto bootManage");
            } else if (Build.BRAND.equalsIgnoreCase("Honor")) {
                specialTextView.setText("Special Settings required for Honor phone");
                actionTextView.setText("Enable Auto Protect");
            }
        } catch (Exception e) {
        }
    }

    private void setupClickListener() {
        autoStartCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAutoStartSettings();
            }
        });
    }

    private void openAutoStartSettings() {
        try {
            // Each matched branch names a fixed package and activity class, so nothing is resolved
            // through intent filters; the launch succeeds only if that exact component is
            // installed.
            Intent intent = null;
            if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
                intent = new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if (Build.BRAND.equalsIgnoreCase("Letv")) {
                intent = new Intent();
                intent.setComponent(new ComponentName("com.letv.android.letvsafe",
                        "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if (Build.BRAND.equalsIgnoreCase("Honor")) {
                intent = new Intent();
                intent.setComponent(new ComponentName("com.huawei.systemmanager",
                        "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            } else {
                return;
            }
            // If the target component is absent on the device, the launch throws and the catch
            // asks at once, so Yes still leads on to the main screen.
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            // Request code 0 and RESULT_CANCELED are passed here, but onActivityResult ignores
            // both values, so the dialog looks just as it does after returning from the settings
            // screen.
            onActivityResult(0, RESULT_CANCELED, null);
        }
    }

    /**
     * Runs for every result, whatever the request or result code, and builds a fresh Dialog each
     * time, so no dialog is reused from an earlier round.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.autostart_dialog);
        // Not cancelable, so a back press or a touch outside cannot close it; Yes or No is the
        // only way out.
        dialog.setCancelable(false);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
        TextView tvSelectNo = (TextView) dialog.findViewById(R.id.no);
        TextView tvSelctYes = (TextView) dialog.findViewById(R.id.yes);

        try {
            if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
                tvTitle.setText("Auto Start");
            } else if (Build.BRAND.equalsIgnoreCase("Letv")) {
                tvTitle.setText("Auto bootManage");
            } else if (Build.BRAND.equalsIgnoreCase("Honor")) {
                tvTitle.setText("Auto Protect");
            }

        } catch (Exception e) {
        }

        // "No" closes this dialog and reopens the settings screen; coming back from it runs
        // onActivityResult again and builds a new dialog.
        tvSelectNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openAutoStartSettings();
            }
        });

        tvSelctYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Stores the auto-start flag before leaving. The later finish removes this screen
                // from the back stack, so Back from the main screen does not return here.
                SessionManager sessionManager = new SessionManager(AutoStartPermission.this);
                sessionManager.setAutoEnabled(true);
                startActivity(new Intent(AutoStartPermission.this, MainActivityAdavance.class));
                AutoStartPermission.this.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                AutoStartPermission.this.finish();
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        // Sizes both the width and the height of the dialog window to its content.
        window.setLayout(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setAttributes(wlp);
        dialog.show();
    }
}
