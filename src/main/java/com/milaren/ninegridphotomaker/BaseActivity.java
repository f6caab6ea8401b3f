package com.milaren.ninegridphotomaker;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's editing screens.
 */
public class BaseActivity extends AppCompatActivity {
}
