/*
 * Starts MainActivity straight away and then finishes itself, so it leaves no screen of its own
 * behind.
 */
package com.example.beats;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(getApplicationContext(),MainActivity.class));
        finish();
    }
}
