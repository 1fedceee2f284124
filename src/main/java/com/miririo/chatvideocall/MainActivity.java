/*
 * Launcher activity that inflates its layout and starts ChattingActivity by explicit intent when
 * the start button is tapped. It does not finish itself, so Back returns here.
 */
package com.miririo.chatvideocall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher screen: one button that opens the chat.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity.this is needed because plain this is the click listener.
                startActivity(new Intent(MainActivity.this, ChattingActivity.class));
            }
        });
    }
}
