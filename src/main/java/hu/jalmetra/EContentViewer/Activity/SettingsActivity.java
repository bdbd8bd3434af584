package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.os.Bundle;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewerLib.R;

/**
 * The settings screen: its layout (header with back and menu buttons, the notifications part
 * hidden, the editor sound buttons hidden and the check for updates); the app's screen gives the
 * buttons their actions.
 */
public class SettingsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout);
		// The screen makes itself the app's active activity so the app's code can reach it.
		ApplicationContext.getInstance().setActiveActivity(this);
	}
}
