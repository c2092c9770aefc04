/*
 * Static helpers for activity screens. They cover view focus and tagging, a connectivity check
 * that reports to a callback, a self-closing alert dialog, a simple mail domain check, device and
 * screen-state queries, and a full-screen detail popup. Several methods cast the Context to
 * Activity, so they need an Activity rather than an application context. checkInternetConnection
 * is the only helper that crosses threads: it looks up a host off the main thread and hands the
 * result back through notifyConnectionResult on the UI thread.
 */
package org.bitbucket.talbebex.talbebex.utils;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.net.InetAddress;
import java.util.List;

import org.bitbucket.talbebex.talbebex.R;
import org.bitbucket.talbebex.talbebex.fragments.RequestStateCallback;

public class Utils {

    private static final String TAG = "tv";

    /**
     * Enabling focusable-in-touch-mode lets requestFocus succeed while the device is in touch
     * mode. Disabling it afterwards keeps later touches from focusing the view, while the focus it
     * just gained stays.
     */
    public static void forceFocus(View view) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setFocusableInTouchMode(false);
    }

    /**
     * Tags each view with its index in the list.
     *
     * @param nestedViews views to tag
     */
    public static void setIndexTags(List<View> nestedViews) {
        for (int i = 0; i < nestedViews.size(); i++) {
            nestedViews.get(i).setTag(i);
        }
    }

    /**
     * Works in two steps: it checks the active network from ConnectivityManager, then does a DNS
     * lookup of the host named by the system property "ktv.connection.host", which has a default.
     * With no connected or connecting network, onFailure(null) runs at once on the calling thread;
     * otherwise the result arrives later on the UI thread, so context must be an Activity.
     */
    public static void checkInternetConnection(final RequestStateCallback callback, final Context context) {
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null
                && activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            // The lookup runs on a new thread because name resolution is network I/O, which
            // Android refuses on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InetAddress address = InetAddress.getByName(System.getProperty("ktv.connection.host", "google.com"));
                        if (!address.equals("")) {
                            notifyConnectionResult(callback, context, true);
                        } else {
                            notifyConnectionResult(callback, context, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, " error " + e.getLocalizedMessage());
                        notifyConnectionResult(callback, context, false);
                    }
                }
            }).start();
        } else {
            callback.onFailure(null);
        }
    }

    /**
     * Posts the outcome to the Activity's UI thread so callbacks can touch views; both branches
     * pass null to the callback.
     */
    private static void notifyConnectionResult(final RequestStateCallback callback, Context context, final boolean isConnected) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isConnected) {
                    callback.onSuccess(null);
                } else {
                    callback.onFailure(null);
                }
            }
        });
    }

    /**
     * Shows an OK dialog that also closes itself after 5000 ms. The Handler binds to the calling
     * thread's Looper, so this must be called from a thread that has one, normally the main
     * thread.
     */
    public static void showTimedAlert(Context context, String title, String message) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(title);
        adb.setMessage(message);
        adb.setIcon(R.mipmap.ic_launcher);
        adb.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog alert = adb.create();
        try {
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (alert.isShowing()) {
                    alert.dismiss();
                }
            }
        };
        // Dismissing by hand cancels the pending runnable, so no timer stays queued after the
        // dialog is gone.
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeCallbacks(runnable);
            }
        });
        handler.postDelayed(runnable, 5000);
    }

    /**
     * Rejects a mail whose last domain part (of a two- or three-part domain) is a single digit
     *
     * @param email email to check
     * @return true if mail is valid, false otherwise
     */
    public static boolean isEmailValid(String email) {
        // Takes the text after the first '@' up to any second one; an address without '@' throws
        // ArrayIndexOutOfBoundsException here.
        String domain = email.split("@")[1];
        String[] split = domain.split("\\.");
        if (split.length == 3) {
            // The pattern "[0-9]" must match the whole part, so only a single digit fails: "b.c.7"
            // gives false, "b.77" gives true. Domains with one part, or with four or more, always
            // pass.
            if (split[2].matches("[0-9]")) {
                return false;
            }
        } else if (split.length == 2) {
            if (split[1].matches("[0-9]")) {
                return false;
            }
        }
        return true;
    }

    public static boolean isTelevision(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true;
        }
        return false;
    }

    /**
     * Case-sensitive substring check on Build.MODEL.
     */
    public static boolean isFireTv() {
        return Build.MODEL.contains("AFT");
    }

    /**
     * Window.setStatusBarColor exists only from API 21, and televisions are skipped; context must
     * be an Activity for the window cast.
     */
    public static void applyStatusBarColor(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isTelevision(context)) {
            Window window = ((Activity) context).getWindow();
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.status_bar_color));
        }
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // isInteractive is available from API 20
            if (powerManager.isInteractive()) {
                return true;
            } else {
                return false;
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            // Below API 20 the older PowerManager.isScreenOn answers the same question.
            if (powerManager.isScreenOn()) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Opens a focusable popup that fills the screen, centred in the window of view, and fills in
     * the title, time and optional description. Close always dismisses it. The OK and remind-me
     * texts also dismiss it when shown. OK is made visible only when isCurrent is true; otherwise
     * it keeps the visibility set in the layout.
     */
    public static void showPopup(View view, String time, String title, String description, boolean showRemindMe, boolean isCurrent) {
        LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_window, null);
        final PopupWindow popupWindow = new PopupWindow(
                popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT, true);

        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        TextView titleView = (TextView) popupView.findViewById(R.id.titleText);
        TextView descriptionView = (TextView) popupView.findViewById(R.id.descriptionText);
        TextView timeView = (TextView) popupView.findViewById(R.id.timeText);
        TextView remindMeView = (TextView) popupView.findViewById(R.id.remindMeText);
        TextView closeView = (TextView) popupView.findViewById(R.id.closeText);
        TextView okView = (TextView) popupView.findViewById(R.id.okText);

        titleView.setText(title);
        timeView.setText(time);
        // An empty or null description leaves the layout's own text in place.
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setText(description);
        }

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // Returning true consumes every touch on the popup root, so touches that miss the buttons
        // are swallowed.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        if (isCurrent) {
            okView.setVisibility(View.VISIBLE);
            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }

        if (showRemindMe) {
            remindMeView.setVisibility(View.VISIBLE);
            remindMeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });
        } else {
            remindMeView.setVisibility(View.GONE);
        }
    }

    /**
     * Always 3; the context argument is not read.
     */
    public static int getSpanCount(Context context) {
        return 3;
    }
}
