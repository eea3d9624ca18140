package com.dropbox.core.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for Dropbox's sign-in screen (dropbox-core-sdk's AuthActivity, left out of the build by
 * the pom's unpack of that jar). It grants at once: it leaves a new local token in {@link #result}
 * (read by Auth.getOAuth2Token) and closes.
 */
public class AuthActivity extends Activity {
    public static final String EXTRA_CONSUMER_KEY = "CONSUMER_KEY";
    public static final String EXTRA_ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String EXTRA_ACCESS_SECRET = "ACCESS_SECRET";
    public static final String EXTRA_UID = "UID";

    public static Intent result = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra(EXTRA_ACCESS_TOKEN, "oauth2:");
        data.putExtra(EXTRA_ACCESS_SECRET, "local-" + UUID.randomUUID());
        data.putExtra(EXTRA_UID, "1");
        result = data;
        finish();
    }
}
