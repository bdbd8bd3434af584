package hu.jalmetra.EContentViewer.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Bean.EventParams;
import hu.jalmetra.EContentViewer.Bean.Game.GameType;
import hu.jalmetra.EContentViewer.Enums;
import hu.jalmetra.EContentViewer.Exceptions;
import hu.jalmetra.EContentViewer.Pages.CPList;
import hu.jalmetra.EContentViewer.Pages.PageBase;
import hu.jalmetra.EContentViewer.Util.GameUtil;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Content;
import hu.jalmetra.EContentViewer.db.Bean.Event;
import hu.jalmetra.EContentViewer.db.Bean.Files;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.DAO.ContentDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventImageDAO;
import hu.jalmetra.EContentViewer.db.DAO.EventParamsDAO;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;
import hu.jalmetra.EContentViewerLib.R;
import hu.jalmetra.fuveszkertszeged.Activity.game.OrderPictureGameActivity;
import hu.jalmetra.fuveszkertszeged.Activity.game.PairingPictureGameActivity;
import hu.jalmetra.fuveszkertszeged.Activity.game.PairingTextGameActivity;
import hu.jalmetra.fuveszkertszeged.Pages.PageFactory;
import hu.jalmetra.fuveszkertszeged.games.LitterGameActivity;

import java.io.File;
import java.io.IOException;

/**
 * Shows a page of the content: the content (CONTENTID, the first page of the default project
 * when none is given) as the page of its type (PAGETYPE), made by the app's PageFactory.
 */
public class ContentViewActivity extends Activity {
	private static final String TAG = "ContentViewActivity";
	public static final String CONTENTID = "ContentID";
	public static final String PAGETYPE = "PageType";
	/** The list item (sight) the page was opened for. */
	public static final String LISTITEM_ID = "listitem_id";
	/** The event instance an event page shows. */
	public static final String EVENTINSTANCEID = "EventInstanceID";
	/** The name the page's scripts reach the activity by (window.Android). */
	public static final String JS_INTERFACE = "Android";
	private static final int REQUEST_GAME = 232;

	/** Set when the content changed: the next content view that resumes loads its page again. */
	public static boolean shouldReloadOnResume = false;

