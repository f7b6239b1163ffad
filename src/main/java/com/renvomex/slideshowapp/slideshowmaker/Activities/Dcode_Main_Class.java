/*
 * Shows the main layout and, when the create button is tapped, opens the photo choice with a fade,
 * staying open itself underneath.
 */
package com.renvomex.slideshowapp.slideshowmaker.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.renvomex.slideshowapp.slideshowmaker.R;

/**
 * The launcher: its one control opens the photo choice.
 */
public class Dcode_Main_Class extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnCreate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Dcode_Main_Class.this, Dcode_Image_Selection_Class.class));
                // The fade pair applies to the start just made, so this call must come right after
                // startActivity.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }
}
