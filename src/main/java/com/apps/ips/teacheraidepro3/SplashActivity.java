/*
 * Opens the TeacherAidePro activity as soon as it is created, then finishes itself so that back
 * does not return here.
 */
package com.apps.ips.teacheraidepro3;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        startActivity(new Intent(SplashActivity.this, TeacherAidePro.class));

        finish();

    }
}
