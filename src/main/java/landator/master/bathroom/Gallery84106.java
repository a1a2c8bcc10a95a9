/*
 * Shows the photos listed in the app's asset index as a grid of square thumbnails, opens a detail
 * screen on tap, and offers a long-press menu to set a photo as wallpaper or share it. onCreate
 * sizes the thumbnails from the display, picks the layout manager and attaches PhotoAdapter, which
 * loads thumbnails through ImageCache. Menu items carry the adapter position as their item id and
 * the action as their group id, and onContextItemSelected reads both back. A wallpaper request may
 * first wait for the storage permission, keeping the position in pendingItemId until
 * onRequestPermissionsResult. The wallpaperPending flag links the code that sets the wallpaper to
 * the receiver that shows the success toast.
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
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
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

public class Gallery84106 extends AndromoActivity {
	/**
	 * One checker is shared by every instance of this activity and is queried only by
	 * isParentReachable.
	 */
	private static ParentChecker parentChecker = new ParentChecker();

	PhotoAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Set to 2 just before a permission request and reused as its request code, so
	 * onRequestPermissionsResult can match case 2 and resume the wallpaper action.
	 */
	int requestCode;
	/**
	 * Keeps the chosen adapter position across the permission dialog, which returns asynchronously
	 * through onRequestPermissionsResult.
	 */
	private int pendingItemId;
	int themeId = -1;

	private int unusedCount = -1;
	/**
	 * Read once per instance; it decides whether holders register a context menu and whether the
	 * wallpaper item is added.
	 */
	private boolean wallpaperAllowed = !FeatureFlags.isWallpaperDisabled();
	private boolean shareAllowed = true;
	/**
	 * True only between the start of a direct WallpaperManager.setStream call and either its
	 * failure or the next wallpaper-changed broadcast.
	 */
	private boolean wallpaperPending = false;


	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only hears broadcasts while the
	 * activity exists.
	 */
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

	/**
	 * Both values stay 0 until onCreate computes them, which happens before the adapter creates
	 * any holder that reads thumbnailSize.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	/**
	 * 1 selects a grid with columnCount columns; 0 and any other value give a vertical list.
	 */
	private int layoutType = 1; 

	public final class PhotoAdapter extends RecyclerView.Adapter {
		private ImageCache imageCache = null;

		/**
		 * These initializers run when the adapter is built, so the names are read once and
		 * getItemCount reports that array's length.
		 */
		int photoArrayRes = R.array.Gallery84106_photo_index_files;
		Resources resources = Gallery84106.this.getResources();
		String[] photoNames = resources.getStringArray(photoArrayRes);

		private Context context;

		private final LayoutInflater inflater;

		public PhotoAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
		}

		@Override
		public int getItemCount() {
			return photoNames.length;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
			if (photoHolder != null && photoHolder.thumbnail != null) {
				// The asset-relative path acts both as the image's cache key and as the tag that
				// marks which image this view is waiting for.
				String path = "Gallery84106/gallery_581266_182190_84106/" + photoNames[position];
				ImageLoadTask task = new ImageLoadTask(photoHolder.thumbnail, path);
				photoHolder.thumbnail.setTag(path);
				BitmapDrawable b = imageCache.loadDrawable(path, task);
				// A non-null drawable means the cache already had the image, so it is shown at
				// once and the tag is cleared; otherwise the tag keeps the path while the task
				// loads.
				if (b != null) {
					photoHolder.thumbnail.setImageDrawable(b);
					photoHolder.thumbnail.setTag(null);
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			final View view =
					LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			return new PhotoViewHolder(view);
		}

		public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
				View.OnCreateContextMenuListener {
			ImageView thumbnail = null;

			public PhotoViewHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(this);
				// With both actions off, no listener is set and a long press shows no menu.
				if (wallpaperAllowed || shareAllowed) {
					itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Forces each thumbnail to a thumbnailSize square, which matches one column
					// width in the grid.
					thumbnail.setLayoutParams(
							new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public void onClick(View v) {
				int position = getAdapterPosition();
				try {
					Class<?> contentActivity;
					// The detail activity is resolved by name at run time; if the class cannot be
					// found, the empty catch makes the tap do nothing.
					contentActivity = Class.forName("landator.master.bathroom.Gallery84106_Content");
					Intent i = new Intent(Gallery84106.this, contentActivity);
					// If the detail activity is already in the task, the activities above it are
					// cleared instead of a second copy being stacked.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					i.putExtra("index_position", position);
					Navigator.launch(Gallery84106.this, i);
				} catch (ClassNotFoundException e) {
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperAllowed) {
					// The item id is the holder's position and the group id is the action (1
					// wallpaper, 3 share), which onContextItemSelected decodes.
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareAllowed) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}

	}

	private Uri exportPhoto(int position, boolean asWallpaper) {
		Uri outputUri = null;
		File outputFile = null;

		String assetPath = getPhotoAssetPath(position);
		if (assetPath != "") {
			Uri inputUri = Uri.parse(assetPath);
			if (inputUri != null) {
				String inputPath = inputUri.getLastPathSegment();
				String fileName;
				String fileExt;
				fileName = inputPath.substring(inputPath.lastIndexOf(".") );
				fileName = (inputPath != null) ? inputPath : "image";
				fileExt = inputPath.substring(inputPath.lastIndexOf(".") );
				// For a wallpaper the base name becomes "wallpaper" and the asset's extension is
				// kept, so "sea.png" turns into "wallpaper.png", or "wallpaper1.png" if that name
				// is taken.
				if (asWallpaper == true) {
					if ((inputPath == null) || ("".equals(inputPath))) {
						fileName = "wallpaper";
						fileExt = ".jpg";
					} else {
						fileName = "wallpaper";
						fileExt = inputPath.substring(inputPath.lastIndexOf("."));
					}
				} else {
					if ((inputPath == null) || ("".equals(inputPath))) {
						fileName = "image";
						fileExt = ".jpg";
					}
				}

				File outputPathFile = null;
				// FROYO and later ask the platform for the public Pictures directory; older builds
				// assemble the same path from the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					outputPathFile = new File(Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_PICTURES), File.separator + "Master Bathroom");
				} else {
					outputPathFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Master Bathroom");
				}
				if (!(outputPathFile.exists())) {
					// Creates the folder along with any missing parents.
					outputPathFile.mkdirs();
				}
				String outputPath  = outputPathFile.getAbsolutePath();

				if (outputPath != null) {
					outputPath = uniqueFileUri(outputPath, fileName, fileExt);
				}

				if (outputPath != null) {
					outputUri = Uri.parse(outputPath);
					if (outputUri != null) {
						if (outputUri != null) {
							outputFile = new File(outputUri.getPath());
						}
					}
				}

				if (outputFile != null) {
					try {
						AssetFileDescriptor afd =
								getResources().getAssets().openFd(assetPath);
						copyAsset(afd, outputFile);
						// Scanning runs asynchronously, so the MediaStore query in
						// applyPhotoAsWallpaper may still miss the file, which is why that method
						// can insert the row itself.
						Intent mediaScanIntent =
								new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri);
						sendBroadcast(mediaScanIntent);
					} catch (IOException e) {
						e.printStackTrace();
						// A partial copy is removed, so applyPhotoAsWallpaper finds no file to offer.
						outputFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return outputUri;
	}

	/**
	 * Looks up position in R.array.Gallery84106_photo_files, a separate array from the one the
	 * adapter displays, and prefixes the asset folders, e.g. "a.jpg" becomes
	 * "Gallery84106/gallery_581266_182190_84106/a.jpg". An empty entry yields "", and a position
	 * outside the array throws ArrayIndexOutOfBoundsException.
	 */
	private String getPhotoAssetPath (int position) {
		String assetPath = "";
		String imageAssetContainer = "Gallery84106/";
		String imageAssetPath  = "gallery_581266_182190_84106";
		String[] photoFileNames =
				getResources().getStringArray(R.array.Gallery84106_photo_files);
		if (!"".equals(photoFileNames[position])) {
			assetPath = (photoFileNames != null) ? photoFileNames[position] : "";
			assetPath = imageAssetContainer + imageAssetPath + "/" + assetPath;
		}
		return assetPath;
	}

	private static String uniqueFileUri(String path, String basename, String extension) {
		String name = basename + extension;
		File f = new File(path, name);
		for (int i = 1; f.exists(); i++) {
			name = basename + i + extension;
			f = new File(path, name);
		}
		return "file://" + path + File.separator + name;
	}

	/**
	 * Copies the asset through an 8 KB buffer; both streams are closed in finally, and any
	 * IOException is logged and rethrown so exportPhoto can remove the partial file.
	 */
	private static void copyAsset(AssetFileDescriptor afd, File outputFile) throws IOException {
		byte[] buffer = new byte[8192];
		InputStream input = null;
		OutputStream output = null;
		try {
			input = new BufferedInputStream(afd.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(outputFile));
			int n;
			// read returns -1 at the end of the stream, and only the n bytes actually read are
			// written.
			while ((n = input.read(buffer)) != -1) {
				output.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		/**
		 * If we are currently trying to set the wallpaper, emit a toast upon completion.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// The flag limits the toast to wallpaper changes started by this activity and clears
			// it so a later change stays silent.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG)
						.show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Sets the photo at position as wallpaper, either by streaming the asset straight into
	 * WallpaperManager or by exporting a copy and offering it to other apps through a "set as"
	 * chooser.
	 */
	private void applyPhotoAsWallpaper(int position) {
		Uri uri = null;
		if (wallpaperAllowed) {
			// Get image and set it to wallpaper
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useChooser()) {
				String assetPath = getPhotoAssetPath(position);
				if (assetPath != "") {
					try {
						// The flag is raised before setStream so the resulting broadcast produces
						// the success toast; on IOException it is lowered so no success toast
						// follows.
						wallpaperPending = true;
						try (InputStream data = getResources().getAssets().open(assetPath)) {
							WallpaperManager.getInstance(this).setStream(data);
						}
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
								.show();
					}
				}
			}
			// Launch a chooser to let the user set the wallpaper.
			else if (wallpaperAllowed) {
				// Generate copy of photo for wallpaper
				String assetPath = getPhotoAssetPath(position);
				if (assetPath != "") {
					// wallpaperAllowed is true on this branch, so the copy gets the "wallpaper"
					// naming.
					Uri wallpaperUri = exportPhoto(position, wallpaperAllowed);
					File wallpaperFile = new File(wallpaperUri.getPath());
					String saveMediaFilePath = wallpaperFile.getAbsolutePath();
					Cursor cursor = getContentResolver().query(
							Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { Images.Media._ID },
							Images.Media.DATA + "=? ",
							new String[] { saveMediaFilePath },
							null);
					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor.getColumnIndex(Images.Media._ID));
						uri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if(wallpaperFile.exists()) {
						ContentValues values = new ContentValues();
						values.put(Images.Media.DATA, saveMediaFilePath);
						uri = getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (cursor != null) {
						cursor.close();
					}

					// A null uri means no row was found or inserted, and the request ends
					// silently.
					if (uri != null) {
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(uri, "image/*");
						intent.putExtra("mimeType", "image/*");
						Intent chooser =
								Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(chooser);
						} catch (ActivityNotFoundException e) {
							if (WallpaperSupport.hasFallback()) {
								WallpaperSupport.showFallback(this);
							} else {
								try {
									if (assetPath != "") {
										try {
											wallpaperPending = true;
											try (InputStream data = getResources().getAssets().open(assetPath)) {
												WallpaperManager.getInstance(this).setStream(data);
											}
										} catch (IOException ioe) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException exception) {
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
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
		boolean handled = true;
		// Holders put their adapter position in the item id, so the id is the photo position and
		// the group id picks the action.
		int position = item.getItemId();
		// A position of RecyclerView.NO_POSITION means the holder was no longer bound when the
		// menu opened, so the item is passed on to the superclass instead.
		if (position != RecyclerView.NO_POSITION) {
			switch (item.getGroupId()) {
				case 1: {
					if (wallpaperAllowed) {
						requestCode = 2;
						pendingItemId = position;
						if (ContextCompat.checkSelfPermission(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)
								== PackageManager.PERMISSION_GRANTED) {
							applyPhotoAsWallpaper(pendingItemId);
						} else {
							// When a rationale is due, only the OK button requests the permission;
							// Cancel leaves the wallpaper request dropped.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE: {
												ActivityCompat.requestPermissions(Gallery84106.this,
														new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
														requestCode);
												break;
											}
											default: {
												break;
											}
										}
									}
								};
								new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
							} else {
								ActivityCompat.requestPermissions(this,
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
										requestCode);
							}
						}
					}
					break;
				}
				case 2: {
					// This activity's menu never adds group 2; such an item is consumed and
					// reported as handled.
					break;
				}
				case 3: {
					Intent intent = null;
					if (shareAllowed) {
						intent = new Intent(Intent.ACTION_SEND);
						// The share target receives a content Uri under this app's
						// FileAssetProvider authority with the asset path appended, always
						// labelled image/jpeg.
						intent.setType("image/jpeg");
						String assetPath = getPhotoAssetPath(position);
						if (assetPath != "") {
							intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://landator.master.bathroom.provider.FileAssetProvider/" + assetPath));
							intent = Intent.createChooser(intent, getString(R.string.share_using));
						} else {
							intent = null;
						}
					}
					if (intent != null) {
						startActivity(intent);
					}
					break;
				}
				default: {
					handled = super.onContextItemSelected(item);
					break;
				}
			}
		}else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// The receiver is registered before anything else can start a wallpaper change, matching
		// the unregister in onDestroy.
		registerReceiver(wallpaperChangeReceiver, filter);
		// -1 acts as an "unset" marker that is replaced by the theme's id.
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}
		setToolbarTitle(R.string.Gallery84106_activity_title);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		if (recyclerView != null) {
			WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();

			// Starts from a third of the shorter side, then rounds the column count up and
			// recomputes the size so the columns span the width. Portrait 1080×1920: min(360, 640)
			// = 360, 1080/360 = 3 columns, size 360. Width 1000: 333, 1000/333 = 3 but 3 < 3.003,
			// so 4 columns of 250. Landscape 1920×1080: 360, 5 < 5.33, so 6 columns of 320.
			thumbnailSize = Math.min((display.getWidth() / 3), (display.getHeight() / 3));
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < (double) display.getWidth() / thumbnailSize) {
				columnCount += 1;
			}
			// Integer division can leave up to columnCount−1 pixels of the width unused.
			thumbnailSize = display.getWidth() / columnCount;
			recyclerView.setHasFixedSize(true);
			switch (layoutType) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				// 1 is the default and produces the grid. Only the grid gets the spacing
				// decoration below.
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
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}
			recyclerView.setAdapter(adapter);
		}
		// The ad is requested even when no RecyclerView was found.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Mirrors the registration in onCreate.
		unregisterReceiver(wallpaperChangeReceiver);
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
	public void onRequestPermissionsResult(int requestCode, String[] perms, int[] results) {
		switch (requestCode) {
			case 2:
				if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
					applyPhotoAsWallpaper(pendingItemId);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, perms, results);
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
		// The layout must contain R.id.recycler and R.id.contentAdLayout, which onCreate looks up
		// after super.onCreate; if the recycler is missing, onCreate skips the grid setup.
		setContentView (R.layout.photo_index_main);
	}

}
