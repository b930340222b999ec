/*
 * Loads the address from the launching intent's "url" extra into a WebView beneath a header. The
 * header's more button is disabled and its close button finishes the activity.
 */
package io.github.lanrano.geometry;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import io.github.lanrano.geometry.views.header_view;

/**
 * Shows the page given by the "url" extra. Markdown links and "open" buttons start it.
 */
public class web_activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_layout);
        myUI.set_status_bar(this);

        header_view header = findViewById(R.id.head_layout);
        header.set_more_enabled(false);
        header.setCloseListener((view) -> finish());

        WebView web_view = findViewById(R.id.web_view);
        // Without a client, redirects and followed links would leave for an outside browser.
        web_view.setWebViewClient(new WebViewClient());
        // A missing extra makes getStringExtra return null, and that null is what gets passed to
        // loadUrl.
        web_view.loadUrl(getIntent().getStringExtra("url"));
    }
}
