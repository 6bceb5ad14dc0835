/*
 * Builds the notice screen in code, with no layout file: a vertical LinearLayout holding the
 * notice text and then an OK button, so the text is child 0 and the button is child 1.
 */
package com.aldavel.onplay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog-styled screen that shows the notice and a button that closes it.
 */
public class NoticeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView notice = new TextView(this);
        notice.setText(R.string.notice);

        Button close = new Button(this);
        close.setText(android.R.string.ok);
        // The button only finishes this activity, which returns to whichever screen started it.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(notice);
        layout.addView(close);
        setContentView(layout);
    }
}
