/*
 * Shows bundled photo assets as square thumbnails in a grid, and lets the user open a photo or use
 * a context menu to set it as wallpaper or share it. onCreate sizes the thumbnails from the
 * display and attaches PhotoAdapter, whose holders start the content screen on tap and build the
 * context menu that onContextItemSelected handles by group id. Setting a wallpaper needs
 * write-storage permission, so the chosen position is kept in pendingItemId until
 * onRequestPermissionsResult can go on with setAsWallpaper. setAsWallpaper copies the asset into
 * the public Pictures folder, finds or inserts its MediaStore row and offers a "set as" chooser,
 * falling back to WallpaperManager. wallpaperPending links a direct WallpaperManager call to the
 * success toast shown by WallpaperReceiver, which is registered in onCreate and unregistered in
 * onDestroy.
 */
package landator.master.bathroom;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery84104 extends AndromoActivity {
    /**
     * Static, so one checker is shared by every instance; isParentReachable is its only user here.
     */
    private static ParentChecker parentChecker = new ParentChecker();
    
    
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    
    PhotoAdapter adapter;
    
    
    /**
     * -1 means the theme has not been resolved yet, and onCreate then fills it from ThemeHelper.
     */
    int themeId = -1;
    
    private int selectedIndex = -1;
    
    /**
     * Adapter position of the photo waiting for a wallpaper action. It is stored before the
     * permission request because the answer comes back later in onRequestPermissionsResult.
     */
    private int pendingItemId;
    
    /**
     * Set to 2 before a permission request, and onRequestPermissionsResult only acts on case 2.
     */
    int permissionRequestCode;
    
    /**
     * Read once when the activity is built. It gates the wallpaper menu entry, the group 1 handler
     * and setAsWallpaper.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    
    /**
     * True only between a direct WallpaperManager.setStream call and the next wallpaper-changed
     * broadcast, so the success toast appears only for wallpapers this screen set itself.
     */
    private boolean wallpaperPending = false;
    
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    
    /**
     * Both are computed in onCreate and read by ThumbnailHolder when it sizes each thumbnail.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    
    // 0 = list layout, 1 = grid layout
    private int layoutType = 1;
    
    private Uri saveAssetToGallery(int itemId, boolean wallpaperFile) {
    	String fileName = "";
    	String extension = "";
    	Uri returnUri = null;
    	
    	String assetPath = getAssetPath(itemId);
    	if (assetPath != "") {
	    	Uri assetFile = Uri.parse(assetPath);
	    	if (assetFile != null) {
	    		String origName = assetFile.getLastPathSegment();
	    		// The extension keeps its dot and is taken from the last dot, so "a.b.jpg" gives
	    		// ".jpg".
	    		extension = origName.substring(origName.lastIndexOf("."));
	    		if (wallpaperFile) {
		    		if (origName != null && !"".equals(origName)) {
		    			extension = origName.substring(origName.lastIndexOf("."));
		    			fileName = "wallpaper";
		    		} else {
		    			fileName = "wallpaper";
		    			extension = ".jpg";
		    		}
	    		} else {
	    			if (origName == null || "".equals(origName)) {
	    				fileName = "image";
	    				extension = ".jpg";
	    			} else {
	    				fileName = origName;
	    			}
	    		}
	    		
	    		File galleryFile = null;
	    		File gallery;
	    		// Both branches end in the same "Master Bathroom" folder. Builds before Froyo
	    		// assemble the Pictures path by hand under the storage root.
	    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
	    			gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Master Bathroom");
	    		} else {
	    			gallery = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Master Bathroom");
	    		}
				// If the folders cannot be made, opening the output stream in copyAsset throws an
				// IOException, which the catch below handles.
				if (!gallery.exists()) {
					gallery.mkdirs();
				}			
    			String folderPath = gallery.getAbsolutePath();
    			if (folderPath != null) {
    				String fileUri = uniqueFileUri(folderPath, fileName, extension);
    				if (fileUri != null) {
    					returnUri = Uri.parse(fileUri);
    					if (returnUri != null) {
    						galleryFile = new File(returnUri.getPath());
    					}
    				}
    			}
	    		if (galleryFile != null) {
	    			try {
	    				// openFd needs a file descriptor into the asset, so a failure to open the
	    				// asset also lands in the catch below.
	    				AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
	    				copyAsset(afd, galleryFile);
	    				// The scan is what makes the new file show up in MediaStore, which
	    				// setAsWallpaper queries by path. The broadcast is asynchronous, so that
	    				// query may still miss the file.
	    				Intent scanRequest = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, returnUri);
	    				sendBroadcast(scanRequest);
	    			} catch (IOException ioex) {
	    				ioex.printStackTrace();
	    				// A partial copy is removed, so setAsWallpaper finds no file to offer.
	    				galleryFile.delete();
	    				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	    			}
	    		}
	    	}
    	}
    	
    	return returnUri;
    }
     
    /**
     * Maps an adapter position to the entry of the photo_files array and puts the gallery asset
     * folder in front of it. An empty entry yields "". The position must be valid for this array,
     * which is not the array PhotoAdapter counts, so the two arrays must line up index by index.
     */
    private String getAssetPath(int itemId) {
    	String returnPath = "";
		String photoFilesArray[] = getResources().getStringArray(R.array.Gallery84104_photo_files);
		String itemName = photoFilesArray[itemId];
		if (!"".equals(itemName)) {
			returnPath = "Gallery84104/gallery_581266_182190_84104/" + itemName;
		}
		
		return returnPath;
    }
    
    /**
     * Tries the plain name first, then inserts a counter before the extension. For "wallpaper" and
     * ".jpg" it tries wallpaper.jpg, then wallpaper1.jpg, wallpaper2.jpg and so on, and returns
     * the first name that does not exist. It only checks existence and does not reserve the name.
     */
    private static String uniqueFileUri(String parent, String fileName, String extension) {
    	String name = fileName + extension;
    	int count = 0;
    	File temp = new File(parent, name);
    	while (temp.exists()) {
    		name = fileName + ++count + extension;
    		temp = new File(parent, name);
    	}
    	return "file://" + parent + File.separator + name;
    }
    
    /**
     * Streams the asset into outFile in 8 KB chunks. The finally block closes the input and then
     * the output. Errors are rethrown so that saveAssetToGallery can delete a partial file and
     * report the failure.
     */
    private static void copyAsset(AssetFileDescriptor assetFd, File outFile) throws IOException {
        byte[] buf = new byte[8192];
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));
            int read = 0;
            while ((read = in.read(buf)) != -1) {
                out.write(buf, 0, read);
            }
        } catch (IOException e) {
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
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
    
    
    /**
     * Does nothing unless wallpaper actions are enabled. On newer builds, or when WallpaperSupport
     * asks for a chooser, it goes through a saved copy and a MediaStore Uri so other apps can
     * apply the image. Otherwise it streams the asset straight into WallpaperManager.
     */
    private void setAsWallpaper(int itemId) {
    	if (wallpaperEnabled) {
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.useChooser()) {
    			// save to album
    			if (wallpaperEnabled) {
    				String assetPath = getAssetPath(itemId);
    				if (assetPath != "") {
    					Uri pictureUri = saveAssetToGallery(itemId, wallpaperEnabled);
    					File pictureFile = new File(pictureUri.getPath());
    					ContentResolver cr = getContentResolver();
    					String filePath = pictureFile.getAbsolutePath();
    					String appendedId = null;
    					// Looks for the MediaStore row whose DATA column equals the copied file's
    					// absolute path. A match gives a content Uri ending in that row's _ID.
    					Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
    					        MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);
    					Uri baseUri = null;
    					if (cursor != null && cursor.moveToFirst()) {
    					        int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
    					        appendedId = cursor.getInt(idIndex)+"";
    					        baseUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, appendedId);
    					} else {
    						if (pictureFile.exists()) {
	    						ContentValues values = new ContentValues();
	    						values.put(MediaStore.Images.Media.DATA, filePath);
	    						baseUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    						}
    					}
    					if (cursor != null) {
    						cursor.close();
    					}

    					if (baseUri != null) {
		    				// ACTION_ATTACH_DATA with an image type lets the user choose where the
		    				// picture is used, such as the wallpaper. The extra "mimeType" repeats
		    				// the type for receivers that read it from the extras.
		    				Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
		    		        setAsIntent.setDataAndType(baseUri, "image/*");
		    		        setAsIntent.putExtra("mimeType", "image/*");
		    		        Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
		    				chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    				try {
		    					startActivity(chooserIntent);
		    				} catch (ActivityNotFoundException e) {
		    					if (WallpaperSupport.hasFallback()) {
		    						WallpaperSupport.showFallback(Gallery84104.this);
		    					} else {
			    					try {
										if (assetPath != "") {
			    					        try {
			    					        	// Set before setStream so the wallpaper-changed
			    					        	// broadcast that follows shows the success toast. It
			    					        	// is reset on failure so a later, unrelated change
			    					        	// shows no toast.
			    					        	wallpaperPending = true;
			    					        	try (InputStream in = this.getResources().getAssets().open(assetPath)) {
			    					        		WallpaperManager manager = WallpaperManager.getInstance(this);
			    					        		manager.setStream(in);
			    					        	}
			    					        } catch (IOException ioex) {
			    					        	wallpaperPending = false;
			    					            Toast.makeText(Gallery84104.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					    					}
			    				        }
									} catch (NullPointerException e2) {
										// ignore
									}
		    					}
		    				}
    					}
    				}
    			}
    		} else {
		        // This path applies to builds before Gingerbread that don't use a chooser. Here
		        // the asset stream is handed straight to WallpaperManager, without a gallery copy.
		        String assetPath = getAssetPath(itemId);
		        if (assetPath != "") {
			        try {
			        	wallpaperPending = true;
			        	try (InputStream in = this.getResources().getAssets().open(assetPath)) {
			        		WallpaperManager manager = WallpaperManager.getInstance(this);
			        		manager.setStream(in);
			        	}
			        } catch (IOException ioex) {
			        	wallpaperPending = false;
			            Toast.makeText(Gallery84104.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
		        }
    		}
    	}
    }
    
    
    public Gallery84104() {
    	super();
    }
    
    @Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Delegates to the shared ParentChecker with the key "material".
		return parentChecker.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
    public void onBackPressed() {
		super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	// The item id carries the adapter position, and the group id carries the action chosen in
    	// onCreateContextMenu.
    	int itemId = item.getItemId();
    	// The item id is the adapter position set in onCreateContextMenu. RecyclerView.NO_POSITION
    	// means the holder was not bound, so the item is passed to the superclass.
    	if (itemId != RecyclerView.NO_POSITION) {
	        // Group 1 is wallpaper and group 3 is share, matching the entries added in
	        // onCreateContextMenu. Group 2 is consumed with no action.
	        switch (item.getGroupId()) {
	            case 1:
	            	if (wallpaperEnabled) {
	            		// The request code and the item are stored first, because the permission
	            		// answer arrives asynchronously and needs both.
	            		permissionRequestCode = 2;
	            		pendingItemId = itemId;

	            		int hasWritePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
	            		if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
	            			// When a rationale is due, a dialog explains it first. OK sends the
	            			// permission request and Cancel leaves the wallpaper request
	            			// unfinished.
	            			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
	            					android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	            				String message = getString(R.string.file_save_permission_request);
	            				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		     	                    @Override
		     	                    public void onClick(DialogInterface dialog, int which) {
		     	                        switch (which){
		     	                        case DialogInterface.BUTTON_POSITIVE:
		    	            					ActivityCompat.requestPermissions(Gallery84104.this,
		    	            							new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
		    	            							permissionRequestCode);
		     	                        case DialogInterface.BUTTON_NEGATIVE:
		     	                            break;
		     	                        }
		     	                    }
		     	                };
		     	                
		     	                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener)
		     	                    .setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
            					
	            			} else {
	            				ActivityCompat.requestPermissions(Gallery84104.this,
	            						new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE },
	            						permissionRequestCode);
	            			}
	            		} else {
	            			// The permission is already granted, so the wallpaper is set at once.
	            			setAsWallpaper(pendingItemId);
	            		}
	            	}
	                return true; 
	            
	            case 2: 
	            	
	                return true;
	                
	            case 3:
	            	if (shareEnabled) {
	            		Intent finalIntent = null;
	            		if (shareEnabled) {
	    					// Shares the photo as image/jpeg through a content Uri made of the
	    					// app's FileAssetProvider authority and the asset path. No chooser
	    					// starts when the asset path is empty.
	    					Intent origIntent = new Intent(Intent.ACTION_SEND);
	    	    			origIntent.setType("image/jpeg");
	    					String assetPath = getAssetPath(itemId);
	            			if (assetPath != "") {
			                	Uri assetUri = Uri.parse("content://landator.master.bathroom.provider.FileAssetProvider/" + assetPath);
			        			origIntent.putExtra(Intent.EXTRA_STREAM, assetUri);
			        			finalIntent = Intent.createChooser(origIntent, getString(R.string.share_using));
	            			}
	    				}
	            		if (finalIntent != null) {	
	            			startActivity(finalIntent);
	            		}
	            	}
	                return true; 
	                
	            default:
	    			return super.onContextItemSelected(item);
	        } 
    	} else {
			return super.onContextItemSelected(item);
    	}
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver registered here is unregistered in onDestroy, so the two calls must stay
        // paired.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);
        if (themeId == -1) {
        	themeId = ThemeHelper.getThemeId(this);
        }
        setToolbarTitle(R.string.Gallery84104_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
        	WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        	Display display = wm.getDefaultDisplay();
    		// Sizes are in pixels with integer division. On a 1080x1920 display: min(360, 640) =
    		// 360, which gives 3 columns and a 360 px thumbnail. On 1000x1800: the size is 333,
    		// 1000/333 = 3, which is below 3.003, so the count rises to 4 and the thumbnail
    		// becomes 1000/4 = 250 px. The columns therefore always fill the full width.
    		thumbnailSize = Math.min((display.getWidth() / 3), (display.getHeight() / 3));
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < (double)display.getWidth() / thumbnailSize) {
            	columnCount++;
            }
            thumbnailSize = display.getWidth() / columnCount;
    		
    		recyclerView.setHasFixedSize(true);
    		// layoutType is fixed at 1, so the grid is used. A value of 0, or any other value,
    		// falls back to a vertical list.
    		switch (layoutType) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}
    		recyclerView.setLayoutManager(layoutManager);
    		adapter = new PhotoAdapter(this);
    		if (layoutType == 1) {
    			// Spacing between cells is only added for the grid layout.
    			recyclerView.addItemDecoration(new GridSpacingDecoration(this));
    		}
            recyclerView.setAdapter(adapter);
        }
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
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

    @Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Only one permission is requested, so only the first result is checked. A denial, or an
		// empty result from a cancelled request, does nothing.
		switch (requestCode) {
		case (2): {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
    			setAsWallpaper(pendingItemId);
			}
			break;
		}
		default: { 
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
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
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}
    
    /**
     * Supplies one thumbnail per entry of photo_index_files. Each position loads its image from
     * the gallery asset folder through the shared ImageCache.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
    	private Context context;
    	private ImageCache imageCache = null;
    	private final LayoutInflater inflater;
    	int photoFilesArrayId = R.array.Gallery84104_photo_index_files;
    	Resources resources = getResources();
    	String[] photoFiles = resources.getStringArray(photoFilesArrayId);
    	
    	public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			
			ImageView thumbnail = null;
    	    
    	    /**
    	     * The click listener is always set, but the context menu is only registered when
    	     * wallpaper or share is enabled. The thumbnail is forced to a thumbnailSize square to
    	     * fit its grid cell.
    	     */
    	    public ThumbnailHolder(View itemView) {
    			super(itemView);
    	        itemView.setOnClickListener(this);
    	        if (wallpaperEnabled || shareEnabled) {
	    	        itemView.setOnCreateContextMenuListener(this);
    	        }
    	        thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
    	        if (thumbnail != null) {
    		        thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
    	        }
    		}
    	    
    	    @Override
    		public final void onClick(View v) {
    	    	// Opens Gallery84104_Content, looked up by name, with the tapped position as
    	    	// "index_position". CLEAR_TOP brings an existing instance of that screen to the
    	    	// front and drops those above it. If the class cannot be found, the tap does
    	    	// nothing.
    	    	int adapterPosition = this.getAdapterPosition();
    	    	try
    	    	{
    	        	Class<?> contentClass = Class.forName("landator.master.bathroom.Gallery84104_Content");
    	    		Intent intent = new Intent(Gallery84104.this, contentClass);
    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    				intent.putExtra("index_position", adapterPosition);
    				Navigator.launch(Gallery84104.this, intent);
    	    	}
    	    	catch (ClassNotFoundException e) { }
    		}
    	    
    	    @Override
    	    public final void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	    	// Every entry uses the adapter position as its item id and its action as its group
    	    	// id, which onContextItemSelected decodes.
    	    	int adapterPosition = this.getAdapterPosition();
    	    	contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
    	    	
    	    	if (wallpaperEnabled) {
        	    	contextMenu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
    	    	} 
    	    	if (shareEnabled) {
        	    	contextMenu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
    	    	} 
    	    }
    	    
    	}
    	
    	
    	public PhotoAdapter(Context context) {
    		this.context = context;
    		inflater = LayoutInflater.from(context);
    		imageCache = ImageCache.getInstance(context);
    	}
    	
		@Override
		public int getItemCount() {
			return photoFiles.length;
		}
		
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
			if (thumbnailHolder != null) {
				ImageView thumbnail = thumbnailHolder.thumbnail;
				if (thumbnail != null) {
					// The tag records the path this view last asked for, before the cache is
					// queried. A cached drawable is shown at once and the tag is cleared.
					// Otherwise the loading is left to the task handed to the cache.
					String imagePath = "Gallery84104/gallery_581266_182190_84104/" + photoFiles[position];
					ImageLoadTask task = new ImageLoadTask(thumbnail, imagePath);
					thumbnail.setTag(imagePath);
					BitmapDrawable cachedImage = imageCache.loadDrawable(imagePath, task);
					if (cachedImage != null) {
						thumbnail.setImageDrawable(cachedImage);
						thumbnail.setTag(null);
					}
				}
			}
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
		    ThumbnailHolder holder = new ThumbnailHolder(view);
		    return holder;
		}
    }
    
    /**
     * This receiver gets every wallpaper change while it is registered, but it only shows the
     * toast when this screen set the wallpaper directly.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
    }
}
