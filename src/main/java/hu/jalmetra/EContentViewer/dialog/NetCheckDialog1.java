/*
 * Blocking network-check dialog with a title, a message and two buttons, built from a fixed layout
 * in the constructor. Subclasses supply what the exit and settings buttons do, and the texts are
 * set afterwards from string resource ids.
 */
package hu.jalmetra.EContentViewer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import hu.jalmetra.EContentViewerLib.R;

public abstract class NetCheckDialog1 extends Dialog {
	private TextView tvTitle, tvMessage;
	private Button btExit, btSettings;

	/**
	 * 
	 * @param context
	 *            Context
	 */
	public NetCheckDialog1(Context context) {
		super(context);
		// This must come before setContentView, since Android rejects window feature requests once
		// content has been added; the transparent background means only the layout's own views are
		// drawn.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(android.view.WindowManager.LayoutParams.WRAP_CONTENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);

		setContentView(R.layout.dialog_netcheck1);

		// The back key and taps outside the dialog do not close it, so the user has to pick a
		// button.
		setCancelable(false);

		initUI();
	}

	private void initUI() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvMessage = (TextView) findViewById(R.id.tv_message);
		btExit = (Button) findViewById(R.id.bt_exit);
		btSettings = (Button) findViewById(R.id.bt_settings);

		btExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exit closes the dialog before calling onExit, whereas the settings button leaves
				// the dialog showing.
				dismiss();
				onExit();
			}
		});

		btSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSettings();
			}
		});
	}

	public void setDialogTitle(int title) {
		if (tvTitle != null)
			tvTitle.setText(title);
	}

	public void setDialogMessage(int message) {
		if (tvMessage != null)
			tvMessage.setText(message);
	}

	/**
	 * Callback for the settings button click.
	 */
	public abstract void onSettings();

	/**
	 * Callback for the exit button click.
	 */
	public abstract void onExit();
}
