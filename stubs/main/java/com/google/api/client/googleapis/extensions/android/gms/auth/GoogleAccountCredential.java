package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.util.BackOff;

import java.util.Collection;

/**
 * Stand-in for the Google account chooser and token (google-api-client-android's
 * GoogleAccountCredential, left out of the build by the pom's unpack of that jar). The account the
 * user picks is taken as it is (no Play services to ask), and each request carries a bearer token
 * made from the account name, which the loopback cloud server (stubs/test) accepts. Its exceptions
 * (UserRecoverableAuthIOException, GooglePlayServicesAvailabilityIOException) are the library's own.
 */
public class GoogleAccountCredential implements HttpRequestInitializer {
    public static final String ACCOUNT_TYPE = "com.google";

    private String accountName;
    private Account selectedAccount;
    private BackOff backOff;

    /** The scopes are not checked here: the loopback server grants every request. */
    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential();
    }

    public GoogleAccountCredential setBackOff(BackOff backOff) {
        this.backOff = backOff;
        return this;
    }

    public final GoogleAccountCredential setSelectedAccountName(String accountName) {
        this.accountName = accountName;
        selectedAccount = accountName == null ? null : new Account(accountName, ACCOUNT_TYPE);
        return this;
    }

    public final String getSelectedAccountName() {
        return accountName;
    }

    public final Account getSelectedAccount() {
        return selectedAccount;
    }

    /** The system account picker for Google accounts; it answers with AccountManager.KEY_ACCOUNT_NAME. */
    public final Intent newChooseAccountIntent() {
        return AccountManager.newChooseAccountIntent(selectedAccount, null, new String[]{ACCOUNT_TYPE},
                null, null, null, null);
    }

    @Override
    public void initialize(HttpRequest request) {
        request.getHeaders().setAuthorization("Bearer local-" + accountName);
    }
}
