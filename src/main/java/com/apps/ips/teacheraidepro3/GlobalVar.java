/*
 * Application-wide holder of the subscribed and purchased flags, which ClassNotes reads through
 * getApplicationContext() to decide what to unlock.
 */
package com.apps.ips.teacheraidepro3;

import android.app.Application;

public class GlobalVar extends Application {
    public boolean subscribed;
    public boolean purchased;

    public boolean getSubscribed() {
        return subscribed;
    }

    public boolean getPurchased() {
        return purchased;
    }

    public void setSubscribed(Boolean s) {
        this.subscribed = s;
    }

    public void setPurchased(Boolean p) {
        this.purchased = p;
    }
}
