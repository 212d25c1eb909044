/*
 * Static helpers shared across the app: drawable-to-bitmap conversion, status bar colouring, a
 * simple alert dialog, network and tablet checks, and a Volley string request wrapper. The wrapper
 * routes both success and error into VolleyCallback.onSuccess. The helpers keep no state of their
 * own; sendRequest depends on the request queue held by AppController.
 */
package com.syvarix.universalnewsfeed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class Utils {

    /**
     * Returns the drawable's own bitmap when it has one. Otherwise it draws the drawable into a
     * new ARGB_8888 bitmap of its intrinsic size, and a drawable with no intrinsic size, such as a
     * plain colour, gets a 1x1 bitmap.
     */
    public static Bitmap toBitmap(Drawable d) {
        if (d instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) d;
            if (bd.getBitmap() != null) {
                return bd.getBitmap();
            }
        }

        Bitmap bitmap;
        if (d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the bounds on this drawable instance, so other users of the same
        // drawable see the new bounds.
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);

        return bitmap;
    }

    /**
     * color is a colour resource id resolved through ContextCompat, not an ARGB value.
     * Window.setStatusBarColor requires API 21 or higher.
     */
    public static void setStatusBarColor(Activity activity, int color){
        Window window = activity.getWindow();

// clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        window.setStatusBarColor(ContextCompat.getColor(activity, color));
    }

    /**
     * Sends a GET or POST through the shared queue in AppController. The callback is invoked with
     * a non-null body, with the literal ServerError text, or with null for any other error.
     */
    public static void sendRequest(final Context context, int method, String url,final Map<String, String> params,
                                   final VolleyCallback callback) {
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null)
                    callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("volley_error", "string" + volleyError.toString());
                volleyError.printStackTrace();
                // Throwable.toString appends the message when there is one, so this matches only a
                // ServerError that carries no message.
                if (volleyError.toString().equalsIgnoreCase("com.android.volley.ServerError")) {
                    callback.onSuccess("com.android.volley.ServerError");
                } else {
                    callback.onSuccess(null);
                }


            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley reads getParams only for POST and PUT bodies, so params have no effect on
                // a GET.
                if (params != null) {
                    return params;
                }
                return super.getParams();
            }
        };
        // Caching is off, so every refresh goes to the network.
        request.setShouldCache(false);
        // One retry with the default backoff multiplier of 1 doubles the timeout to 120 seconds,
        // so a dead connection can take about three minutes to reach the error callback.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(request);
    }

    public static void showAlertDialog(Context context,String title,String message,Boolean isImageDeleted) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // isImageDeleted only chooses the icon, and a null value would throw when unboxed. The OK
        // button just dismisses the dialog.
        if (isImageDeleted)
        alertDialog.setIcon(R.drawable.ic_image);
        else
        alertDialog.setIcon(R.drawable.ic_no_internet);

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        alertDialog.show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True whenever an active network exists, even if that network cannot reach the internet.
        return activeNetworkInfo != null;
    }

    public static boolean isTablet(Context context) {
        // The size bits are compared with >= LARGE, so both large and xlarge screen layouts count
        // as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

}
