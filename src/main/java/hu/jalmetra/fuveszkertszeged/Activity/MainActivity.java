package hu.jalmetra.fuveszkertszeged.Activity;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;

import hu.jalmetra.EContentViewer.AsyncTasks.DatabaseIntegrityCheck;
import hu.jalmetra.EContentViewer.Util.DownloadReceiver;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.dialog.DownloadDialog;

/**
 * The launcher: checks the database, then opens the content view or runs the first-run download,
 * whose progress it shows.
 */
public class MainActivity extends Activity {
    private final DownloadReceiver receiver = new DownloadReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver gets its dialog before it listens, so the first message already has a
        // dialog to show.
        receiver.setProgressDialog(new DownloadDialog(this));
        registerReceiver(receiver, new IntentFilter(Conn.ACTION));
        // Started after registration, so no progress message is sent before the receiver listens.
        new DatabaseIntegrityCheck(this).execute();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the Activity goes, matching the registration in onCreate.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
