/*
 * Empty AppCompatActivity subclass that adds no members or behavior of its own.
 */
package com.beldero.beldero1.mvp;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
