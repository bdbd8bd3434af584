/*
 * Extends the base settings screen with this app's own controls. onCreate hides the back and menu
 * buttons and shows the notification section when push is enabled. Only if the project has collect
 * media does it wire a download and a delete button, of which one is shown at a time, by the
 * editor sound flag in ApplicationContext. The update button runs a chain: a database download
 * task, then on its finish a background check of project updates, then on the UI thread a dialog
 * that is either a store prompt or a restart notice. openMarket opens the store page built from
 * the package name.
 */
package hu.jalmetra.fuveszkertszeged.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import hu.jalmetra.EContentViewer.Activity.ContentViewActivity;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.AsyncTasks.EditorAudioDownloadTask;
import hu.jalmetra.EContentViewer.AsyncTasks.TurisztikaiAdatbazisDownload;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Conn;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewer.dialog.BaseDialog;
import hu.jalmetra.EContentViewer.dialog.EventsDownloadDialog;
import hu.jalmetra.fuveszkertszeged.R;

import java.util.ArrayList;

public class SettingsActivity extends hu.jalmetra.EContentViewer.Activity.SettingsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, before any view here is looked up.
        super.onCreate(savedInstanceState);

        // Both button ids must exist in the layout, as the visibility calls on them have no null
        // check.
        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setVisibility(View.GONE);

        ImageButton btnMenu = (ImageButton) findViewById(R.id.btnMenu);
        btnMenu.setVisibility(View.GONE);

        //Értesítési szekció megjelenítése, ha képes fogadni értesítéseket
        if (Conn.PUSH_ENABLED) {
            LinearLayout notificationList = (LinearLayout) findViewById(R.id.settings_layout_notifications_part);
            notificationList.setVisibility(View.VISIBLE);
        }

        final Button btnEditorSoundDownload = (Button) findViewById(R.id.btnEditorSoundDownload);
        final Button btnEditorSoundDelete = (Button) findViewById(R.id.btnEditorSoundDelete);
        //Csak akkor engedjük a hangok letöltését ha a projektben szerepel hangfájl
        if (ProjectDAO.getInstance(SettingsActivity.this).isThereAnyCollectMedia()) {
            // When the media check fails neither listener is set, and both buttons keep the
            // visibility given by the layout.
            btnEditorSoundDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = getString(R.string.lbl_mediafiles_download);
                    String positiveText = getString(R.string.btn_download);
                    String negativeText = getString(R.string.cancel);
                    // The download starts only from the positive button of this dialog; cancelling
                    // just logs.
                    BaseDialog dialog = new BaseDialog(SettingsActivity.this, title, positiveText, negativeText) {
                        @Override
                        public void onSend() {
                            new EditorAudioDownloadTask(SettingsActivity.this) {
                                @Override
                                public void onFinish() {
                                    if (ApplicationContext.isEditorSoundDownloaded()) {
                                        btnEditorSoundDownload.setVisibility(View.GONE);
                                        btnEditorSoundDelete.setVisibility(View.VISIBLE);
                                    } else {
                                        btnEditorSoundDownload.setVisibility(View.VISIBLE);
                                        btnEditorSoundDelete.setVisibility(View.GONE);
                                    }
                                }
                            }.execute();
                        }

                        @Override
                        public void onNegativeButtonClicked() {
                            Log.d("Letöltés...", "Nem");
                        }
                    };
                    dialog.setQuestion(getString(R.string.lbl_help_projectupdate_media));
                    dialog.show();
                }
            });

            btnEditorSoundDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = getString(R.string.lbl_mediafiles_delete);
                    String positiveText = getString(R.string.btn_yes);
                    String negativeText = getString(R.string.cancel);
                    // Deletion also needs confirmation; cancelling only logs.
                    BaseDialog dialog = new BaseDialog(SettingsActivity.this, title, positiveText, negativeText) {
                        @Override
                        public void onSend() {
                            // Conn.AudioFilesDelete reports success for the current app language;
                            // only then is the downloaded flag cleared. On failure the delete
                            // button stays shown and the flag is left unchanged.
                            if (Conn.AudioFilesDelete(ApplicationContext.getAppLang())) {
                                ApplicationContext.setEditorSoundDownloaded(false);
                                btnEditorSoundDownload.setVisibility(View.VISIBLE);
                                btnEditorSoundDelete.setVisibility(View.GONE);
                            } else {
                                btnEditorSoundDownload.setVisibility(View.GONE);
                                btnEditorSoundDelete.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onNegativeButtonClicked() {
                            Log.d("Letöltés...", "Nem");
                        }
                    };
                    dialog.setQuestion(getString(R.string.msg_confirm_delete_files));
                    dialog.show();
                }
            });

            // Initial state: exactly one of the two buttons is visible, chosen by whether the
            // sounds are already marked downloaded.
            if (!ApplicationContext.isEditorSoundDownloaded()) {
                btnEditorSoundDownload.setVisibility(View.VISIBLE);
                btnEditorSoundDelete.setVisibility(View.GONE);
            } else {
                btnEditorSoundDownload.setVisibility(View.GONE);
                btnEditorSoundDelete.setVisibility(View.VISIBLE);
            }
        }

        Button btnCheckUpdates = (Button) findViewById(R.id.btnCheckUpdates);
        btnCheckUpdates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Conn.sendShow is called before the download starts, and the matching
                // Conn.sendClose runs only at the end of the update check, in onPostExecute.
                new EventsDownloadDialog(SettingsActivity.this);
                Conn.sendShow();

                // setAllStatusByConfig is applied to the task before execute; its onFinish starts
                // the second stage.
                new TurisztikaiAdatbazisDownload(SettingsActivity.this, true) {
                    @Override
                    public void onFinish() {
                        // The static reload flag is set before the check runs, so it stays set
                        // even if the check fails.
                        ContentViewActivity.shouldReloadOnResume = true;
                        final AsyncTask<Void, Void, ArrayList<Integer>> checker = new AsyncTask<Void, Void, ArrayList<Integer>>() {

                            // Written in doInBackground and read in onPostExecute; AsyncTask runs
                            // the second after the first finishes, so the UI thread sees the
                            // assigned list. It starts empty, and the null checks below cover
                            // checkProjectsUpdate returning null.
                            ArrayList<ProjectUpdateData> projects = new ArrayList<ProjectUpdateData>();

                            @Override
                            protected ArrayList<Integer> doInBackground(Void... voids) {
                                ArrayList<Integer> updates = new ArrayList<Integer>();
                                // The progress text is the download message followed by 1/ and the
                                // total from getUpdateMaxSteps(true), for example 1/3 when that
                                // total is 3. On ApplicationException the error is logged and the
                                // id list is returned as it stands, empty when the failure came
                                // before the loop.
                                try {
                                    //1. LÉPÉS - Tartalmak letöltése
                                    Conn.sendMessage(ApplicationContext.getAppContext().getString(R.string.msg_download_data) + " 1/" + ApplicationContext.getUpdateMaxSteps(true));
                                    // The ids of all grouped projects go to the server check, and
                                    // only projects flagged updateable add their id to the result.
                                    projects = Conn.checkProjectsUpdate(ProjectDAO.getInstance(SettingsActivity.this).getProjectIdsGrouped());
                                    for (ProjectUpdateData project : projects) {
                                        if (project.isUpdateable()) {
                                            updates.add(project.getId());
                                        }
                                    }
                                } catch (Exceptions.ApplicationException e) {
                                    Log.e("TurisztikaiADownl", "", e);
                                }
                                return updates;
                            }

                            @Override
                            protected void onPostExecute(ArrayList<Integer> updates) {
                                super.onPostExecute(updates);

                                // Closes what Conn.sendShow opened, before any dialog is shown.
                                Conn.sendClose();

                                //Frissítés eminens módon szükséges
                                if (!updates.isEmpty() && projects != null && !projects.isEmpty()) {
                                    // Only the first project's market framework maximum is
                                    // compared, against the app's framework version parsed as an
                                    // integer. With version "12", a maximum of 13 leads to the
                                    // store prompt; a maximum of 12 leads to the restart notice
                                    // instead.
                                    if (projects.get(0).getMaxFrameworkOnMarket() > Integer.parseInt(ApplicationContext.getFWVersion())) {
                                        BaseDialog dialog = new BaseDialog(SettingsActivity.this, SettingsActivity.this.getString(R.string.new_app_on_market_title), SettingsActivity.this.getString(R.string.refresh), SettingsActivity.this.getString(R.string.cancel)) {
                                            @Override
                                            public void onSend() {
                                                SettingsActivity.this.openMarket();
                                            }

                                            @Override
                                            public void onNegativeButtonClicked() {

                                            }
                                        };
                                        dialog.setQuestion(SettingsActivity.this.getString(R.string.new_app_on_market_msg));
                                        dialog.show();
                                    } else {
                                        // The restart notice has no title and only an OK button,
                                        // and both callbacks do nothing, so it only informs.
                                        BaseDialog dialog = new BaseDialog(SettingsActivity.this, null, SettingsActivity.this.getString(R.string.btn_ok), null) {
                                            @Override
                                            public void onNegativeButtonClicked() {

                                            }

                                            @Override
                                            public void onSend() {
                                            }
                                        };
                                        dialog.setQuestion(SettingsActivity.this.getString(R.string.msg_content_update_should_restart));
                                        dialog.show();
                                    }
                                }
                                //Frissítés javasolt
                                else if (projects != null && !projects.isEmpty() && projects.get(0).getMaxFrameworkOnMarket() > Integer.parseInt(ApplicationContext.getFWVersion())) {
                                    // Reached when projects exist but none is updateable: the
                                    // store prompt still appears if the market framework is newer,
                                    // and otherwise no dialog is shown. A null or empty project
                                    // list shows nothing at all.
                                    BaseDialog dialog = new BaseDialog(SettingsActivity.this, SettingsActivity.this.getString(R.string.new_app_on_market_title), SettingsActivity.this.getString(R.string.refresh), SettingsActivity.this.getString(R.string.cancel)) {
                                        @Override
                                        public void onSend() {
                                            SettingsActivity.this.openMarket();
                                        }

                                        @Override
                                        public void onNegativeButtonClicked() {

                                        }
                                    };
                                    dialog.setQuestion(SettingsActivity.this.getString(R.string.new_app_on_market_msg));
                                    dialog.show();
                                }
                            }
                        };
                        // The check starts only inside onFinish, so it always follows the database
                        // download.
                        checker.execute();
                    }
                }.setAllStatusByConfig().execute();
            }
        });
    }

    private void openMarket() {
        // The link is the google_play_url string resource with the package name filled into its
        // format argument. A null or empty result opens nothing; otherwise an ACTION_VIEW intent
        // carries the parsed URI.
        String link = this.getString(R.string.google_play_url, this.getPackageName());
        if (!Toolkit.isNullOrEmpty(link)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            startActivity(intent);
        }
    }
}
