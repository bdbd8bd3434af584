package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import hu.jalmetra.EContentViewerLib.R;

/**
 * Shows an HTML text. The button (shown when withButton) closes it with onForward; going back
 * closes it with onBack.
 */
public class InfoDialog extends Dialog {
	private final Button btForward;

	/**
	 * Html.fromHtml(String) is deprecated from API 24.
	 */
	@SuppressWarnings("deprecation")
	public InfoDialog(Context context, String html, boolean withButton) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_info);
		((TextView) findViewById(R.id.tv_info)).setText(Html.fromHtml(html == null ? "" : html));
		btForward = (Button) findViewById(R.id.bt_forward);
		btForward.setVisibility(withButton ? View.VISIBLE : View.GONE);
		btForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onForward();
			}
		});
		// Cancel comes from back or an outside touch; the button's dismiss does not cancel, so
		// onBack and onForward never both run.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				onBack();
			}
		});
	}

	public void setButtonText(String text) {
		btForward.setText(text);
	}

	/** Closed by going back. */
	public void onBack() {
	}

	/** Closed by its button. */
	public void onForward() {
	}
}
