package com.velnemex.prosehat.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.velnemex.prosehat.R;
import com.velnemex.prosehat.utilities.API;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Base of the app's screens: Google Analytics events, the keyboard, and the JavaScript bridge of
 * the screens that show a server page (the page defines init, getPostData, onAlertButtonClick,
 * onDataReceived, onResponseError and getAnalyticsData, and asks for dialogs through
 * prosehat://alert links).
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * The application context, for code outside an activity (fragments, SDK loggers).
     */
    public static Context context = ProSehatApp.getAppContext();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the shared context again from a running activity, in case the application context
        // was not yet set when the class was loaded.
        context = getApplicationContext();
    }

    /**
     * Sends a Google Analytics event through the application's tracker.
     */
    public void trackEvent(String category, String action, String label, long value, boolean nonInteraction) {
        // The cast needs the manifest's application class to be AnalyticsApplication; any other
        // Application subclass gives a ClassCastException.
        Tracker tracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .setNonInteraction(nonInteraction)
                .build());
    }

    /**
     * Hides the soft keyboard of the focused view, if any.
     */
    public void dismissKeyboard() {
        // With nothing focused there is no window token to hide the keyboard from, so nothing
        // happens.
        View focused = getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    //********************************************************************************
    //   JavaScript bridge
    //********************************************************************************

    /**
     * Starts the page with the link it was opened for: init(Base64 of {uri, os, versionCode,
     * versionOs, queryString}).
     */
    public void call_init(final WebView wv, final String link) {
        JSONObject jsonObject = new JSONObject();
        // Takes the text after the last "?", e.g. "page?x=1&y=2" gives "x=1&y=2"; a null link or
        // one without "?" gives "".
        String queryString = link != null && link.contains("?") ? link.substring(link.lastIndexOf("?") + 1) : "";
        try {
            jsonObject.put("uri", link);
            jsonObject.put("os", "android");
            jsonObject.put("versionCode", API.getAppBuild());
            jsonObject.put("versionOs", API.getSDKVersion());
            jsonObject.put("queryString", queryString);
        } catch (JSONException e) {
            // If a put fails, the error is only logged and init still runs with the fields already
            // put.
            e.printStackTrace();
        }
        // The JSON is sent as Base64, so its quotes cannot end the single-quoted JavaScript string
        // early.
        callJavaScript(wv, "init", base64(jsonObject.toString()));
    }

    /**
     * Hands the page a link it asked for that no app handles.
     */
    public void call_getPostData(final WebView wv, final String value) {
        // The page gets the value URL-encoded, e.g. a space arrives as "+" and a quote as "%27",
        // and it must decode it itself.
        callJavaScript(wv, "getPostData", urlEncode(value));
    }

    /**
     * Tells the page which dialog button was picked.
     */
    public void call_responseDialog(final WebView wv, final String value) {
        callJavaScript(wv, "onAlertButtonClick", urlEncode(value));
    }

    public void call_onDataReceived(final WebView wv, final String data) {
        callJavaScript(wv, "onDataReceived", base64(data));
    }

    public void call_onResponseError(final WebView wv, final String data) {
        callJavaScript(wv, "onResponseError", base64(data));
    }

    public void call_responseAnalytic(final WebView wv, final String name) {
        callJavaScript(wv, "getAnalyticsData", urlEncode(name));
    }

    /**
     * The call is posted to the WebView's own thread, because WebView methods must run on the UI
     * thread while these calls may come from other threads. Example: function "onDataReceived"
     * with argument "abc" loads "javascript:onDataReceived('abc')".
     */
    private static void callJavaScript(final WebView wv, final String function, final String argument) {
        wv.post(new Runnable() {
            @Override
            public void run() {
                wv.loadUrl("javascript:" + function + "('" + argument + "')");
            }
        });
    }

    private static String base64(String text) {
        // NO_WRAP keeps the Base64 text on one line, so it fits in the one-line JavaScript call.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    private static String urlEncode(String text) {
        try {
            // Every Java platform must support UTF-8, so the fallback below, which returns the
            // text unencoded, is not expected to run.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Dialog asked for by the page; buttons are separated by "|". One or two buttons give a
     * message dialog, three a list. The picked button goes to the callback.
     */
    public void dialog_alert(String title, String message, String buttons, MyCallback callback) {
        // split takes a regular expression, so "|" needs escaping. "OK|Batal" gives two buttons
        // and "A|B|C" gives a list, while four or more parts show no dialog and call no callback.
        // Trailing empty parts are dropped, so "OK|" gives a single "OK" button.
        String[] buttonArray = buttons.split("\\|");
        if (buttonArray.length == 1 || buttonArray.length == 2) {
            dialog_info_confirm(title, message, buttonArray, callback);
        } else if (buttonArray.length == 3) {
            dialog_list(title, message, buttonArray, callback);
        }
    }

    private void dialog_info_confirm(String title, String message, final String[] buttons, final MyCallback callback) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm_info);
        // The dialog cannot be cancelled, so it only closes through a button, and the callback
        // always gets an answer.
        dialog.setCancelable(false);
        setTitleAndMessage(dialog, title, message);

        Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
        bindButton(dialog, btnYes, buttons[0], callback);
        if (buttons.length == 2) {
            bindButton(dialog, btnNo, buttons[1], callback);
        } else {
            // With a single label the second button is hidden, so the dialog shows one button.
            btnNo.setVisibility(View.GONE);
        }
        dialog.show();
    }

    public void dialog_list(String title, String message, final String[] buttons, final MyCallback callback) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_list);
        setTitleAndMessage(dialog, title, message);

        bindButton(dialog, (Button) dialog.findViewById(R.id.btn1), buttons[0], callback);
        bindButton(dialog, (Button) dialog.findViewById(R.id.btn2), buttons[1], callback);
        bindButton(dialog, (Button) dialog.findViewById(R.id.btn3), buttons[2], callback);
        dialog.show();
    }

    private static void setTitleAndMessage(Dialog dialog, String title, String message) {
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        // A null or empty title or message hides its view instead of showing a blank line.
        if (title == null || title.equals("")) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        if (message == null || message.equals("")) {
            tvMessage.setVisibility(View.GONE);
        } else {
            tvMessage.setText(message);
        }
    }

    private static void bindButton(final Dialog dialog, Button button, final String text, final MyCallback callback) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, and then the callback gets the exact label text
                // that was shown on the button.
                dialog.dismiss();
                callback.callbackCall(text);
            }
        });
    }
}
