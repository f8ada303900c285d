/*
 * Titles, the cancel title and the listener are set first; showMenu then builds the whole view
 * fresh and shows it, so items added later appear only on the next showMenu. The layout is a
 * padded column: a white rounded group of item buttons with 1-pixel lines between them, then a
 * separate rounded cancel button. Sizes are given in dp and converted with the screen density read
 * in the constructor.
 */
package com.example.investapp.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.investapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu that slides up from the bottom: the items, then a cancel button. A tap on an item closes
 * the menu and hands its index (from 0) to the MenuItemClickListener. Built in code; the dialog
 * takes R.style.ActionSheetStyleIOS7 as its theme and sets its own window (bottom, full width,
 * transparent, dimmed behind), so it does not depend on that style being a dialog theme.
 */
public class ActionSheet extends Dialog {

	public interface MenuItemClickListener {
		void onItemClick(int itemPosition);
	}

	private Context context;
	private List<String> items = new ArrayList<String>();
	/**
	 * Shown unless setCancelButtonTitle replaces it before showMenu.
	 */
	private String cancelTitle = "取消";
	private MenuItemClickListener itemClickListener;
	private float density;

	public ActionSheet(Context context) {
		super(context, R.style.ActionSheetStyleIOS7);
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
		// Must come before any content is set, which showMenu does later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void setCancelButtonTitle(String title) {
		cancelTitle = title;
	}

	public void addItems(String... titles) {
		for (String title : titles) {
			items.add(title);
		}
	}

	public void setItemClickListener(MenuItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setCancelableOnTouchMenuOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
	}

	public void showMenu() {
		// Replaces any earlier content, so showing twice never doubles the items.
		setContentView(createView());
		Window window = getWindow();
		// The transparent window background lets the rounded corners show.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.dimAmount = 0.5f;
		window.setAttributes(lp);
		// dimAmount 0.5 takes effect only with this flag set.
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		show();
	}

	private View createView() {
		int pad = dp(10);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		LinearLayout itemGroup = new LinearLayout(context);
		itemGroup.setOrientation(LinearLayout.VERTICAL);
		itemGroup.setBackgroundDrawable(roundRect(Color.WHITE));
		for (int i = 0; i < items.size(); i++) {
			// Lines go only between items, so n items get n-1 lines.
			if (i > 0) {
				View divider = new View(context);
				divider.setBackgroundColor(0xFFDDDDDD);
				itemGroup.addView(divider, new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 1));
			}
			// A copy of i per item, so each listener reports its own index.
			final int position = i;
			Button item = createButton(items.get(i), 0xFFFF3B30);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissed before the listener runs, so the listener may open another dialog.
					dismiss();
					if (itemClickListener != null) {
						itemClickListener.onItemClick(position);
					}
				}
			});
			itemGroup.addView(item);
		}
		root.addView(itemGroup);

		Button cancel = createButton(cancelTitle, 0xFF007AFF);
		cancel.setBackgroundDrawable(roundRect(Color.WHITE));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel() rather than dismiss(), so an OnCancelListener runs; the item listener
				// is not called.
				cancel();
			}
		});
		LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		cancelLp.topMargin = pad;
		root.addView(cancel, cancelLp);
		return root;
	}

	private Button createButton(String title, int textColor) {
		Button button = new Button(context);
		button.setText(title);
		button.setTextColor(textColor);
		button.setTextSize(18);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setMinHeight(dp(48));
		button.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return button;
	}

	private GradientDrawable roundRect(int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(dp(8));
		return drawable;
	}

	private int dp(int value) {
		// Rounds to the nearest pixel: 10 dp at density 1.5 is 15 + 0.5, cut to 15, and 1 dp at
		// 2.75 is 3.25, cut to 3.
		return (int) (value * density + 0.5f);
	}
}
