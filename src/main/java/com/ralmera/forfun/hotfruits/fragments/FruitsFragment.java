/*
 * Shows a web page inside a WebView built in code and added to the inflated ConstraintLayout so
 * that it fills the layout. The page's address comes from the fragment arguments under "fruits".
 * The WebView has JavaScript, DOM storage, databases and cookies turned on, and every link opens
 * inside it. Load errors are ignored, and a released back key steps back through the WebView's
 * history when it has any.
 */
package com.ralmera.forfun.hotfruits.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.ralmera.forfun.hotfruits.R;

public class FruitsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_fruits, container, false);
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ConstraintLayout fruitsLayout = view.findViewById(R.id.fruits_layout);

        // The arguments must be set and must hold a "fruits" string; if getArguments() returns
        // null, this line throws a NullPointerException.
        String itemsURL = getArguments().getString("fruits");

        WebView webView = new WebView(getContext());

        webView.setLayoutParams(new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT));

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // A floor of 1 lets the page's own smallest font sizes render as written instead of being
        // raised to a larger minimum.
        webView.getSettings().setMinimumFontSize(1);
        webView.getSettings().setMinimumLogicalFontSize(1);
        CookieManager.getInstance().setAcceptCookie(true);
        // The CookieSyncManager must be created before getInstance() is called on it, otherwise
        // getInstance() throws an IllegalStateException.
        CookieSyncManager.createInstance(getContext());
        CookieSyncManager.getInstance().startSync();


        webView.getSettings().setJavaScriptEnabled(true);
        webView.canGoBack();
        webView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Acting only on ACTION_UP means one press goes back one page. Returning false for
                // any other key, or when there is no history, lets the event carry on to the usual
                // back handling.
                if(keyCode == KeyEvent.KEYCODE_BACK &&
                        event.getAction() == KeyEvent.ACTION_UP && webView.canGoBack()){
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });
        webView.setWebViewClient(new WebViewClient() {


            // This method is empty, so every load error is dropped without any feedback, including
            // errors forwarded from the API 23 overload below.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {

            }

            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(WebView webView, WebResourceRequest req, WebResourceError rerr)
            {
                // Converts the API 23 request and error objects into the legacy arguments, so that
                // both kinds of callback end in the same handler.
                onReceivedError(webView, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }

            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Loading the URL in this same view and returning true keeps navigation inside the
                // WebView; the String overload below does the same on older API levels.
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.loadUrl(itemsURL);
        fruitsLayout.addView(webView);
    }
}
