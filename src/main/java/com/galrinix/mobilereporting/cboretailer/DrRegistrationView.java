/*
 * Inflates its layout before anything else, because the WebView looked up by id only exists after
 * that. It then takes both the screen title and the page address from the starting intent, so it
 * shows whatever its caller passed and keeps no state of its own.
 */
package com.galrinix.mobilereporting.cboretailer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

/**
 * Report screen opened from Dashboard's side menu: shows the extra "Title" as its title and loads
 * the report page at the extra "A_TP".
 */
public class DrRegistrationView extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dr_registration_view);
        setTitle(getIntent().getStringExtra("Title"));
        WebView webView = findViewById(R.id.webview);
        webView.loadUrl(getIntent().getStringExtra("A_TP"));
    }
}
