/*
 * Shows a set of bundled photo assets as a grid or list of thumbnails and lets the user open one,
 * share it, or set it as wallpaper. onCreate sizes square thumbnails from the display, picks the
 * layout manager and attaches ThumbnailAdapter, which binds each entry's asset path through
 * ImageCache. A tap starts a detail activity with the tapped index, and a long press builds a
 * context menu whose group id selects the action and whose item id carries the position. The
 * wallpaper action checks storage permission, then applyWallpaper either streams the asset into
 * WallpaperManager or copies it to public Pictures storage and offers it through an "attach data"
 * chooser. The wallpaperPending flag is shared with WallpaperChangeReceiver, which shows a success
 * toast on the next wallpaper-changed broadcast.
 */
package landator.master.bathroom;

import android.Manifest;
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
import android.provider.BaseColumns;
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

/**
 * Photo index activity.
 */
public class Gallery84105 extends AndromoActivity {
	/** Helper object to check parent activity reachability */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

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
		return parentChecker.isReachable(this, "material");
	}

	// Activity Lifecycle ////////////////////////////////////////////////////

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;

		int position = item.getItemId(); // Item id contains the image index
		// getAdapterPosition() returns RecyclerView.NO_POSITION when the holder has no position, so
		// such items fall through to the superclass.
		if (position != RecyclerView.NO_POSITION) {
			// Group ids match those given in onCreateContextMenu: 1 is wallpaper and 3 is share.
			switch (item.getGroupId()) {
			case 1: // wallpaper
				if (wallpaperEnabled) {
					// The position and request code are stored in fields because
					// onRequestPermissionsResult arrives later without them and must know which
					// image to apply.
					permissionRequestCode = 2;
					selectedPosition = position;
					if (ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) {
						// When the user has denied the permission before, a dialog explains why it
						// is needed, and the request is only made if the user presses OK; Cancel
						// leaves the wallpaper unchanged.
						if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery84105.this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String msg = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int button) {
									switch (button) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Gallery84105.this,
												new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
												permissionRequestCode);
										break;
									default:
										break;
									}
								}
							};
							new android.support.v7.app.AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, click).setNegativeButton(android.R.string.cancel, click).create().show();
						} else {
							ActivityCompat.requestPermissions(Gallery84105.this,
									new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);
						}
					} else {
						// Permission is already held, so the wallpaper is applied at once with no
						// callback round trip.
						applyWallpaper(selectedPosition);
					}
				}
				result = true;
				break;

			case 2:
				break;

			case 3: // share
				if (shareEnabled) {
					Intent shareIntent = null;
					if (shareEnabled) {
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");
						// The stream URI is the FileAssetProvider authority followed by the asset
						// path, so the receiving app reads the image straight from the app's
						// assets. An empty asset path leaves shareIntent null and nothing is
						// started.
						String assetPath = getAssetPath(position);
						if (assetPath != "") {
							shareIntent.putExtra(Intent.EXTRA_STREAM,
									Uri.parse("content://landator.master.bathroom.provider.FileAssetProvider/" + assetPath));
							shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
						} else {
							shareIntent = null;
						}
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;

			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// The receiver is registered for the whole lifetime of the activity and unregistered in
		// onDestroy, so every registerReceiver here has a matching unregister.
		registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

		// Initialize data members
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}

		setToolbarTitle(R.string.Gallery84105_activity_title);

		// Initialize the RecyclerView.
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// The thumbnail starts at a third of the shorter side. The column count is then
			// rounded up so the tiles cover the width exactly. For a 1000x1500 display: min(333,
			// 500) = 333, 1000 / 333 = 3, and 3 < 3.003 bumps the count to 4, giving tiles of 1000
			// / 4 = 250.
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			spanCount = display.getWidth() / thumbnailSize;
			if (spanCount < (double) display.getWidth() / thumbnailSize) {
				spanCount++;
			}
			// The final size is recomputed from the column count so that spanCount tiles fill the
			// width. For a 1080x1920 display this stays at 360 with 3 columns.
			thumbnailSize = display.getWidth() / spanCount;

			// This is a fixed size grid.
			recyclerView.setHasFixedSize(true);

			switch (layoutType) {
			case 0: // List
				layoutManager = new LinearLayoutManager(this);
				break;
			case 1: // Grid
				layoutManager = new GridLayoutManager(this, spanCount);
				break;
			default:
				layoutManager = new LinearLayoutManager(this);
				break;
			}
			recyclerView.setLayoutManager(layoutManager);

			// The adapter is created after thumbnailSize is known because each ThumbnailHolder
			// reads that field when it sizes its ImageView.
			adapter = new ThumbnailAdapter(this);

			// Spacing decoration is added only for the grid layout.
			if (layoutType == 1) { // Grid
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}

			recyclerView.setAdapter(adapter);
		}
		LinearLayout adContainer = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adContainer);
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
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 2:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				applyWallpaper(selectedPosition);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	private void applyWallpaper(int position) {
		Uri imageUri = null;
		if (wallpaperEnabled) {
			// On platforms older than Gingerbread, and when no chooser is wanted, the asset is
			// streamed directly into WallpaperManager. Otherwise the image is copied to storage
			// and handed to whichever app the user picks.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useChooser()) {
				String assetPath = getAssetPath(position);
				if (assetPath != "") {
					try {
						// The flag is raised before setStream so that the wallpaper-changed
						// broadcast triggers the success toast. It is cleared again on IOException
						// so a later unrelated change shows no toast.
						wallpaperPending = true;
						try (InputStream imageStream = getResources().getAssets().open(assetPath)) {
							WallpaperManager wallpaperManager = WallpaperManager.getInstance(Gallery84105.this);
							wallpaperManager.setStream(imageStream);
						}
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else if (wallpaperEnabled) {
				String assetPath = getAssetPath(position);
				if (assetPath != "") {
					// The asset is copied to a public Pictures file, because other apps cannot
					// read it from the app's assets.
					Uri copiedUri = copyImageToStorage(position, wallpaperEnabled);
					File imageFile = new File(copiedUri.getPath());
					String imagePath = imageFile.getAbsolutePath();
					String id = BaseColumns._ID;
					String pathColumn = MediaStore.Images.Media.DATA;
					String[] columns = new String[] {id};
					String whereClause = pathColumn + "=? ";
					String[] selectionArgs = new String[] {imagePath};
					ContentResolver resolver = getContentResolver();
					Uri sourceUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					// The copy is looked up in MediaStore by its file path to get a content URI of
					// the form EXTERNAL_CONTENT_URI/<id>.
					Cursor cursor = resolver.query(sourceUri, columns, whereClause, selectionArgs, null);
					if (cursor != null && cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(BaseColumns._ID);
						int photoId = cursor.getInt(columnIndex);

						imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
						imageUri = Uri.withAppendedPath(imageUri, String.valueOf(photoId));
					} else if (imageFile.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, imagePath);

						imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					if (cursor != null) {
						cursor.close();
					}

					if (imageUri != null) {
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(imageUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						// NEW_TASK lets the chosen app run in its own task rather than on top of
						// this activity's task.
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(chooser);
						} catch (ActivityNotFoundException e) {
							// With no app able to take the image, a registered fallback is shown
							// if there is one. Otherwise the asset is streamed into
							// WallpaperManager as on older platforms.
							if (WallpaperSupport.hasFallback()) {
								WallpaperSupport.showFallback(this);
							} else {
								try {
									if (assetPath != "") {
										try {
											wallpaperPending = true;
											try (InputStream imageStream = getResources().getAssets().open(assetPath)) {
												WallpaperManager wallpaperManager = WallpaperManager.getInstance(Gallery84105.this);
												wallpaperManager.setStream(imageStream);
											}
										} catch (IOException ex) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException ex) {
									// Ignored
								}
							}
						}
					}
				}
			}
		}
	}

	private Uri copyImageToStorage(int position, boolean isWallpaper) {
		Uri destinationUri = null;
		String assetPath = getAssetPath(position);
		if (assetPath != "") {
			Uri imageUri = Uri.parse(assetPath);
			if (imageUri != null) {
				String name = imageUri.getLastPathSegment();
				String extension = name.substring(name.lastIndexOf("."));
				if (isWallpaper) {
					if (name != null && !"".equals(name)) {
						extension = name.substring(name.lastIndexOf("."));
						name = "wallpaper";
					} else {
						extension = ".jpg";
						name = "wallpaper";
					}
				} else {
					if (name == null || "".equals(name)) {
						extension = ".jpg";
						name = "image";
					}
				}

				File destinationDirectory;
				String picturesDirectory = "Master Bathroom";
				// Froyo and later ask Environment for the public Pictures directory. Older
				// versions build the same "Pictures" path under external storage by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					destinationDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + picturesDirectory);
				} else {
					destinationDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + picturesDirectory);
				}
				if (!destinationDirectory.exists()) {
					destinationDirectory.mkdirs();
				}
				String destination = destinationDirectory.getAbsolutePath();
				if (destination != null) {
					// uniqueFilePath keeps earlier copies intact by numbering new ones, for
					// example wallpaper1.jpg when wallpaper.jpg exists.
					destination = uniqueFilePath(destination, name, extension);
				}
				if (destination != null) {
					destinationUri = Uri.parse(destination);
				}
				File dest = null;
				if (destinationUri != null) {
					dest = new File(destinationUri.getPath());
				}
				if (dest != null) {
					try {
						copyStream(getResources().getAssets().openFd(assetPath), dest);
						// The media scanner is asked to index the new file so it shows up in
						// MediaStore for the query in applyWallpaper.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri));
					} catch (IOException e) {
						e.printStackTrace();
						// A partial copy is removed, so applyWallpaper finds no file to offer.
						dest.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return destinationUri;
	}

	/**
	 * Maps an index position to an asset path under the gallery's asset folder. An empty array
	 * entry yields "", which every caller treats as "no image here" and skips.
	 */
	private String getAssetPath(int position) {
		String assetPath = "";
		String[] fileNames = getResources().getStringArray(R.array.Gallery84105_photo_files);
		// Reading fileNames[position] requires position to be within the photo_files array.
		if (!"".equals(fileNames[position])) {
			assetPath = "Gallery84105/gallery_581266_182190_84105/" + fileNames[position];
		}
		return assetPath;
	}

	ThumbnailAdapter adapter;

	protected RecyclerView recyclerView;

	protected RecyclerView.LayoutManager layoutManager;

	int permissionRequestCode;

	private int selectedPosition;

	/**
	 * The value -1 means the theme has not been resolved yet.
	 */
	int themeId = -1;

	private int pendingIndex = -1;

	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();

	private boolean shareEnabled = true;

	/**
	 * Set while a wallpaper is being applied through WallpaperManager. It is read and cleared by
	 * WallpaperChangeReceiver and cleared on failure.
	 */
	private boolean wallpaperPending = false;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

	private int thumbnailSize = 0; // will be calculated when recyclerview is created.

	// Grid properties
	private int spanCount = 0; // will be calculated when recyclerview is created.

	/**
	 * A value of 0 selects a vertical list and 1 selects a grid with spanCount columns. Any other
	 * value falls back to a list.
	 */
	private int layoutType = 1;

	/**
	 * Builds a file URI in the given directory for a file name that does not exist yet,
	 * adding a number to the title if needed.
	 */
	private static String uniqueFilePath(String directory, String title, String extension) {
		File file = new File(directory, title + extension);
		// Add a number if the file already exists
		int i = 0;
		while (file.exists()) {
			file = new File(directory, title + (++i) + extension);
		}
		// The returned string is rebuilt from the same parts as the last probed file, with no
		// number when i stayed 0.
		return "file://" + directory + File.separator + title + (i > 0? i : "") + extension;
	}

	/**
	 * Copies an asset to the given file.
	 */
	private static void copyStream(AssetFileDescriptor source, File destination) throws IOException {
		BufferedOutputStream output = null;
		BufferedInputStream inputStream = null;
		try {
			// The asset is copied in 8 KB chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[8 * 1024];
			inputStream = new BufferedInputStream(source.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(destination));
			int count;
			while ((count = inputStream.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// The exception is rethrown so copyImageToStorage can delete the partial file and tell
			// the user.
			throw e;
		} finally {
			// Both streams are closed whether or not the copy succeeded. A failure while closing
			// is also rethrown.
			try {
				if (inputStream != null) {
					inputStream.close();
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

	// Inner Classes /////////////////////////////////////////////////////////

	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		// Constructors //////////////////////////////////////////////////////
		private WallpaperChangeReceiver() {
			// Empty
		}

		// Intent Receiver Implementation ////////////////////////////////////

		@Override
		public final void onReceive(Context context, Intent intent) {
			// Only a wallpaper change started by this activity produces the toast. Clearing the
			// flag keeps later changes from repeating it.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * This adapter provides the thumbnail views of the photo index.
	 */
	public final class ThumbnailAdapter extends RecyclerView.Adapter {
		private Context context;

		private final LayoutInflater inflater;

		private ImageCache imageCache = null;

		/**
		 * Thumbnails come from the photo_index_files array, which is separate from the photo_files
		 * array that getAssetPath uses for sharing and wallpaper.
		 */
		int photoFilesArrayId = R.array.Gallery84105_photo_index_files;

		Resources resources = Gallery84105.this.getResources();

		// Retrieve the photo index file names.
		String[] photoNames = resources.getStringArray(photoFilesArrayId);

		public ThumbnailAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
		}

		@Override
		public final int getItemCount() {
			return photoNames.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
			// Binding is skipped when the entry layout has no thumbnail view.
			if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
				String path = "Gallery84105/gallery_581266_182190_84105/" + photoNames[position];

				// Load the image.
				ImageLoadTask loadTask = new ImageLoadTask(thumbnailHolder.thumbnail, path);
				// The path is stored as the view's tag before the cache is asked for the image.
				// When the cache already holds the drawable, it is shown at once and the tag is
				// cleared. Otherwise the view keeps the tag while loadTask supplies the image.
				thumbnailHolder.thumbnail.setTag(path);

				// Request the image from the cache. The cache will use loadTask if necessary.
				BitmapDrawable drawable = imageCache.loadDrawable(path, loadTask);
				if (drawable != null) {
					thumbnailHolder.thumbnail.setImageDrawable(drawable);
					thumbnailHolder.thumbnail.setTag(null);
				}	
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(v);
		}

		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			
			public ThumbnailHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(this);
				// A context menu is attached only when at least one of the wallpaper and share
				// actions is enabled.
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Every thumbnail is a square of the thumbnailSize computed in onCreate.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public final void onClick(View v) {
				int position = getAdapterPosition();
				Class<?> clazz = null;
				try {
					// The detail activity is looked up by name. If the class is absent, the tap
					// does nothing.
					clazz = Class.forName("landator.master.bathroom.Gallery84105_Content");
					Intent intent = new Intent(Gallery84105.this, clazz);
					// CLEAR_TOP reuses an existing instance of the detail activity in the back
					// stack instead of stacking another copy. The tapped index travels as the
					// "index_position" extra.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("index_position", position);
					Navigator.launch(Gallery84105.this, intent);
				} catch (ClassNotFoundException e) {
					// Detail activity does not exist
				}
			}
			
			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					// The item id is the adapter position, which onContextItemSelected reads back
					// through getItemId. A holder without a position yields NO_POSITION and is
					// passed to the superclass there.
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}
	}
}
