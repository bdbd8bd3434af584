/*
 * Blocking network-check dialog with a title, a message and exit, settings and download buttons,
 * all set up in the constructor. Subclasses supply the three button actions.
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

public abstract class NetCheckDialog2 extends Dialog {
	private TextView tvTitle, tvMessage;
	private Button btExit, btSettings, btDownload;

	/**
	 * 
	 * @param context
	 *            Context
	 */
	public NetCheckDialog2(Context context) {
		super(context);
		// This is requested before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().setLayout(android.view.WindowManager.LayoutParams.WRAP_CONTENT, android.view.WindowManager.LayoutParams.WRAP_CONTENT);

		setContentView(R.layout.dialog_netcheck2);

		setCancelable(false);

		initUI();
	}

	private void initUI() {
		tvMessage = (TextView) findViewById(R.id.tv_message);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		btExit = (Button) findViewById(R.id.bt_exit);
		btSettings = (Button) findViewById(R.id.bt_settings);
		btDownload = (Button) findViewById(R.id.bt_download);

		btExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Exit and download close the dialog before running their callback; settings keeps
				// it showing.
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

		btDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				onDownload();
			}
		});
	}

	/**
	 * Treats the current message text as a format pattern and puts the size, rounded to one
	 * decimal, into its first slot, so a message "%s MB" with 12.34 becomes "12.3 MB". Call it
	 * after setDialogMessage, since setting the message replaces the text. The decimal separator
	 * follows the default locale. It returns this so calls can be chained.
	 */
	public NetCheckDialog2 setSize(float size) {
		String t = String.format(tvMessage.getText().toString(), String.format("%.1f", size));
		tvMessage.setText(t);
		return this;
	}

	public void setDialogTitle(int title) {
		if (tvTitle != null)
			tvTitle.setText(title);
	}

	public void setDialogMessage(int msg) {
		if (tvMessage != null)
			tvMessage.setText(msg);
	}

	public abstract void onDownload();

	public abstract void onSettings();

	public abstract void onExit();
}
