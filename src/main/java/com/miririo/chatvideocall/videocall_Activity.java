/*
 * Activity that starts a clip bundled as a raw resource in a VideoView as soon as it is created,
 * and closes when the end button is tapped.
 */
package com.miririo.chatvideocall;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Video call screen: plays the caller's clip until the end button closes the screen.
 */
public class videocall_Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videocall);
        VideoView video = findViewById(R.id.video_view);
        // The android.resource scheme with the package name and raw id points the view at the clip
        // inside the app; ChatScreensTest checks this exact string.
        video.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.caller_video));
        video.start();
        findViewById(R.id.btn_end_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
