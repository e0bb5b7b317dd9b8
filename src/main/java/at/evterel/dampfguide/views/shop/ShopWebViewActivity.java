/*
 * Full-screen WebView screen that opens the address passed in the intent.
 */
package at.evterel.dampfguide.views.shop;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import at.evterel.dampfguide.R;

/**
 * Shows a product page (extra "url") in a WebView; links open inside it.
 */
public class ShopWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_webview);

        WebView webView = findViewById(R.id.shop_webview);
        // Without a WebViewClient, link taps would be handed to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        // JavaScript is never enabled here, so it stays at the WebView default of off.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
