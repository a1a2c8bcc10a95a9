/*
 * Shows the app's bundled photos as a grid of square thumbnails, opens a detail screen when one is
 * tapped, and offers a long-press menu to set a photo as wallpaper or to share it. onCreate works
 * out the cell size from the display, picks the layout manager and installs PhotoAdapter, which
 * loads each thumbnail through ImageCache. A wallpaper request first checks the storage
 * permission. Once it is granted, setAsWallpaper copies the asset into the public Pictures folder,
 * finds or creates its media-store row and offers it to a "set as" chooser, or otherwise sets the
 * wallpaper directly. wallpaperSetPending is shared with WallpaperReceiver, so a toast appears
 * only after a direct set started here.
 */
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
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Gallery84108 extends landator.master.bathroom.AndromoActivity {

	/**
	 * Binds one grid cell per entry of the thumbnail index array: the item count is that array's
	 * length, and adapter position n always means entry n.
	 */
	public final class PhotoAdapter extends RecyclerView.Adapter {

		/**
		 * The context-menu listener is attached only when at least one menu action is enabled, so
		 * with both wallpaper and sharing off a long press shows no menu.
		 */
		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			
			public PhotoViewHolder(View v) {
				super(v);
				v.setOnClickListener(this);
				if (wallpaperEnabled || shareEnabled) {
					v.setOnCreateContextMenuListener(this);
				}
				thumbnail = (ImageView)v.findViewById(R.id.thumbnail);
				
				// Holders are created after onCreate has set thumbnailSize, so every thumbnail
				// gets the final square cell size, e.g. 360x360 on a 1080-pixel-wide screen.
				if (thumbnail != null) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(lp);
				}
			}

			@Override
			public final void onClick(View v) {
				// The adapter position is passed to the detail screen as is, as the index_position
				// extra.
				int position = getAdapterPosition();
				
				try {
					// The detail activity is looked up by name at run time; if that class cannot
					// be loaded, the tap does nothing.
					final Class<?> detailClass = Class.forName("landator.master.bathroom.Gallery84108_Content");
					Intent intent = new Intent(Gallery84108.this, detailClass);
					// CLEAR_TOP reuses a detail screen already in the task and finishes the
					// activities above it, rather than stacking another copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("index_position", position);
					Navigator.launch(Gallery84108.this, intent);
				} catch (ClassNotFoundException e) {
					return;
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				// Group 1 sets the photo as wallpaper, group 3 shares it
				if (wallpaperEnabled) {
					// The item id carries the adapter position, so onContextItemSelected can tell
					// which photo was pressed; the group id picks the action.
					menu.add(1, position, 0, 
							R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, position, 0, 
							R.string.photo_context_menu_share);
				}
			}
		}
		private Context context;
		private ImageCache imageCache = null;
		private final LayoutInflater inflater;
		/**
		 * Thumbnail names come from the index array, while getPhotoAssetPath reads full-size names
		 * from Gallery84108_photo_files; both are indexed by the same position.
		 */
		String[] photoFiles;
		
		int thumbnailArrayId = R.array.Gallery84108_photo_index_files;

		public PhotoAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(this.context);
			Resources r = Gallery84108.this.getResources();
			photoFiles = r.getStringArray(thumbnailArrayId);
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			PhotoViewHolder pvh = (PhotoViewHolder) holder;
			if (pvh != null && pvh.thumbnail != null) {
				// Builds the asset path as folder plus "/" plus entry; an entry "a.jpg" gives
				// "Gallery84108/gallery_581266_182190_84108/a.jpg".
				StringBuilder sb = new StringBuilder("Gallery84108/gallery_581266_182190_84108");
				sb.append("/");
		        sb.append(photoFiles[position]);
				String filename = sb.toString();
				ImageLoadTask task = new ImageLoadTask(pvh.thumbnail, filename);
				// The view is tagged with the filename before the cache lookup. When the cache
				// returns a drawable at once, it is shown and the tag is cleared; otherwise the
				// tag stays set alongside the task handed to loadDrawable.
				pvh.thumbnail.setTag(filename);
				BitmapDrawable drawable = imageCache.loadDrawable(filename, task);
				if (drawable != null) {
					pvh.thumbnail.setImageDrawable(drawable);
					pvh.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// The view is inflated without attaching it, because RecyclerView adds cells to the
			// parent itself.
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			PhotoViewHolder vh = new PhotoViewHolder(v);
			return vh;
		}
	}
	
	/**
	 * Shows the success toast only while wallpaperSetPending is set, so wallpaper changes made by
	 * other apps or through the chooser give no message, and clearing the flag limits it to one
	 * toast per direct set.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
		
	}
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	
	PhotoAdapter adapter;
	
	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it once from ThemeHelper.
	 */
	int themeId = -1;
	private int lastPosition = -1;
	
	/**
	 * Read once when the activity is constructed. It gates the holder's menu listener, the
	 * wallpaper menu entry and setAsWallpaper.
	 */
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean wallpaperSetPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Stays 0 until onCreate computes the cell width; holders use it for their square layout
	 * params.
	 */
	private int thumbnailSize = 0;
	
	private int columnCount = 0;
	
	@Override
	public String[] getParentClassNamesArray() {
		Resources resources = getResources();
		return resources.getStringArray(R.array.activity_000_classes);
	}
	protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
	// 0 = list, 1 = grid
	private int layoutMode = 1;
	private Uri copyAssetToGallery(int position, boolean isWallpaper) {
		String assetPath = getPhotoAssetPath(position);
		if (assetPath == "") {
			return null;
		}
		
		Uri result = null;
		File outfile = null;
		
		Uri uri = Uri.parse(assetPath);
		if (uri == null) {
			return null;
		}
		String fileName = uri.getLastPathSegment();
		String extension = fileName.substring(fileName.lastIndexOf("."));
		
		if (isWallpaper) {
			if (fileName != null && !"".equals(fileName)) {
				extension = fileName.substring(fileName.lastIndexOf("."));
				fileName = "wallpaper";
			} else {
				extension = ".jpg";
				fileName = "wallpaper";
			}
		} else {
			if (fileName == null || "".equals(fileName)) {
				fileName = "image";
				extension = ".jpg";
			}
		}
		
		
		File imagePath;
		// getExternalStoragePublicDirectory exists from FROYO onward; older releases build the
		// same Pictures path under the external storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			imagePath = new File(Environment.getExternalStoragePublicDirectory(
				    Environment.DIRECTORY_PICTURES), File.separator + "Master Bathroom");
		} else {
			imagePath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Master Bathroom");
		}
		
		// If the folder cannot be created, opening the output file in copyAsset fails and the
		// IOException branch below handles it.
		if (!imagePath.exists()) {
			imagePath.mkdirs();
		}
		String filePath = imagePath.getAbsolutePath();
		
		if (filePath != null) {
			filePath = uniqueFilePath(filePath, fileName, extension);
		}
		
		if (filePath != null) {	
			result = Uri.parse(filePath);
			if (result != null) {
				outfile = new File(result.getPath());
			}
		}
		
		if (outfile != null) {
			try {
				// AssetManager.openFd works only for assets stored uncompressed in the package; a
				// compressed asset throws here and takes the IOException branch.
				copyAsset(getResources().getAssets().openFd(assetPath),	outfile);
				// Scanning runs asynchronously, which is why setAsWallpaper falls back to
				// inserting a media-store row when its path query finds none yet.
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
				this.sendBroadcast(mediaScanIntent);
			} catch (IOException e) {
				e.printStackTrace();
				outfile.delete();
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			}
		}
		// The URI is returned even when the copy threw; the failure is reported and a partial copy
		// deleted, so the caller finds no file to offer.
		return result;
	}
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

				
		// Registered for the activity's whole life and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);
		
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}

		this.setToolbarTitle(R.string.Gallery84108_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE); 
			Display display = wm.getDefaultDisplay(); 
			int height = display.getHeight();
			int width = display.getWidth();
			// Example: 1000x1920 gives min(333, 640)=333, 1000/333=3 columns, rounded up to 4
			// below, so cells end up 250 wide. A 1920x1080 landscape screen gives 360, then 5,
			// rounded up to 6 columns of 320.
			int cellSize = Math.min(width / 3, height / 3);
			
			columnCount = display.getWidth() / cellSize;
			// Rounds the column count up when the width is not an exact multiple of the cell, so
			// cells shrink to fill the row instead of leaving a gap.
			if (columnCount < (double)display.getWidth() / cellSize) {
				columnCount++;
			}
			// Recomputed so that the columns divide the full width.
			cellSize = display.getWidth() / columnCount;
			this.thumbnailSize = cellSize;
			
			recyclerView.setHasFixedSize(true);
			
			
            // layoutMode is fixed at 1, so a grid with columnCount columns is used; list mode
            // would reuse the same adapter.
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
			
			adapter = new PhotoAdapter(this);
			// Spacing between cells only applies to grid mode.
			if (layoutMode == 1) {
	            recyclerView.addItemDecoration(new GridSpacingDecoration(this));
	        }
			recyclerView.setAdapter(adapter);
		}
		
		LinearLayout container = (LinearLayout) findViewById(R.id.contentAdLayout);
		// The ad is loaded whether or not the recycler view was found.
		AdLoader.loadAd(this, container);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The position stored as the item id in onCreateContextMenu. RecyclerView.NO_POSITION means
		// the holder had no adapter position.
		int position = item.getItemId();
		if (position == RecyclerView.NO_POSITION) {
			return super.onContextItemSelected(item);
		}
		switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					// Request code 2 and the position are saved so onRequestPermissionsResult can
					// finish the request after the permission dialog returns; code 2 matches the
					// case handled there.
					pendingRequestCode = 2;
					pendingItemId = position;
					if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
			                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

				        // Should we show an explanation?
				        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				            // Explain to the user why the storage permission is needed
				            String message = this.getString(R.string.file_save_permission_request);
				            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							    @Override
							    public void onClick(DialogInterface dialog, int which) {
							        switch (which){
							        case DialogInterface.BUTTON_POSITIVE:
							        	ActivityCompat.requestPermissions(Gallery84108.this,
							                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
							                pendingRequestCode);
							            break;

							        case DialogInterface.BUTTON_NEGATIVE:
							            //No button clicked
							            break;
							        }
							    }
							};
							
							// Only OK goes on to request the permission; Cancel drops the
							// wallpaper request.
							new android.support.v7.app.AlertDialog.Builder(Gallery84108.this).setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener)
							    .setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
					    } else {
				            ActivityCompat.requestPermissions(this,
				                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				                pendingRequestCode);
				        }
					} else {
						// The permission is already held, so the wallpaper is set right away.
						setAsWallpaper(position);
					}
				} 
				return true;
			case 2:
				return true;
			case 3:
				if (shareEnabled) {
					Intent intent = null;
					if (shareEnabled) {
						intent = new Intent(Intent.ACTION_SEND);
						intent.setType("image/jpeg");
				        String filename = getPhotoAssetPath(position);
				        if (filename != "") {
							// The stream is addressed through the app's FileAssetProvider
							// authority followed by the asset path, so receiving apps read it
							// through a content URI rather than a file path.
							intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.master.bathroom.provider.FileAssetProvider/" + filename));
							
							// Wrapping the intent in a chooser makes the user pick the target app
							// each time.
							intent = Intent.createChooser(intent, this.getString(R.string.share_using));
				        } else {
				        	intent = null;
				        }
					}
					if (intent != null) {
						this.startActivity(intent);
					}
				}
				return true;
		}
		return super.onContextItemSelected(item);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Set when a wallpaper action needs the storage permission; it is matched against the request
	 * code in onRequestPermissionsResult.
	 */
	int pendingRequestCode;
	/**
	 * The adapter position waiting for the permission result.
	 */
	private int pendingItemId;
	@Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        switch (requestCode) {
        	case 2: {
        		// An empty result array means the request was cancelled. Only the first entry is
        		// checked, because exactly one permission is requested.
        		if (grantResults.length > 0
        	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		            setAsWallpaper(pendingItemId);
		
		        }
        		return;
        	}
            default:
            	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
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
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void setContentView() {
		this.setContentView(R.layout.photo_index_main);
	} 

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}
	
	@Override
	protected boolean isDetailActivity() {
		return false;
	}
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}
	
	/**
	 * Returns the asset path of the full-size photo at position, or "" when its entry is empty;
	 * callers test for "" before using it. position must lie within the array.
	 */
	private String getPhotoAssetPath(int position) {
		Resources res = getResources();
		String[] photoFiles = res.getStringArray(R.array.Gallery84108_photo_files);
        String filename;
        if (!"".equals(photoFiles[position])) {
        	StringBuilder sb = new StringBuilder("Gallery84108/gallery_581266_182190_84108");
        	sb.append("/");
            sb.append(photoFiles[position]);
            filename = sb.toString();
            return filename;
        }
        return "";
	}
	
	/**
	 * On GINGERBREAD or later, or when WallpaperSupport.useChooser() is true, the photo is copied
	 * out and offered to a "set as" chooser. Otherwise the wallpaper is set directly from the
	 * asset stream.
	 */
	private void setAsWallpaper(int position) { 
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.useChooser()) {
				if (wallpaperEnabled) {
					String assetPath = getPhotoAssetPath(position);
					if (assetPath != "") {
					    Uri uri = copyAssetToGallery(position, wallpaperEnabled);
					    java.io.File file = new java.io.File(uri.getPath());
					    String filePath = file.getAbsolutePath();
					    // Looks up the media-store row for the copied file by its absolute path. A
					    // row already made by the scanner is reused by its id; otherwise a row
					    // with only the path is inserted, provided the file exists.
					    Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
					    		new String[] { Media._ID }, Media.DATA + "=? ",
					    		new String[] { filePath }, null);
					    Uri mediaUri = null;
					    if (cursor != null && cursor.moveToFirst()) {
					    	int id = cursor.getInt(cursor.getColumnIndex(Media._ID));
					    	mediaUri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					    } else if (file.exists()) {
					    	ContentValues values = new ContentValues();
					    	values.put(Media.DATA, filePath);
					    	mediaUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
					    }
					    if (cursor != null) {
					    	cursor.close();
					    }
					    if (mediaUri != null) {
					    	Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					        intent.setDataAndType(mediaUri, "image/*");
					        intent.putExtra("mimeType", "image/*");
					        Intent chooser = Intent.createChooser(intent,
					        		this.getString(R.string.set_as_chooser_title));
					        // NEW_TASK starts the chooser in its own task.
					        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					        try {
					        	this.startActivity(chooser);
					        } catch (ActivityNotFoundException e) {
					        	if (WallpaperSupport.hasFallback()) {
					        		WallpaperSupport.showFallback(this);
								} else {
						        	try {
										if (assetPath != "") {
								    	    try {
								    	    	// The flag is raised before setStream so that the
								    	    	// following wallpaper-changed broadcast shows the
								    	    	// success toast; a failure lowers it again.
								    	    	wallpaperSetPending = true;
								    	        // try-with-resources closes the asset stream once
								    	        // setStream returns or throws.
								    	        try (InputStream inputStream = getResources().getAssets().open(assetPath)) {
								    	        	WallpaperManager.getInstance(this).setStream(inputStream);
								    	        }
								    	    } catch (IOException e1) {
								    	    	wallpaperSetPending = false;
								    	    	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								    	    }
										}
									} catch (NullPointerException e2) {
										
									}
								}
					        }
					    }
					}
				}
			} else {
				String assetPath = getPhotoAssetPath(position);
				if (assetPath != "") {				
		    	    try {
		    	    	// Same direct path as the fallback above: the flag is raised for
		    	    	// WallpaperReceiver and lowered if reading or setting fails.
		    	    	wallpaperSetPending = true;
		    	        try (InputStream inputStream = getResources().getAssets().open(assetPath)) {
		    	        	WallpaperManager.getInstance(this).setStream(inputStream);
		    	        }
		    	    } catch (IOException e1) {
		    	    	wallpaperSetPending = false;
		    	    	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		    	    }
				}
			}
		}
	}
	private static String uniqueFilePath(String basePath, String baseName, String suffix) {
		String result = baseName + suffix;
		int i = 0;
		File file = new File(basePath, result);
		while (file.exists()) { 
			++i;
			result = baseName + i + suffix;
			file = new File(basePath, result);
		}
		return "file://" + basePath + File.separator + result;
	}

	/**
	 * Streams the asset into outfile through an 8 KB buffer and closes both streams in finally.
	 * Errors are printed and rethrown, so copyAssetToGallery can delete the partial file and
	 * report the failure.
	 */
	private static void copyAsset(android.content.res.AssetFileDescriptor assetFileDescriptor, java.io.File outfile) throws java.io.IOException {
		java.io.InputStream in = null;
		java.io.OutputStream out = null;
		try {
			in = new java.io.BufferedInputStream(assetFileDescriptor.createInputStream());
			out = new java.io.BufferedOutputStream(new java.io.FileOutputStream(outfile));
			byte[] buffer = new byte[8192];	
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (java.io.IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();				
				}
				if (out != null) {
					out.close();
				}
			} catch (java.io.IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
}
