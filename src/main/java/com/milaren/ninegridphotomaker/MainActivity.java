/*
 * Lets the user pick any image through an ACTION_GET_CONTENT request and forwards the returned
 * content Uri to ShowImage. The request and its result are tied together by the PICK_IMAGE request
 * code.
 */
package com.milaren.ninegridphotomaker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Start screen. Its button opens the system's image picker; the picked photo is handed to
 * ShowImage as the string extra "uri". A cancelled pick starts nothing.
 */
public class MainActivity extends BaseActivity {
    /**
     * Results that carry any other request code are ignored in onActivityResult.
     */
    private static final int PICK_IMAGE = 1;
    Button pickButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pickButton = findViewById(R.id.pick_btn);
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four checks must pass; a cancelled pick arrives as RESULT_CANCELED, usually with
        // null data, and so starts nothing.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent intent = new Intent(MainActivity.this, ShowImage.class);
            // The Uri travels as a string, so the receiving screen has to parse it back.
            intent.putExtra("uri", data.getData().toString());
            startActivity(intent);
        }
    }
}