	protected Content mContent;
	protected int mContentId;
	protected int mSightId;
	protected int mEventInstanceId;
	protected int categoryGroup;
	protected boolean mFirstPage;
	protected String mLang;
	protected Enums.PageType mPageType;
	protected View btnBack;
	protected View btnHome;
	protected View btnMenu;
	protected WebView mWebView;
	private MediaPlayer mPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content_view);
		btnBack = findViewById(R.id.btnBack);
		btnHome = findViewById(R.id.btnHome);
		btnMenu = findViewById(R.id.btnMenu);
		mWebView = (WebView) findViewById(R.id.wv_content);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(new JsInterface(), JS_INTERFACE);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only links that start with CPList.LINK are taken over; returning false lets the
				// WebView load every other link itself.
				if (!url.startsWith(CPList.LINK))
					return false;
				// The rest of the link must be a decimal content id: "abc" or an empty rest makes
				// parseInt throw NumberFormatException.
				openContent(Integer.parseInt(url.substring(CPList.LINK.length())));
				return true;
			}
		});
		btnBack.setOnClickListener(v -> finish());
		btnHome.setOnClickListener(v -> openFirstPage());

		Intent intent = getIntent();
		mLang = ApplicationContext.getContentLang();
		mPageType = (Enums.PageType) intent.getSerializableExtra(PAGETYPE);
		if (mPageType == null)
			mPageType = Enums.PageType.ptContent;
		// A stored default project of 0 means none was chosen, so the database's default is used
		// instead.
		int projectId = ApplicationContext.getDefaultProject();
		if (projectId == 0)
			projectId = ProjectDAO.getInstance(this).getDefaultProject();
		Project project = ProjectDAO.getInstance(this).selectById(projectId, mLang);
		// With no project found, firstPage is 0, and so is the content id when no CONTENTID extra
		// is given.
		int firstPage = project == null ? 0 : project.getFirst_page();
		// Without a CONTENTID extra the view opens the project's first page; openFirstPage relies
		// on this.
		mContentId = intent.getIntExtra(CONTENTID, firstPage);
		mSightId = intent.getIntExtra(LISTITEM_ID, 0);
		mEventInstanceId = intent.getIntExtra(EVENTINSTANCEID, 0);
		// Only a plain content page showing the project's first page counts as the first page;
		// about and event pages never do.
		mFirstPage = mPageType == Enums.PageType.ptContent && mContentId == firstPage;

		setMenu();
		loadPage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is static, and the first content view to resume clears it, so only that one
		// view reloads.
		if (shouldReloadOnResume) {
			shouldReloadOnResume = false;
			loadPage();
		}
	}

	@Override
	protected void onDestroy() {
		// The player is released before the activity goes, so the sound stops with the page.
		stopAudio();
		super.onDestroy();
	}

	/** Puts the menu on the screen; the library has none, so its button is hidden. */
	protected void setMenu() {
		btnMenu.setVisibility(View.GONE);
	}

	/** Loads the content and makes its page in the background, then shows it. */
	protected void loadPage() {
		// doInBackground sets mContent and categoryGroup off the UI thread, so they can still be
		// null or stale while the task runs.
		new AsyncTask<Void, Void, String>() {
			private String error;

			@Override
			protected String doInBackground(Void... params) {
				mContent = ContentDAO.getInstance(ContentViewActivity.this).selectByPriKey(mContentId, mLang);
				if (mContent == null) {
					error = getString(R.string.err_content_not_found);
					return null;
				}
				categoryGroup = mContent.getCategoryGroup();
				try {
					PageBase page = createPage(new PageFactory(ContentViewActivity.this));
					return page.getHtml();
				} catch (Exceptions.ContentTypeNotSupportedException e) {
					Log.w(TAG, e.getError());
					error = getString(R.string.err_content_type_not_supported);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String html) {
				// A null page means doInBackground set error, which is shown in place of the page.
				if (html == null) {
					Toast.makeText(ContentViewActivity.this, error, Toast.LENGTH_LONG).show();
					return;
				}
				// The trailing slash makes relative paths in the page resolve inside the app's
				// files folder.
				mWebView.loadDataWithBaseURL("file://" + getFilesDir().getPath() + "/", html, "text/html", "utf-8", null);
				myPostExecute();
			}
		}.execute();
	}

	private PageBase createPage(PageFactory factory) throws Exceptions.ContentTypeNotSupportedException {
		switch (mPageType) {
		case ptAbout:
			return factory.loadAboutPage(mContentId, mLang);
		case ptEvent:
			return factory.loadEventPage(mEventInstanceId, mContentId, mLang);
		// ptContent and any other page type get a normal content page.
		default:
			return factory.createContentPage(mContentId, mLang);
		}
	}

	/** Called once the page is shown; the app adjusts the screen to the page. */
	public void myPostExecute() {
	}

	/** Opens the content in a new content view. */
	protected void openContent(int contentId) {
		// getClass() keeps a subclass opening its own class, not this base class.
		Intent i = new Intent(this, getClass());
		i.putExtra(CONTENTID, contentId);
		i.putExtra(PAGETYPE, Enums.PageType.ptContent);
		startActivity(i);
	}

	/** Returns to the first page, closing the pages opened on it. */
	protected void openFirstPage() {
		// The intent carries no extras, so the view shows the first page. CLEAR_TOP closes the
		// activities above an existing view of this class in the task.
		startActivity(new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}

	/** Starts a game of the page; the app starts its games. */
	public void launchGame(int gameId, int levelId) {
	}

	/** Shows the scores of a game; the app has the scoreboard. */
	public void showScoreBoard(int gameId, int levelId) {
	}

	/** Starts the native game of the name. */
	public void createWithNative(String gameName) {
		if ("game_waste".equalsIgnoreCase(gameName))
			startActivity(new Intent(this, LitterGameActivity.class));
		else
			Log.w(TAG, "no native game: " + gameName);
	}

	/** Plays the content's sound from the app's files, or stops it while it plays; nothing plays when the file isn't there. */
	public void playAudio() {
		// A call while sound plays stops it, so the same page button both plays and stops.
		if (mPlayer != null) {
			stopAudio();
			return;
		}
		// Before the page has loaded, mContent is null and nothing plays.
		Files sound = mContent == null ? null : FileDAO.getInstance(this).selectById(mContent.getAudioId());
		File file = sound == null ? null : new File(getFilesDir(), sound.getPath());
		if (file == null || !file.isFile())
			return;
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(file.getPath());
			// Releasing on completion resets mPlayer, so the next call plays again instead of
			// stopping.
			mPlayer.setOnCompletionListener(player -> stopAudio());
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			Log.w(TAG, "play " + file, e);
			// Releasing on a failed start clears mPlayer, so a later call tries again.
			stopAudio();
		}
	}

	private void stopAudio() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/** The event page's action on the selected event: "show_gallery" shows its images. */
	public void linkNative(String action) {
		Event event = ApplicationContext.getSelectedEvent();
		// Any other action, or no selected event, is only logged.
		if (!"show_gallery".equals(action) || event == null) {
			Log.w(TAG, "no native action: " + action);
			return;
		}
		LinearLayout images = new LinearLayout(this);
		images.setOrientation(LinearLayout.VERTICAL);
		for (String path : EventImageDAO.getInstance(this).selectImagesOfEvent(event.getEventId())) {
			ImageView image = new ImageView(this);
			image.setAdjustViewBounds(true);
			// An unreadable file decodes to null, and its ImageView shows nothing.
			image.setImageBitmap(BitmapFactory.decodeFile(path));
			images.addView(image);
		}
		ScrollView scroll = new ScrollView(this);
		scroll.addView(images);
		new AlertDialog.Builder(this).setView(scroll).setPositiveButton(R.string.btn_close, null).show();
	}

	/** Opens the route planner to the selected event: its location, or its city and address. */
	public void linkNavigation(String arg) {
		Event event = ApplicationContext.getSelectedEvent();
		if (event == null)
			return;
		String to = event.getLocation();
		// An event without a location is routed to its city and address.
		if (Toolkit.isNullOrEmpty(to)) {
			EventParams params = EventParamsDAO.getInstance(this).selectByEventId(event.getEventId());
			to = params.getCity() + ", " + params.getAddress();
		}
		// Uri.encode escapes the destination, so commas and spaces in it survive the query string.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + Uri.encode(to))));
	}

	/** Starts the task game of the game type (GameType) with the task, level, game and game item it plays. */
	public void startGameActivity(int gameType, int taskId, int levelId, int gameId, int gameItemId, String lang) {
		// Any other game type is logged and nothing starts.
		Class<?> game = gameType == GameType.ORDER_PICTURE ? OrderPictureGameActivity.class
				: gameType == GameType.PAIRING_PICTURE ? PairingPictureGameActivity.class
				: gameType == GameType.PAIRING_TEXT ? PairingTextGameActivity.class : null;
		if (game == null) {
			Log.w(TAG, "no game of type " + gameType);
			return;
		}
		Intent i = new Intent(this, game);
		i.putExtra("task_id", taskId);
		i.putExtra("level_id", levelId);
		i.putExtra("game_id", gameId);
		i.putExtra("game_item_id", gameItemId);
		i.putExtra("lang", lang);
		// REQUEST_GAME ties the game's result to onActivityResult.
		startActivityForResult(i, REQUEST_GAME);
	}

	/** A task game ended (RESULT_OK): its level's result goes to the scoreboard. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A game left without RESULT_OK, such as one cancelled with back, saves no result.
		if (requestCode == REQUEST_GAME && resultCode == RESULT_OK)
			GameUtil.getInstance().saveLastResult(this, mLang);
	}

	/** What the page's scripts call: the games, the sound and the event's actions, run on the UI thread. */
	public class JsInterface {
		/**
		 * WebView calls these methods on a thread of its own, not the UI thread, so each one
		 * passes its work to the UI thread, where views and mPlayer are touched.
		 */
		@JavascriptInterface
		public void launchGame(final int gameId, final int levelId) {
			runOnUiThread(() -> ContentViewActivity.this.launchGame(gameId, levelId));
		}

		@JavascriptInterface
		public void showScoreBoard(final int gameId, final int levelId) {
			runOnUiThread(() -> ContentViewActivity.this.showScoreBoard(gameId, levelId));
		}

		@JavascriptInterface
		public void createWithNative(final String gameName) {
			runOnUiThread(() -> ContentViewActivity.this.createWithNative(gameName));
		}

		@JavascriptInterface
		public void playAudio() {
			runOnUiThread(() -> ContentViewActivity.this.playAudio());
		}

		@JavascriptInterface
		public void linkNative(final String action) {
			runOnUiThread(() -> ContentViewActivity.this.linkNative(action));
		}

		@JavascriptInterface
		public void linkNavigation(final String arg) {
			runOnUiThread(() -> ContentViewActivity.this.linkNavigation(arg));
		}
	}
}
