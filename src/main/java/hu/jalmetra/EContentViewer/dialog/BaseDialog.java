package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import hu.jalmetra.EContentViewerLib.R;

/**
 * A question dialog with a positive and a negative button; a button whose text is null or empty
 * is left out, and so is an empty title. Each button closes the dialog, then calls its callback.
 */
public class BaseDialog extends Dialog {
	private final TextView tvQuestion;

	public BaseDialog(Context context, String title, String positiveText, String negativeText) {
		super(context);
		// Must come before setContentView; a window feature cannot be requested once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_base);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvQuestion = (TextView) findViewById(R.id.tv_question);
		setText(tvTitle, title);
		Button positive = (Button) findViewById(R.id.bt_positive);
		Button negative = (Button) findViewById(R.id.bt_negative);
		setText(positive, positiveText);
		setText(negative, negativeText);
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the callback runs, so the callback already sees it
				// dismissed.
				dismiss();
				onSend();
			}
		});
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onNegativeButtonClicked();
			}
		});
	}

	/**
	 * The text is set even when the view is hidden; null and empty both hide it.
	 */
	private static void setText(TextView view, String text) {
		view.setText(text);
		view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	/**
	 * Unlike the title and buttons, the question stays visible even when empty.
	 */
	public void setQuestion(String question) {
		tvQuestion.setText(question);
	}

	/** The positive button's action. */
	public void onSend() {
	}

	/** The negative button's action. */
	public void onNegativeButtonClicked() {
	}
}
