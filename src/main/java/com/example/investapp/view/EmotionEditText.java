package com.example.investapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text input of the chat and comment bars; the emotion panel (ChatActivity) puts its emotions,
 * which are text, in at the cursor.
 */
public class EmotionEditText extends EditText {

	public EmotionEditText(Context context) {
		super(context);
	}

	public EmotionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmotionEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
