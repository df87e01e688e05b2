/*
 * Builds and shows the gift centre's dialog with no title bar. Builder collects the title, the
 * message, up to two button texts with their listeners, and whether the dialog can be cancelled.
 * show() then creates the dialog, fills its views (looked up by resource name), wires the buttons
 * and displays it. A button whose text was set is made visible; when clicked, it calls its
 * listener with the dialog and its BUTTON_POSITIVE or BUTTON_NEGATIVE code, then dismisses the
 * dialog.
 */
package com.jalneza.service;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welrizo.view.WelrizoGetView;

/**
 * 礼包中心的提示框 (the gift centre's dialog: title, message, up to two buttons)
 */
public class CustomAlertDialog extends Dialog {

	public CustomAlertDialog(Context context) {
		super(context);
		// The no-title feature must be requested before setContentView, because Android rejects
		// window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(WelrizoGetView.getLayoutId(context, "gift_custom_dialog"));
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		/**
		 * Defaults to true, so the back key cancels the dialog unless setCancelable(false) is
		 * called.
		 */
		private boolean cancelable = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * The string resource is resolved here, at the time of this call, through the builder's
		 * context.
		 */
		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setPositiveButton(context.getString(textId), listener);
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public CustomAlertDialog show() {
			CustomAlertDialog dialog = new CustomAlertDialog(context);
			((TextView) dialog.findViewById(WelrizoGetView.getViewId(context, "tv_dialog_title"))).setText(title);
			((TextView) dialog.findViewById(WelrizoGetView.getViewId(context, "tv_dialog_message"))).setText(message);
			setButton(dialog, "btn_dialog_positive", positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, "btn_dialog_negative", negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setCancelable(cancelable);
			dialog.show();
			return dialog;
		}

		private void setButton(final CustomAlertDialog dialog, String name, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A null text means the button was never set; its view keeps whatever visibility the
			// layout gives it.
			if (text == null) {
				return;
			}
			Button button = (Button) dialog.findViewById(WelrizoGetView.getViewId(context, name));
			button.setText(text);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
					dialog.dismiss();
				}
			});
		}
	}
}
