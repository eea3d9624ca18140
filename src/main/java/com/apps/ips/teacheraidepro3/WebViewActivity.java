package com.apps.ips.teacheraidepro3;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a fixed two-column HTML table in a WebView filling the screen.
 */
public class WebViewActivity extends AppCompatActivity {

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

// HTML table content
        final String htmlContent = "<TABLE BORDER = \"1\"><TR><TD><B>First</B></TD>" +
                "<TD>Last</TD></TR>" + "<TR><TD>Jane</TD><TD>Sample</TD></TR></TABLE>";

// Initialize the WebView
        webView = new WebView(this);

// Load the HTML content
        webView.loadData(htmlContent, "text/html; charset=utf-8", "utf-8");

// Set the WebView as the content view
        setContentView(webView);
    }
}
