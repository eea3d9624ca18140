package com.dropbox.core.android;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Dropbox sign-in (dropbox-core-sdk's com.dropbox.core.android.Auth, left out of the
 * build by the pom's unpack of that jar). The sign-in screen (AuthActivity) grants at once; the
 * token it hands back is accepted by the loopback cloud server (stubs/test).
 */
public class Auth {
    public static void startOAuth2Authentication(Context context, String appKey) {
        Intent intent = new Intent(context, AuthActivity.class);
        intent.putExtra(AuthActivity.EXTRA_CONSUMER_KEY, appKey);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The token of the last finished sign-in, or null when none finished. */
    public static String getOAuth2Token() {
        Intent data = AuthActivity.result;
        if (data == null) {
            return null;
        }
        return data.getStringExtra(AuthActivity.EXTRA_ACCESS_SECRET);
    }
}
