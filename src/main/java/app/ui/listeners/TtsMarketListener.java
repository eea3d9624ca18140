package app.ui.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.apps.ips.teacheraidepro3.TeacherAidePro;

public class TtsMarketListener implements DialogInterface.OnClickListener {

    private final TeacherAidePro activity;

    public TtsMarketListener(TeacherAidePro teacherAidePro) {
        activity = teacherAidePro;
    }

    public void onClick(DialogInterface dialog, int id) {
        // The package id com.google.android.tts selects the speech engine's listing.
        Uri uri = Uri.parse("market://details?id=com.google.android.tts");
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
