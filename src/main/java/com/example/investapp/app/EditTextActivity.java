/*
 * A single-field editor that shows the given title and prefilled text. Save returns the edited
 * text under "text" with result code 1. Both save and back hide the soft keyboard before
 * finishing.
 */
package com.example.investapp.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.investapp.R;

public class EditTextActivity extends InvestAppBaseActivity {

    private TextView title;
    private EditText text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_text);
        title = (TextView) findViewById(R.id.title);
        Intent intent = getIntent();
        String titleString = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        title.setText(titleString);
        text = (EditText) findViewById(R.id.text);
        text.setText(content);
    }

    public void save(View view) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("text", text.getText().toString());
        setResult(1, resultIntent);
        // Hides the keyboard using the focused view's window token so it does not stay on screen
        // after this activity closes.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        finish();
    }

    /**
     * Unlike save, this sets no result, so the caller gets the cancelled code and keeps its old
     * value.
     */
    public void back(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        finish();
    }
}
