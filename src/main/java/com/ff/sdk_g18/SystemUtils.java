/*
 * Static Android helpers for the SDK code: confirmation and notice dialogs, opening a URL in an
 * outside app, mapping the device locale to a short language code, and joining parameters into a
 * query string. None of them keep any state.
 */
package com.ff.sdk_g18;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;
import java.util.Map;

public class SystemUtils {

    public interface YesNoCallback {
        public void onResult(boolean bConfirmed);
    }

    //OK cancel
    public static void MsgBoxOkCancel(Context parent, String title, String msg, String ok_str, String cancel_str, YesNoCallback _listener) {
        AlertDialog.Builder b = new AlertDialog.Builder(parent);
        b.setTitle(title).setMessage(msg);
        b.setPositiveButton(ok_str, (dialog,which)->{
            if (_listener != null)
                _listener.onResult(true);
        });
        b.setNegativeButton(cancel_str, (dialog,which)->{
            if (_listener != null)
                _listener.onResult(false);
        });
        b.create();
        b.show();
    }

    //Open an external web page
    public static void OpenOutsideWeb(Context parent, String WebUrl) {
        if (WebUrl == null || WebUrl.length() == 0)
            return;
        if (WebUrl.startsWith("http") ==false )
            WebUrl = "http://" + WebUrl;

        Uri uri = Uri.parse(WebUrl);
        Intent intent  = new Intent(Intent.ACTION_VIEW, uri);
        parent.startActivity(intent);
    }


    /**
     * Maps the default locale to a code: Chinese in China gives cn, other Chinese gives zh,
     * Japanese gives jp rather than ja, Korean gives ko, Vietnamese gives vi, and anything else
     * gives en.
     */
    public static String get_lan() {
        Locale locale = Locale.getDefault(); // get default language
        String lang = locale.getLanguage().toLowerCase(); // convert to downcase
        String country = locale.getCountry().toLowerCase();
        switch (lang) {
            case "zh":
                if ("cn".equals(country)) {
                    return "cn";
                }
                return "zh";
            case "ja":
                return "jp";
            case "ko":
                return "ko";
            case "vi":
                return "vi";
            default:
                return "en";
        }
    }

    /**
     * One-button notice; the button only closes the dialog.
     */
    public static void singleDialog(Context parent, String title, String tip, String ok_str){
        AlertDialog.Builder b = new AlertDialog.Builder(parent);
        b.setTitle(title).setMessage(tip);
        b.setPositiveButton(ok_str, (dialog,which)->{

        });
        b.create();
        b.show();
    }

    /**
     * Joins entries as key=value pairs separated by &, in the map's iteration order and without
     * URL encoding; for example {a=1, b=2} gives a=1&b=2, and a null or empty map gives an empty
     * string.
     */
    public static String parseUrlParams(Map<String, String> params ) {
        if( params==null || params.isEmpty() )
            return "";

        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if( builder.length() != 0)
                builder.append('&');
            builder.append( entry.getKey() );
            builder.append( '=' );
            builder.append( entry.getValue() );
        }

        return builder.toString();
    }
}
