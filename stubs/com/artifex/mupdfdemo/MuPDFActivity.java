// Stand-in for the PDF viewer (a renderer, not rebuilt here): shows which document it was given.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MuPDFActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView document = new TextView(this);
        document.setText(String.valueOf(getIntent().getData()));
        setContentView(document);
    }
}
