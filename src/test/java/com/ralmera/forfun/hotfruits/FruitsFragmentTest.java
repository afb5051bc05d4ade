/*
 * Checks, under Robolectric, what launching with a "fruits" URL extra does. The web view in the
 * fruits layout must have JavaScript, DOM storage and cookies on and load that URL, load followed
 * links in itself, and let the back key go back only while there is history.
 */
package com.ralmera.forfun.hotfruits;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FruitsFragmentTest {

    @Test
    public void loadsTheFruitsPageFollowsItsLinksAndGoesBack() {
        Intent intent = new Intent().putExtra("fruits", "https://example.com/fruits");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Draining the main looper runs the activity's posted swap from the spinner to the fruits
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup layout = activity.findViewById(R.id.fruits_layout);
        WebView webView = (WebView) layout.getChildAt(0);
        ShadowWebView page = shadowOf(webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertTrue(CookieManager.getInstance().acceptCookie());
        assertEquals("https://example.com/fruits", page.getLastLoadedUrl());

        // Returning true means the client took the link, and the last loaded URL shows it loaded
        // in this same view.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/plum"));
        assertEquals("https://example.com/plum", page.getLastLoadedUrl());

        // Robolectric's WebView keeps no history and hands no key to its listener:
        // enter both pages as a real one does, and call the listener as View does
        page.pushEntryToHistory("https://example.com/fruits");
        page.pushEntryToHistory("https://example.com/plum");
        // View keeps its key listener in a private holder with no getter, so it is read by field
        // name.
        View.OnKeyListener keys = ReflectionHelpers.getField(
                ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, page.getGoBackInvocations());
        // The one go-back leaves no earlier entry, so a second back key is left unconsumed.
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_BACK, back));
    }
}
