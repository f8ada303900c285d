/*
 * Shows a labelled text field prefilled from the caller's "title" and "content" extras. On save it
 * hands the edited text back in a "text" extra with result code 1 and closes; back closes without
 * setting a result.
 */
package com.example.investapp.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.investapp.R;

public class NumberActivity extends InvestAppBaseActivity {

    private EditText text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number);

        text = (EditText) findViewById(R.id.text);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");

        TextView titleview = (TextView) findViewById(R.id.title);
        titleview.setText(title);
        text.setText(content);
    }

    public void save(View view) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("text", text.getText().toString());

        // Result code 1 is the only code ProjectBasicInfoActivity's onActivityResult acts on, so
        // any other value would make the edit be ignored.
        setResult(1, resultIntent);
        finish();
    }

    public void back(View view) {
        finish();
    }

}
