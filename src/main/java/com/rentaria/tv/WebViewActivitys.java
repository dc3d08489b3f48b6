package com.rentaria.tv;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the page at the weburl extra, under the title given as titleStr.
 */
public class WebViewActivitys extends AppCompatActivity {

    public TextView titleText;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        titleText = findViewById(R.id.title_txt);
        webView = findViewById(R.id.webView);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            titleText.setText(extras.getString("titleStr"));
            // Links open inside this view rather than in another app.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(extras.getString("weburl"));
        }
    }
}
