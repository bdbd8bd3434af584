/*
 * Shows a set of GPS coordinates as icon markers on a map, together with a live location overlay.
 * onCreate reads the launch extras and chooses one of three sources: a single coordinate
 * (coord_id), a category mode driven by selected category ids (has_cats), or the coordinates of
 * the given content ids. It then builds scaled marker drawables for each category. displayPoints
 * rebuilds every overlay from that state and records the drawn coordinates in mPoints, which
 * calculateMinMaxCoords and setZoomToContent read to fit the view. The options menu opens dialogs
 * that change mMode or mSelectedCategories and then redraw; onActivityResult does the same for the
 * settings request code.
 */
package hu.jalmetra.EContentViewer.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import hu.jalmetra.EContentViewer.Adapters.GMapsSettingsAdapter;
import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.Util.Toolkit;
import hu.jalmetra.EContentViewer.db.Bean.Files;
import hu.jalmetra.EContentViewer.db.Bean.GpsCategories;
import hu.jalmetra.EContentViewer.db.Bean.GpsCoordinates;
import hu.jalmetra.EContentViewer.db.Bean.Poi;
import hu.jalmetra.EContentViewer.db.DAO.FileDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCategoriesDAO;
import hu.jalmetra.EContentViewer.db.DAO.GpsCoordinatesDAO;
import hu.jalmetra.EContentViewer.db.DAO.PoiDAO;
import hu.jalmetra.EContentViewer.map.FixedMyLocationOverlay;
import hu.jalmetra.EContentViewer.map.MyItemizedOverlay;
import hu.jalmetra.EContentViewer.map.MyOverlayItem;
import hu.jalmetra.EContentViewerLib.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class GMapsActivity extends MapActivity{

	//constants
	private static final String TAG = "GMapsMapActivity";
    /**
     * Asset file name of the fallback marker. It is loaded for categories whose icon file id is 0,
     * and it is recorded in categoryIconPaths for categories with no stored icon path.
     */
    private static final String DEFAULT_MARKER = "jelolo2.png";
	/**
	 * Language code passed to every DAO query in this class.
	 */
	protected String mLang;
	int mProjectId;
	/**
	 * A non-zero value selects single-coordinate mode in onCreate; a missing extra reads as 0.
	 */
	int coordId;
	/**
	 * Content ids from the "ids" extra; they are also saved to and restored from the instance
	 * state.
	 */
	ArrayList<Integer> mContentIds;//in
	/**
	 * Coordinates drawn by displayPoints when hasCategories is false.
	 */
	protected ArrayList<GpsCoordinates> mGpsCoordinates;//out
    /**
     * Categories of the shown content; an empty result is replaced by one synthetic category with
     * id 0 so that icon lookups still find key 0.
     */
    protected ArrayList<GpsCategories> mGpsCategories;
	/**
	 * Category ids queried on each redraw in category mode; the category dialog and
	 * onActivityResult replace the whole list.
	 */
	protected ArrayList<Integer> mSelectedCategories;
	
	/**
	 * Coordinates that received a marker on the last displayPoints call. It stays null until the
	 * first draw, which is why onResume checks it before zooming.
	 */
	protected ArrayList<GpsCoordinates> mPoints;

	/**
	 * Every project coordinate plus the project POIs converted to coordinates; this is filled only
	 * in the category branch of onCreate.
	 */
	ArrayList<GpsCoordinates> mAllGpsCoordinates;
	/**
	 * All categories of the project; categoryHandler lists them in its dialog, and the field is
	 * loaded only in the category branch.
	 */
	ArrayList<GpsCategories> mAllGpsCategories;
	
	/**
	 * Category id mapped to 1 if the category starts selected, otherwise 0.
	 */
	private SparseIntArray mCheckMap;
	/**
	 * Category id mapped to an icon file id; a file id of 0 means the bundled asset marker.
	 */
	SparseIntArray mCategoryIcons;
	/**
	 * Category id mapped to a scaled marker drawable; key 0 is preloaded in onCreate, and
	 * displayPoints fills any missing key with the default marker.
	 */
	protected Hashtable<Integer, Drawable> mOverlayIcons = new Hashtable<Integer, Drawable>();
	/**
	 * One sixteenth of the device height, later treated as dp by dpToPx; for example, height 800
	 * gives 50, which is 75 px at density 1.5.
	 */
	int overlayIconSize;
	
	protected MyLocationOverlay mMyLocationOverlay; // overlay for displaying user location
	
	/**
	 * Zoom used when exactly one point is shown, because a zero span cannot be fitted.
	 */
	private static final int DEFAULT_ZOOM_LEVEL = 18;
	/**
	 * Request code that onActivityResult matches for results coming back from the map settings
	 * screen.
	 */
	private static final int GMAPS_SETTINGS_CODE = 1005;
	/**
	 * Sentinels outside the valid range (-81/81 and -181/181 degrees in microdegrees).
	 * calculateMinMaxCoords sets them again before each pass, and the first real coordinate
	 * replaces them.
	 */
	int mMaxLatitude = (int)(-81*1E6); 
	int mMaxLongitude = (int)(-181*1E6);
	int mMinLatitude = (int)(81*1E6); 
	int mMinLongitude = (int)(181*1E6);

	/**
	 * Stays -1 until saveZoomLevel, setZoomLevel or an animation callback in setZoomToContent
	 * stores a real level.
	 */
	int mZoomLevel = -1;
	
	protected MapView mapView;
	protected List<Overlay> mapOverlays;
	
	/**
	 * Holds "sat" or "road"; displayPoints turns satellite view on only for the exact value "sat".
	 */
	protected String mMode;
	/**
	 * Comes from the "has_cats" extra and is forced to false when the project has fewer than two
	 * categories. It selects the displayPoints branch and controls whether the categories menu
	 * item is visible.
	 */
	protected boolean hasCategories;
	/**
	 * When true, onCreate opens the category dialog instead of drawing, so the first draw waits
	 * for its OK button.
	 */
	boolean startWithCategoryHandler;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The source of points is chosen in a fixed order: coord_id first, then has_cats, and
    	// otherwise the plain content ids.
    	Log.d(TAG, ">>>> onCreate called");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maplayout);
        // Registers this screen as the active activity in the shared application context.
        ApplicationContext.getInstance().setActiveActivity(this);
        
        mapView = (MapView) findViewById(R.id.mapview);
        mapView.setBuiltInZoomControls(true);        
        mapOverlays = mapView.getOverlays();
        overlayIconSize = ApplicationContext.getDeviceHeight() / 16;
        
        mCategoryIcons = new SparseIntArray();
        
        // getExtras() returns null for an intent without extras, so this screen must be started
        // with at least the "lang" and "proj" extras.
        mLang = getIntent().getExtras().getString("lang");
        mProjectId = getIntent().getExtras().getInt("proj");
        hasCategories = getIntent().getBooleanExtra("has_cats", false);
        coordId = getIntent().getIntExtra("coord_id", 0);
        // Drawing always starts in satellite mode; restoreState runs only after onCreate returns,
        // so a restored mode takes effect on the next redraw.
        mMode = "sat";
        
        //itt kell megoldani a gps koordinátákat
        if (coordId != 0)
        {
        	//Kiválasztott POI
        	GpsCoordinates coord = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByPriKey(coordId, mLang);
        	// In single-coordinate mode the list holds exactly the one looked-up coordinate.
        	mGpsCoordinates = new ArrayList<GpsCoordinates>();
        	mGpsCoordinates.add(coord);
        	
        	GpsCategories cat = GpsCategoriesDAO.getInstance(ApplicationContext.getAppContext()).selectByPriKey(coord.getGpsCategoryId(), mLang);
        	mGpsCategories = new ArrayList<GpsCategories>();
        	if (cat != null)
        		mGpsCategories.add(cat);

        	if (mGpsCategories.isEmpty()) //amennyiben nincs kategória, adjunk egyet neki
        		mGpsCategories.add(0, new GpsCategories(0, getString(R.string.gmaps_no_category), 0, 0, null, ""));
        }
        else if (hasCategories)
        {
        	// When a "cats" extra is present, those ids become the selection, and the
        	// content-based lists are loaded only if the fewer-than-two-categories fallback below
        	// runs.
        	mSelectedCategories = getIntent().getIntegerArrayListExtra("cats");
        	if (mSelectedCategories == null) {
        		mSelectedCategories = new ArrayList<Integer>();

                // Without a "cats" extra, every category of the given content starts selected.
                mContentIds = getIntent().getIntegerArrayListExtra("ids");
                mGpsCategories = GpsCategoriesDAO.getInstance(this).selectByContentIds(mContentIds, mLang);
                if (mGpsCategories.isEmpty()) //amennyiben nincs kategória, adjunk egyet neki
                	mGpsCategories.add(0, new GpsCategories(0, getString(R.string.gmaps_no_category), 0, 0, null, ""));
                mGpsCoordinates = GpsCoordinatesDAO.getInstance(this).selectByContentIds(mContentIds, mLang);
                for (int i = 0; i < mGpsCategories.size(); i++)
                	mSelectedCategories.add(mGpsCategories.get(i).getGpsCategoryId());
            }
        	// Project POIs are appended as coordinates, with the POI id in the first constructor
        	// slot and zeros for the remaining numeric fields.
        	mAllGpsCoordinates = GpsCoordinatesDAO.getInstance(this).selectByProjectId(mProjectId, mLang);
        	ArrayList<Poi> poik = PoiDAO.getInstance(this).selectByProjectId(mProjectId, mLang);
			if( ! poik.isEmpty()){
				for(Poi p : poik){
					mAllGpsCoordinates.add(new GpsCoordinates(p.getPoiId(), p.getGpsLat(), p.getGpsLng(), p.getGpsCategoryId(), p.getTitle(), p.getDescription(), p.getLang(), 0, p.getProjectId(), 0, 0));
				}
			}
        	mAllGpsCategories = GpsCategoriesDAO.getInstance(this).selectByProjectId(mProjectId, mLang);
        	// With zero or one project category the category mode adds nothing, so it is switched
        	// off and the content-id points are used; for example, a project with one category
        	// also hides the categories menu item.
        	if( mAllGpsCategories.size() < 2 ){
        		hasCategories = false;            		
				mContentIds = getIntent().getIntegerArrayListExtra("ids");
				mGpsCoordinates = GpsCoordinatesDAO.getInstance(this).selectByContentIds(mContentIds, mLang);
	            mGpsCategories = GpsCategoriesDAO.getInstance(this).selectByContentIds(mContentIds, mLang);

	            if (mGpsCategories.isEmpty()) //amennyiben nincs kategória, adjunk egyet neki
                	mGpsCategories.add(0, new GpsCategories(0, getString(R.string.gmaps_no_category), 0, 0, null, ""));
	            
	            for(int i = 0; i < mGpsCategories.size(); i++)
	            	mSelectedCategories.add(mGpsCategories.get(i).getGpsCategoryId());
			} 
        	// Records the icon file ids of all project categories so that their markers are built
        	// below.
        	for (GpsCategories category : mAllGpsCategories)
				mCategoryIcons.put(category.getGpsCategoryId(), category.getIcon());

        	// Fills categoryIconPaths for the dialog adapter: id 0, and any category whose file
        	// path is empty, both map to DEFAULT_MARKER.
        	for(int i = 0; i < mAllGpsCategories.size(); i++)
		    {
        		int categoryId = mAllGpsCategories.get(i).getGpsCategoryId();
        		if( categoryId == 0)
        			categoryIconPaths.put(categoryId, DEFAULT_MARKER);
        		else
        		{
	        		String path = FileDAO.getInstance(ApplicationContext.getAppContext()).selectPathByGpsCategoryId(categoryId, mLang);
	        		if( ! Toolkit.isNullOrEmpty(path) )
	        			categoryIconPaths.put(categoryId, path );
	        		else
	        			categoryIconPaths.put(categoryId, DEFAULT_MARKER);
        		}
		    }
        	
        	  //kikeresem az összes lehetséges kategóriát egyenkénti eldöntésre a mAllGpsCategories-ból
        	  mCheckMap = new SparseIntArray();
        	  // The check map is keyed by every project category, so the dialog can show each one
        	  // as checked or unchecked.
        	  for (GpsCategories category : mAllGpsCategories)
        	  {
        		  mCheckMap.append(category.getGpsCategoryId(), mSelectedCategories.contains(category.getGpsCategoryId()) ? 1 : 0);
        	  }
        }
        else
        {
        	// Plain content mode: the coordinates and categories come only from the passed content
        	// ids.
        	mContentIds = getIntent().getIntegerArrayListExtra("ids");
            mGpsCoordinates = GpsCoordinatesDAO.getInstance(this).selectByContentIds(mContentIds, mLang);
            mGpsCategories = GpsCategoriesDAO.getInstance(this).selectByContentIds(mContentIds, mLang);
            if (mGpsCategories.isEmpty()) //amennyiben nincs kategória, adjunk egyet neki
            	mGpsCategories.add(0, new GpsCategories(0, getString(R.string.gmaps_no_category), 0, 0, null, ""));
        }
        
        // Adds the shown categories to the icon table; an id already present is simply overwritten
        // with its icon id.
        if( mGpsCategories != null)
		    for(GpsCategories cat : mGpsCategories)
		    	mCategoryIcons.put(cat.getGpsCategoryId(), cat.getIcon());
        
        //#Kategória ikonok feltöltése
        mOverlayIcons.put(0, scaleOverlayIcon(getResources().getDrawable(R.drawable.jelolo2), overlayIconSize));
        for( int i=0; i < mCategoryIcons.size(); i++)
        {
        	int fileId = mCategoryIcons.get(mCategoryIcons.keyAt(i));
        	if (fileId == 0)
        	{
        	  try (InputStream in = this.getAssets().open(DEFAULT_MARKER))
        		{
        			Drawable icon = Drawable.createFromStream(in, null);
        			mOverlayIcons.put(mCategoryIcons.keyAt(i), scaleOverlayIcon(icon, overlayIconSize));
        		} catch ( IOException e)
        		{
        			e.printStackTrace();
        		}
        	}
        	else
        	{
	            Files f = FileDAO.getInstance(this).selectById(fileId);
	            if (f != null)
	            {
	            	
	            	String path = getFilesDir() + "/" + f.getPath().replace("file://", "");	    
		            try
		            {
		            	// For an unreadable file createFromPath yields null, scaleOverlayIcon then
		            	// returns null, and Hashtable.put throws on the null value. The catch
		            	// below logs the path and leaves no entry, so displayPoints later uses the
		            	// default marker.
		            	Drawable icon = BitmapDrawable.createFromPath(path); //elkapjuk az esetleg usernél elmenő ikon fájlt
		            	
		                mOverlayIcons.put(mCategoryIcons.keyAt(i), scaleOverlayIcon(icon, overlayIconSize));	                
		            }
		            catch( Exception e )
		            {
		              e.printStackTrace(); 
		              Log.d(TAG, String.format("Category icon file not found: %s", path));
		            }
	            }
        	}
        }
        //#Kategória ikonok feltöltése vége

        startWithCategoryHandler = getIntent().getBooleanExtra("cat_handler", false);
        // In this case nothing is drawn until the category dialog's OK button calls displayPoints.
        if (startWithCategoryHandler)
        	categoryHandler();
        else
        {
        	// draw content information on map
	        Runnable task = new Runnable(){
	        	@Override
	        	public void run() {
	        		displayPoints();
	     	       	mapView.postInvalidate();
	        	}
	        };
	        
	        mapView.postInvalidate();
	        task.run();
        }
    }
    
    //Ez convertálja a coordinátát MyOverlayItem formátumra
	 public MyOverlayItem GPStoOLI(GpsCoordinates gps){
		int latitude = (int)(gps.getGpsLat()*1E6);
		int longitude = (int)(gps.getGpsLng()*1E6);
		GeoPoint location = new GeoPoint(latitude, longitude);
		String title = gps.getTitle();
		String description = gps.getDescription();
		// The regex "\\\\" matches one literal backslash.
		title = title.replaceAll("\\\\", "");
		description = description.replaceAll("\\\\", "");
		if( Toolkit.isNullOrEmpty(title)){
			title = description;
			description = "";
		}
		return new MyOverlayItem(location, title, description, gps.getContentId(), mLang);
	}

	@Override
	protected boolean isLocationDisplayed() {
		return super.isLocationDisplayed();
	}

	/**
	 * No routes are drawn on this map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Scales a bitmap drawable to fit inside a square of dpToPx(squareSize) while keeping its
	 * aspect ratio. For example, a 100x50 bitmap with a 75 px bound gives xScale 0.75 and yScale
	 * 1.5, so scale 0.75 and about 75x38. A null or non-bitmap drawable fails the cast, is logged,
	 * and is returned unchanged.
	 */
	private Drawable scaleOverlayIcon(Drawable drawable, int squareSize)
	{
		try {
			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
	
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int bounding = dpToPx(squareSize);
			
			// Determine how much to scale: the dimension requiring less scaling is
			// closer to the its side. This way the image always stays inside your
			// bounding box AND either x/y axis touches it.  
			float xScale = ((float) bounding) / width;
			float yScale = ((float) bounding) / height;
			float scale = (xScale <= yScale) ? xScale : yScale;
			// Create a matrix for the scaling and add the scaling data  
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			// Create a new scaled bitmap
			Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			width = scaledBitmap.getWidth(); // re-use
			height = scaledBitmap.getHeight(); // re-use
			BitmapDrawable result = new BitmapDrawable(scaledBitmap);
			drawable = result.getCurrent();
		} catch ( Exception e) {
			e.printStackTrace();
		}
		return drawable;
	}
	
	/**
	 * Converts dp to pixels with the display density, for example 50 dp at density 2.0 gives 100
	 * px.
	 */
	private int dpToPx(int dp)
	{
	    float density = getApplicationContext().getResources().getDisplayMetrics().density;
	    return Math.round((float) dp * density);
	}	
	
	/**
	 * Function draw points on map
	 */
    protected void displayPoints() {
		if( mMode.equals("sat"))
			mapView.setSatellite(true);
		else mapView.setSatellite(false);
			
        // Clearing all overlays drops the location overlay too. It is created on the first draw
        // and added again on each redraw; onResume enables it and onPause disables it.
        mapOverlays.clear();
        if (mMyLocationOverlay == null)
        	mMyLocationOverlay = new FixedMyLocationOverlay(this, mapView);
        mapOverlays.add(mMyLocationOverlay);

		// mPoints is rebuilt on every draw, so the bounding box always matches the markers now
		// shown.
		mPoints = new ArrayList<GpsCoordinates>();		
		// Each coordinate gets its own itemized overlay carrying its category's icon, so N points
		// produce N overlays plus the location overlay.
		if( ! hasCategories ){
			
			for(int j = 0; j < mGpsCoordinates.size(); j++){
				
				GpsCoordinates coord = mGpsCoordinates.get(j);
				int categoryId = mGpsCoordinates.get(j).getGpsCategoryId();
				
				// fall back to the default marker for categories without an icon
				if( mOverlayIcons.get(categoryId) == null)
					mOverlayIcons.put(categoryId, scaleOverlayIcon(getResources().getDrawable(R.drawable.jelolo2), overlayIconSize));
					
				MyItemizedOverlay itemizedoverlay = new MyItemizedOverlay(mOverlayIcons.get(categoryId), mapView);
				MyOverlayItem point = GPStoOLI(coord);  	
				if( point != null ) {
					itemizedoverlay.addOverlay(point);
					mPoints.add(coord);
				}
				mapOverlays.add(itemizedoverlay);
			}
		} else {
			// Category mode queries coordinates and POIs by the current selection on each redraw,
			// then fits the view. The other branch does not zoom here; onResume zooms it because
			// mPoints is no longer null.
			List<GpsCoordinates> points = GpsCoordinatesDAO.getInstance(ApplicationContext.getAppContext()).selectByCategoryIds(mSelectedCategories, mLang);
            ArrayList<Poi> poik = PoiDAO.getInstance(ApplicationContext.getAppContext()).selectByCategoryIds(mSelectedCategories, mLang);
            if( ! poik.isEmpty()){
            	for(Poi p : poik){
            		points.add(new GpsCoordinates(p.getPoiId(), p.getGpsLat(), p.getGpsLng(), p.getGpsCategoryId(), p.getTitle(), p.getDescription(), p.getLang(), 0, p.getProjectId(), 0, 0));
            	}
            }
			for(int i = 0; i < points.size(); i++)
			{
				if( mOverlayIcons.get(points.get(i).getGpsCategoryId()) == null)
					mOverlayIcons.put(points.get(i).getGpsCategoryId(), scaleOverlayIcon(getResources().getDrawable(R.drawable.jelolo2), overlayIconSize));

				MyItemizedOverlay itemizedoverlay = new MyItemizedOverlay(mOverlayIcons.get(points.get(i).getGpsCategoryId()), mapView);
				MyOverlayItem point = GPStoOLI(points.get(i));  	
				if( point != null ) {
					itemizedoverlay.addOverlay(point);
					mPoints.add(points.get(i));
				}
				mapOverlays.add(itemizedoverlay);
			}
	
			setZoomToContent(mapView);
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The "mode" and "selected_categories" extras of the result replace the current state
		// before the redraw.
		if (requestCode == GMAPS_SETTINGS_CODE) {
			Bundle state = data.getExtras();
			if (state != null) {
				mMode = state.getString("mode");
				mSelectedCategories = state.getIntegerArrayList("selected_categories");
				for (int j: mSelectedCategories)
					Log.d(TAG, "selected: " + j);

				displayPoints();
				mapView.postInvalidate();
			}
		} else
			super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.mapmenu, menu);
    	return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		// Any other menu item is ignored, but it is still reported as handled.
		if (itemId == R.id.map_settings_menuitem)
			mapModeHandler();
		else if (itemId == R.id.map_categories_menuitem)
			categoryHandler();
		
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The categories item is offered only while category mode is active.
		menu.findItem(R.id.map_categories_menuitem).setVisible(hasCategories);
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Builds one radio button per entry of the map array: index 0 sets "sat" and any other index
	 * sets "road". The mode changes as soon as a button is clicked, and the OK button triggers the
	 * redraw.
	 */
	protected void mapModeHandler() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_singlechoice);

		TextView title = (TextView) dialog.findViewById(R.id.title_lbl);
		title.setText(R.string.btn_settings);
		// Captured so that OK redraws only when a click assigned a different mode object.
		final String oldMode = mMode;
		CharSequence[] itemNames = getResources().getStringArray(R.array.map);
		int selected = "sat".equals(mMode) ? 0 : 1;
		final RadioGroup radio_group = (RadioGroup) dialog.findViewById(R.id.radio_group);
		final Button ok_button = (Button) dialog.findViewById(R.id.ok_btn);
		ok_button.setText(R.string.btn_ok);
		
		for (int i = 0; i < itemNames.length; i++) {
			final int rb_index = i;
			final RadioButton rb = new RadioButton(this);
			rb.setText(itemNames[i]);
			rb.setTextColor(Color.BLACK);
			rb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rb_index == 0)
						mMode = "sat";
					else mMode = "road";
				}
			});
			radio_group.addView(rb);
		}
		((RadioButton)radio_group.getChildAt(selected)).setChecked(true);
		
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// changing mode requires to redraw content on map
				if (mMode != oldMode) 
					displayPoints();
				
				dialog.dismiss();
			}
		});

	    dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.show();
	}
	
	/**
	 * Lists all project categories with their icon paths and the current selection. OK takes the
	 * checked ids and redraws, and in category mode that redraw also refits the zoom.
	 */
	public void categoryHandler() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_listview);

		TextView title = (TextView) dialog.findViewById(R.id.title_lbl);
		title.setText(getResources().getString(R.string.btn_category));
		
		ListView list_view = (ListView) dialog.findViewById(R.id.list_view);
		final GMapsSettingsAdapter myAdapter = new GMapsSettingsAdapter(this, categoryIconPaths, mAllGpsCategories, null, mSelectedCategories);
		list_view.setAdapter(myAdapter);
		
		Button ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectedCategories = myAdapter.getCheckedCategories(); 
				displayPoints();
				mapView.postInvalidate();
				dialog.dismiss();
			}
		});
		
	    dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	@Override
	public void onPause() {
		super.onPause();

    	if (mMyLocationOverlay != null)
    		mMyLocationOverlay.disableMyLocation(); // disable location service
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate, so the restored values apply from the next redraw.
		restoreState(savedInstanceState);
	}

	/**
	 * Gets parameters from given bundle object
	 * @param state - bundle object with stored parameters
	 */
	protected void restoreState(Bundle state) {
		// Missing values fall back to the default project, the content language, "road", and empty
		// id lists.
		if (state != null) {
			mProjectId = state.getInt("proj", ApplicationContext.getDefaultProject());	
			mLang = state.getString("lang");
			if (Toolkit.isNullOrEmpty(mLang))
				mLang = ApplicationContext.getContentLang();
			mMode = state.getString("mode");
			if (Toolkit.isNullOrEmpty(mMode))
				mMode = "road";
			mContentIds = state.getIntegerArrayList("ids");
			if (mContentIds == null)
				mContentIds = new ArrayList<Integer>();
			mSelectedCategories = state.getIntegerArrayList("selected_categories");
			if (mSelectedCategories == null)
				mSelectedCategories = new ArrayList<Integer>();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Once a draw has happened, the view is refit to the drawn points each time the screen
		// resumes.
		if (mPoints != null) {
			mapView = (MapView) findViewById(R.id.mapview);
			if (mapView != null)
				setZoomToContent(mapView);
		}
		
		if (mMyLocationOverlay != null)
			mMyLocationOverlay.enableMyLocation(); // enable updating position automatically
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the keys that restoreState reads back.
		outState.putInt("proj", mProjectId);
		outState.putString("lang", mLang);
		outState.putString("mode", mMode);
		outState.putIntegerArrayList("ids", mContentIds);
		outState.putIntegerArrayList("selected_categories", mSelectedCategories);
	}

	/**
	 * Gets zoom level of current map view
	 */
	public void saveZoomLevel() {
		// The current level is stored only if the map view is found in the layout.
		mapView = (MapView) findViewById(R.id.mapview);
		if (mapView != null)
			mZoomLevel = mapView.getZoomLevel();
	}

	public void setZoomLevel(int level) {
		mZoomLevel = level;
	}

	/**
	 * Calculates geo position of bounding rect containing all gps coordinates.
	 */
	private void calculateMinMaxCoords() {
		mMaxLatitude = (int)(-81*1E6);
		mMaxLongitude = (int)(-181*1E6);
		mMinLatitude = (int)(81*1E6);
		mMinLongitude = (int)(181*1E6);
		for (GpsCoordinates coord : mPoints) {
			int latitude = (int)(coord.getGpsLat() * 1E6);
			int longitude = (int)(coord.getGpsLng() * 1E6);
			mMinLatitude = (mMinLatitude > latitude) ? latitude : mMinLatitude; 
			mMaxLatitude = (mMaxLatitude >= latitude) ? mMaxLatitude : latitude;
			mMinLongitude = (mMinLongitude > longitude) ? longitude : mMinLongitude;
			mMaxLongitude = (mMaxLongitude >= longitude) ? mMaxLongitude : longitude;
		}
	}
	
	/**
	 * Sets zoom level to display all gps points
	 */
	protected void setZoomToContent(final MapView mapView)
	{
		// With one point, the map centers on it at zoom 18. With more, it fits the span and
		// centers on the midpoint; the example in calculateMinMaxCoords gives a span of 100000 by
		// 200000 centered at (47550000, 19100000). With no points the view is left unchanged.
		calculateMinMaxCoords();
		MapController mc = mapView.getController();
		if( mPoints.size() == 1)
		{
			Log.d(TAG, "mPoints.size() == 1");
			GeoPoint point = new GeoPoint((int)(mPoints.get(0).getGpsLat() * 1E6), (int)(mPoints.get(0).getGpsLng() * 1E6));
			mc.setZoom(DEFAULT_ZOOM_LEVEL);
			mc.animateTo(point, new Runnable() {
				public void run() {
					// Runs after the animation finishes, so mZoomLevel reflects the final level.
					mZoomLevel = mapView.getZoomLevel();
				}
			});
		}
		else 
		if( mPoints.size() > 1)
		{
			Log.d(TAG, "mPoints.size() > 1");
			mc.zoomToSpan(mMaxLatitude - mMinLatitude, mMaxLongitude - mMinLongitude);
			mc.animateTo(new GeoPoint((mMaxLatitude + mMinLatitude)/2,(mMaxLongitude + mMinLongitude)/2), new Runnable() {
				public void run() {
					mZoomLevel = mapView.getZoomLevel();
				}
			});
		}
	}
	
	/**
	 * Category id mapped to an icon path for the category dialog. Field initializers run before
	 * onCreate, so it exists even though it is declared last, but it is filled only in category
	 * mode.
	 */
	Hashtable<Integer, String> categoryIconPaths = new Hashtable<Integer, String>();
}
