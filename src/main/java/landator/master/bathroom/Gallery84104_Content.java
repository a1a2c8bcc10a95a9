package landator.master.bathroom;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/*
 * Swipeable photo viewer for the photos of gallery 84104.
 */
public class Gallery84104_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    
    // When requesting permissions, this is the request code
    private int permissionRequestCode;
    
    int currentPosition = -1;
    /**
     * The pager widget, which handles animation and allows swiping horizontally
     * to access previous and next photo screens.
     */
    PhotoViewPager photoPager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    PhotoPagerAdapter pagerAdapter;

    // Only set starting photo index once when we are first created. If this 
    // variable is true, set photoPager position to start position in intent 
    // extra, if available.
    private boolean restoreStartIndex = true;

    // Option settings: 
    //
    //    wallpaperEnabled: enables menu items for setting a photo as wallpaper.
    //
    //    shareEnabled: enables share photo capability. This code makes 
    //       the photo content available using a content provider.
    //
    //    captionsAllowed: when true, the options menu will include item for 
    //       toggling photo captions.
    //
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsAllowed = true;

    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        private WallpaperChangeReceiver() {
        }

        // Show a wallpaper changed message when system wallpaper changes
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Only wallpaper changes started from this screen produce the toast. The flag is
            // cleared here so that later wallpaper changes made elsewhere stay silent.
            if (wallpaperInProgress) {
                final Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, 
                        Toast.LENGTH_LONG);
                toast.show();
                wallpaperInProgress = false;
            }
        }
    }
    
    private boolean wallpaperInProgress = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
   
    private AdController adController = null;
    /**
     * Must stay below captionsAllowed, because a field initializer cannot read a field declared
     * after it.
     */
    private boolean captionsVisible = captionsAllowed;

    private ImageCache imageCache = null;
    
    /**
     * The main adapter that backs the photoPager ViewPager widget. The 
     * fragments are maintained in a map of weak references. If a fragment 
     * is instantiated for an existing position, it replaces the weak reference
     * at that position. When an object is destroyed, its weak reference is cleared.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter  {
     
    	/**
    	 * weak references to photo viewer fragments by position
    	 */
    	Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
    	
    	public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

		@Override
    	public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Clear the weak reference to the destroyed object
            WeakReference<Fragment> frag = fragmentRefs.get(position);
            // The map entry stays after destroy, holding a cleared reference. Readers must treat
            // get() returning null as "no live fragment".
            if (frag != null) {
            	frag.clear();
            }
    	}
    	
		/**
		 * Return the number of views available. 
		 */
		@Override
		public int getCount() {
			return getResources().getStringArray(R.array.Gallery84104_photo_files).length;
		}

		/**
		 * Return the Fragment associated with a specified position.
		 */
		@Override
		public Fragment getItem(int position) {
			PhotoViewerFragment f = null;
			Resources res = getResources();
			if (res != null) {
				String[] photoFiles = res.getStringArray(R.array.Gallery84104_photo_files);
				String[] titles = res.getStringArray(R.array.Gallery84104_photo_titles);
				String[] captions = res.getStringArray(R.array.Gallery84104_photo_captions);
				// All three arrays are indexed by the same position. The titles and captions
				// arrays therefore need at least as many entries as the photo file array that
				// getCount reports.
				if (photoFiles != null && titles != null && captions != null) {
	            String imageUrl = "Gallery84104/gallery_581266_182190_84104/" + photoFiles[position];
	            f = PhotoViewerFragment.newInstance(imageUrl, titles[position], captions[position],
                    captionsVisible, imageCache);
				}
			}
			return f;
		}
		
		/**
		 * Instantiate the fragment object and 
		 * add a weak reference to the fragment to our map of fragments.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The base class returns the fragment already added for this position if there is one,
			// and calls getItem only otherwise.
			Object obj =  super.instantiateItem(container, position);
			if (obj != null) {
				PhotoViewerFragment frag = (PhotoViewerFragment) obj;
	      		// The previous reference is cleared before being replaced, so anyone still holding
	      		// it sees null rather than an outdated fragment.
	      		WeakReference<Fragment> oldRef = fragmentRefs.get(position);
	      		// if not null, overwrite old fragment reference 
	      		if (oldRef != null) {
	      			oldRef.clear();
	      		}
	      		fragmentRefs.put(position, new WeakReference<Fragment>(frag));
			}
			return obj;
		}
    	
    }  // end of PhotoPagerAdapter class
	
	/**
	 * Respond to context item selections, e.g. from long taps. 
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int pos =  photoPager.getCurrentItem();
        boolean handled = (pos != -1);
        if (handled) {
        	switch (item.getGroupId()) {
	        	// Group ids 1 and 3 match those added in onCreateContextMenu. Group 2 is accepted
	        	// but does nothing.
	        	case 1: // wallpaper
	        		if (wallpaperEnabled)
                    checkPermissionThenSetWallpaper();
	        		break;
	        	case 2: // captions
	        		break;
	        	case 3: // share
	        		if (shareEnabled) {
		        		Intent shareIntent = createShareIntent(pos);
		        		if (shareIntent != null)
		        			startActivity(shareIntent);
	        		}
	        		break;
	        	default:
	        		handled = super.onContextItemSelected(item);
        	}
        } else
            handled = super.onContextItemSelected(item);
		return handled;
	}
	
	/**
     * Save the specified photo in the user's public photo directory for pictures.
     * Requires WRITE_EXTERNAL_STORAGE permission.
     * @param position - index of photo
     * @return the URI of the target file, or null if the photo has no asset path. 
     */
    private Uri exportPhotoToPictures(int position, boolean wallpaperRequested) 
    {
	    File f = null;
	    long api = Build.VERSION.SDK_INT; 
	    String fname =  ""; // File name (only) - not complete URI!
	    String fullname = ""; // path of the photo in the assets folder  
	    String ext = ""; // file extension 
	    fullname = getPhotoAssetPath(position);
	    // The comparison is by reference, not content. It works because getPhotoAssetPath returns
	    // the same "" literal whenever it finds no path, and string literals are interned. The
	    // same check appears at each later use of getPhotoAssetPath.
	    if (fullname != "") {
        Uri uri = Uri.parse(fullname);
        if (uri != null) {
            fname = uri.getLastPathSegment();
            // Asset file names need a dot. Without one, lastIndexOf returns -1 and substring(-1)
            // throws. Example: "01.jpg" gives ext ".jpg".
            ext = fname.substring(fname.lastIndexOf(".")); 
            // For wallpaper, the copy is always named "wallpaper" plus the photo's own extension.
            // Through uniqueFileUri, repeated exports become wallpaper.jpg, wallpaper1.jpg,
            // wallpaper2.jpg and so on.
            if (wallpaperRequested) {
            	if (fname == null || "".equals(fname)) {
                    fname = "wallpaper";
                    ext = ".jpg";
            	}
            	else {
                    ext = fname.substring(fname.lastIndexOf(".")); 
                    fname = "wallpaper";
            	}
            } else if (fname == null || "".equals(fname)) {
                fname = "image";
                ext = ".jpg";
            }
	    File path = null;
	    if (api >= Build.VERSION_CODES.FROYO) {
	        path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
          		  File.separator + "Master Bathroom"); 
	    } else {
	        path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" 
	        		+ File.separator + "Master Bathroom");
	    }
	    if (!path.exists())
	        path.mkdirs();
	    String s = path.getAbsolutePath();
	    if (s != null)
	    	s = uniqueFileUri(s, fname, ext);  
	    Uri fileUri = null;
	    if (s != null) {
	        fileUri = Uri.parse(s);
	        if (fileUri != null)
	        	f = new File(fileUri.getPath());
	    }
	    if (f != null) {
		    try {
		       // openFd only works for assets stored uncompressed in the package. Otherwise it
		       // throws an IOException, which is caught here.
		       copyAssetToFile(getResources().getAssets().openFd(fullname), f); 
		       // Update the media scanner
		       sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
		    } catch (IOException e) {
		        e.printStackTrace();
		        f.delete();
		        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		    }
	    } 
	    // fileUri is returned even when the copy failed, so callers cannot rely on the file
	    // existing: a partial copy is deleted. applyPhotoAsWallpaper checks file.exists() before
	    // inserting a MediaStore row.
	    return fileUri;
        }
	    }
	    return null;
    }
    
    
    private static String uniqueFileUri(String dir, String name, String extension) 
    {
        String fname = name + extension;
        File file = new File(dir, fname);
        int i = 0;
        while (file.exists()) {
            i++;
            fname = name + i + extension;
            file = new File(dir, fname);
        }
        // return file: URI 
        return "file://" + dir + File.separator + fname ;
    }
    
    
    /** 
     * Check that STORAGE permission is granted; if it is, 
     * setWallpaper. Otherwise, request the permission.
     */
     private void checkPermissionThenSetWallpaper() { 
    	    // Must equal case 2 in onRequestPermissionsResult, the only request code there that
    	    // goes on to set the wallpaper.
    	    permissionRequestCode = 2;
    	    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
    	        // Should we show an explanation?
    	        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
    	                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
    	            // Show an explanation to the user; if the user accepts,
    	            // request the permission.
    	        	
    	        	String message = getString(R.string.file_save_permission_request);
    	        	DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() 
    	        	{
        	            @Override
        	            public void onClick(DialogInterface dialog, int id) {
        	                // Only the positive button requests the permission. The negative
        	                // button closes the dialog, and the wallpaper is not set.
        	                switch (id) {
        	            	case DialogInterface.BUTTON_POSITIVE:
        	                    ActivityCompat.requestPermissions(Gallery84104_Content.this,
        	                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
        	                            permissionRequestCode);
        	            	    break;
        	            	case DialogInterface.BUTTON_NEGATIVE:
       	            	    	break;
        	                }
        	            }
        	        };
        	        new android.support.v7.app.AlertDialog.Builder(this)
        	               .setMessage(message)
        	               .setPositiveButton(android.R.string.ok, clickListener)
        	               .setNegativeButton(android.R.string.cancel, clickListener)
        	               .create()
        	               .show();
    	        	
    	        } else {
    	            // No explanation needed, we can request the permission.
    	            ActivityCompat.requestPermissions(this,
    	                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
    	                    permissionRequestCode);
    	        }
    	    } else {
                applyPhotoAsWallpaper(photoPager.getCurrentItem());
    	    }
    	}
    
	
	/**
	 * Set a specified photo as wallpaper. 
	 * 
	 * On newer systems, this first saves a file copy, then offers the file
	 * to a "set as" activity.
	 */
	private void applyPhotoAsWallpaper(int position) {
		String fname = "";
    	if (wallpaperEnabled) {
            // Below API 9, unless the chooser is preferred, the asset is streamed straight into
            // WallpaperManager without a file copy.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
                    && !WallpaperSupport.useChooser()) {
		          fname = getPhotoAssetPath(position);  
    		      if (fname != "") { 
        				InputStream stream;
        				try { 
    				    // The flag is raised before setStream so the change broadcast finds it
    				    // set. It is lowered again on IOException so no success toast follows a
    				    // failure.
    				    wallpaperInProgress = true;
                            stream = getResources().getAssets().open(fname);
    					try (stream) {
    						WallpaperManager.getInstance(this).setStream(stream);
    					}
    				} catch (IOException e) {
    					wallpaperInProgress = false;
    					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    				}
    		      }
            } else { // run Intent.ACTION_ATTACH_DATA to set as wallpaper
            	if (wallpaperEnabled) {
            		fname = getPhotoAssetPath(position);  
            		if (fname != "") {
            			// wallpaperEnabled is always true inside this branch, so the exported copy
            			// is named "wallpaper".
            			Uri uri = exportPhotoToPictures(position, wallpaperEnabled);
		            	File file = new File(uri.getPath());  
		            	String path = file.getAbsolutePath();
		            	Cursor cursor = getContentResolver().query(
		            			       MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.ImageColumns._ID },
		            			       MediaStore.Images.Media.DATA + "=? ", 
		            			       new String[] { path }, null );
		            	if (cursor != null && cursor.moveToFirst() ) {
		            		int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
		            		uri =  Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		            	} else if (file.exists()) {
		            		ContentValues values = new ContentValues();
		            		values.put(MediaStore.Images.Media.DATA, path);
		            		uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		            	} else {
		            		uri = null;
		            	}
		            	if (cursor != null) {
		            		cursor.close();
		            	}
		            	if (uri != null) {
			            	Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
			            	attachIntent.setDataAndType(uri, "image/*");
			            	attachIntent.putExtra("mimeType", "image/*");
			            	Intent chooser = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title)); 
			                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            	try {
			            		startActivity(chooser);
			            	} catch (ActivityNotFoundException e) {
			            		// Reached only when no activity handles ACTION_ATTACH_DATA. Then
			            		// either the fallback UI or the direct WallpaperManager path is
			            		// used.
			            		if (WallpaperSupport.hasFallback()) 
			            			WallpaperSupport.showFallback(this);
			            		else {
	                                try {
	                                    if (fname != "") { 
		                    				InputStream stream;
		                    				try { 
		                				    wallpaperInProgress = true;
		                                        stream = getResources().getAssets().open(fname);
		            					try (stream) {
		            						WallpaperManager.getInstance(this).setStream(stream);
		            					}
		                    			} catch (IOException e2) {
		                    				wallpaperInProgress = false;
		                    				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		                    			}
	                                    }
	                                	}
	                                catch (java.lang.NullPointerException ne) { }
			            		}
			            	}
		            	}
            		}
            	}
            }
    	}  
	}
    
    /** Copy asset file to a specified out file. */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File outFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Copies in 8 KB chunks. write uses only the bytes actually read, so the last partial
            // chunk is not padded.
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
        	e.printStackTrace();
        	// Rethrown after logging so the catch in exportPhotoToPictures sees the failure.
        	throw e;
        } finally {
            try {
				if (in != null) 
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
        }
    }
    
    /**
     * Create and return a chooser intent for the ACTION_SEND action. 
     * The image is made retrievable through a content Uri served by the
     * app's FileAssetProvider. 
     */
    private Intent createShareIntent(int position) {
    	Intent intent = null;
    	if (shareEnabled) {
        Intent shareIntent = null;
    		if (shareEnabled) {	
	        shareIntent = new Intent(Intent.ACTION_SEND);
	        shareIntent.setType("image/jpeg");
	        String fname = getPhotoAssetPath(position);  
	        if (fname != "") { 
	            String authority  = "landator.master.bathroom.provider.FileAssetProvider";
	            // This Uri only identifies the asset file for the content provider.
	            Uri uri = Uri.parse("content://" + authority + "/" + fname);
	            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
	        } else
	        	shareIntent = null;
	        if (shareIntent != null) {
	            intent = Intent.createChooser(shareIntent, getString(R.string.share_using)); 
	        }
    		}
    	}
        return intent;
    }
    
    /**
     * Get path of asset file containing a photo at specified index.
     * @param index - index of photo image (0-based)
     * @return relative path of asset file (e.g. "Gallery84104/gallery_581266_182190_84104/01.jpg"),
     *         or an empty string for an invalid index
     */
    private String getPhotoAssetPath(int index) {
        String fname = "";
    		String[] fnames = getResources().getStringArray(R.array.Gallery84104_photo_files);
            // Any index outside the array, including -1, yields "".
            if (index >= 0 && index< fnames.length && !"".equals(fnames[index])) {
                fname = "Gallery84104/gallery_581266_182190_84104/" + fnames[index];
            }
        return fname;
    }
    
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}
	
    /**
     * Refresh a specified photo fragment.
     * @param index - index of photo fragment to refresh
     * @param showCaptions - whether captions are shown
     * @param animate - whether the captions fade in or out
     */
    private void refreshFragment(int index, boolean showCaptions, boolean animate) {
    	// Out-of-range indexes are ignored, so callers may pass index + 1 while on the last page.
    	if (index >= 0 && index < pagerAdapter.getCount()) {
            // Goes through instantiateItem so an existing fragment for the index is reused and the
            // weak-reference map stays current.
            PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, index);
            if (f != null) {
            	f.setCaptionsVisible(showCaptions, animate); 
            }
    	}
    }
    
    @Override
    protected boolean isDetailActivity() {
    	return true;
    }
    
	@Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
	 
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
	
	/**
	 * true in application contexts that require an action bar
	 */
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {  
    	super.onCreate(savedInstanceState); 
        setToolbarTitle(R.string.Gallery84104_activity_title);
        if (savedInstanceState != null) {
        	// Defaults to true when the bundle lacks the key.
        	captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
        	captionsVisible = captionsAllowed;
        }
        this.imageCache = ImageCache.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy. The two must stay paired: a missing
        // unregister leaks the receiver, and unregistering one that was never registered throws.
        registerReceiver(wallpaperReceiver, filter);
       
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        
        photoPager = (PhotoViewPager) findViewById(R.id.pager);
        // Set the margin between pages
        final int pageMargin = 
        		(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        photoPager.setPageMargin(pageMargin);
        
        photoPager.setAdapter(pagerAdapter);
        photoPager.setOnPageChangeListener(this);      

        // set starting position
        if (restoreStartIndex) {
        	int indexPosition = -1;
            Bundle extras = getIntent().getExtras();
            if( extras != null ) {
            	// With the extra missing, -1 leaves the pager where setAdapter placed it.
            	indexPosition = extras.getInt( "index_position", -1);
            }
            if (indexPosition != -1) {
            	photoPager.setCurrentItem(indexPosition, false);
            }
        }
        
    	LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
    	AdLoader.loadAd(this, adLayout, AdConfig.AdPlacements.CONTENT);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	// Unregister wallpaper receiver
        unregisterReceiver(wallpaperReceiver);
    }
    
	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
    }	 

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material"); 
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	    // Refreshes the page at position and the one after it. refreshFragment drops position + 1
	    // when it lies past the last page.
	    this.refreshFragment(position, this.captionsVisible, false);
	    this.refreshFragment(position + 1, this.captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
		photoPager.activeView = null;
		this.refreshFragment(position, this.captionsVisible, false);
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	if (outState != null)
    		outState.putBoolean("CaptionState", captionsVisible);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	// Read before the super call, so captionsVisible already holds the saved value while the
    	// base class restores its state.
    	if (savedInstanceState != null)
    		captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    	super.onRestoreInstanceState(savedInstanceState);
    }
    
    /**
     * Initialize the contents of the Activity's standard options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsAllowed) { 
				// Disable toggling captions on / off
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				// Disable "set as wallpaper"
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		
 	    if (shareEnabled) {
		    // Add the share menu item only if share is enabled
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareItem != null) 
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        if (shareItem != null) { 
	        	shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        	shareItem.setIcon(R.drawable.ic_share_black_24dp); 
	        }
        }

        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Creates context menu for long touches
     */
    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) { 
        super.onCreateContextMenu(menu, v, menuInfo);
        
        menu.setHeaderTitle(R.string.photo_context_menu_title);
       
        // Both items share item id 0, so a selection is told apart only by its group id.
        int groupId = 1; // wallpaper group
        int itemId = 0;

        if (wallpaperEnabled) 
        menu.add(groupId, itemId, 0, R.string.photo_context_menu_wallpaper);

        if (shareEnabled) {
        	groupId = 3; // share group
        	menu.add(groupId, itemId, 0, R.string.photo_context_menu_share);
        }
    }
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
       switch (requestCode) {
	       case 2: {
	        // If request is canceled, the result array is empty
	        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	        	// The photo position is read again from the pager here. The position at request
	        	// time is not kept.
	        	applyPhotoAsWallpaper(photoPager.getCurrentItem());
	        }
	        break;
	        }
       default: super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);	
                break;
       }
    }
    

	/**
	 * Respond to the selection of an options menu item. 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.share:
			Intent shareIntent = createShareIntent(photoPager.getCurrentItem());
			startActivity(shareIntent);
			break;
		case R.id.set_as_wallpaper:
            checkPermissionThenSetWallpaper();
			break;
		case R.id.captions: {
			// toggle captions display: refresh the current page, then update
			// every other page that is still alive
            captionsVisible = !captionsVisible; 
            int pos =  photoPager.getCurrentItem();
            refreshFragment(pos, captionsVisible, true);
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
            	WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
            	PhotoViewerFragment f = (PhotoViewerFragment) (ref != null ? ref.get() : null);
            	if (i != pos && f != null) {
            		f.setCaptionsVisible(captionsVisible, false);
            	}
            }
            break;
		}
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	
}
