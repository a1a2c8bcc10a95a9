/*
 * Shows one gallery's photos in a swipeable pager, where each photo is an asset file listed in a
 * string array resource and each page is a PhotoViewerFragment built by the inner adapter. The
 * options and context menus toggle captions, share the current photo through a content provider
 * URI, or set it as wallpaper once storage write permission is granted. The wallpaper is set
 * either by streaming the asset straight into WallpaperManager, or by exporting a copy to the
 * public Pictures folder, registering it with MediaStore and offering an ACTION_ATTACH_DATA
 * chooser. A receiver for wallpaper-change broadcasts is registered in onCreate and unregistered
 * in onDestroy, and it shows a success toast only while wallpaperSetPending is set. Caption
 * visibility survives saved instance state and is pushed to every live fragment.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery84108_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	
	/**
	 * Shared by all instances and used only by isParentReachable.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	int lastPosition = -1;
	/**
	 * Flag instructing the pager to use intent extras to switch to a particular
	 * photo.
	 */
	private boolean useIntentIndex = true;
	/**
	 * Fixed when the activity is constructed; it decides whether the wallpaper menu items exist
	 * and whether setWallpaperAt does anything.
	 */
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;
	/**
	 * One receiver object, so the instance registered in onCreate is the same one unregistered in
	 * onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

	private AdController adController = null;

	/**
	 * Raised just before a WallpaperManager stream call and cleared on failure or by the receiver,
	 * so the success toast appears only for changes this activity started.
	 */
	private boolean wallpaperSetPending = false;


	/** On-save state (tracks viewing options that should persist) */
	private boolean captionsVisible = captionsEnabled;

	/**
	 * Obtained in onCreate and passed to each fragment the adapter creates.
	 */
	private ImageCache imageCache = null;



	/**
	 * Copies the photo asset at the given position into the public Pictures
	 * directory and asks the media scanner to pick it up.
	 *
	 * @param photoPosition the position of the photo in the gallery.
	 * @param forWallpaper whether the exported file is named as a wallpaper.
	 * @return a file URI of the exported image, or null if no path could be
	 *         determined.
	 */
	private Uri exportPhoto(final int photoPosition, final boolean forWallpaper) {
		Uri exportUri = null;
		File exportFile;
		final String exportFileName;
		final String exportFileExtension;
		exportFile = null;

		// getPhotoPath gives an empty string for a bad position or a blank entry, and in that case
		// nothing is exported and null is returned.
		final String assetFileName = getPhotoPath(photoPosition);
		if (assetFileName != "") {
			final Uri imageUri = Uri.parse(assetFileName);
			if (imageUri != null) {
				// Derive the export file name and extension from the asset name
				final String fullFileName = imageUri.getLastPathSegment();
				String extension;
				// The extension keeps its dot: for "beach.jpg", period is 5 and extension is
				// ".jpg".
				int period = fullFileName.lastIndexOf(".");
				extension = fullFileName.substring(period);
				// Wallpaper exports share the base name "wallpaper", so repeated sets give
				// wallpaper.jpg, wallpaper1.jpg and so on. Other exports use the whole file name
				// as the base and append the extension to it, so "beach.jpg" becomes
				// "beach.jpg.jpg".
				if (forWallpaper) {
					exportFileName = "wallpaper";
					exportFileExtension = (fullFileName != null && !"".equals(fullFileName)) ? extension : ".jpg"; // Default to JPG
				} else {
					exportFileName = (fullFileName != null && !"".equals(fullFileName)) ? fullFileName : "image";
					exportFileExtension = (fullFileName != null && !"".equals(fullFileName)) ? extension : ".jpg"; // Default to JPG
				}

				// Create the export file in the system Pictures directory.
				final File exportDir;
				// From Froyo on the public Pictures directory comes from the platform API; older
				// builds compose the same path by hand under the external storage root.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
					final File myPublicPictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					exportDir = new File(myPublicPictures, File.separator + "Master Bathroom");
				} else {
					exportDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Master Bathroom");
				}
				if (!exportDir.exists()) {
					// mkdirs also creates any missing parent directories.
					exportDir.mkdirs();
				}
				String szExportFile = exportDir.getAbsolutePath();

				// Find the next sequential filename to use for the file.
				if (szExportFile != null) {
					szExportFile = buildUniqueFileUri(szExportFile, exportFileName, exportFileExtension);
				}
				if (szExportFile != null) {
					exportUri = Uri.parse(szExportFile);
					if (exportUri != null) {
						exportFile = new File(exportUri.getPath());
					}
				}

				if (exportFile != null) {
					try {
						// A failed copy is reported and a partial copy deleted here; the URI built
						// above is still returned.
						copyAsset(getResources().getAssets().openFd(assetFileName), exportFile);
						// Tells the media scanner to index the new file so it appears in the
						// device's gallery apps.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri));
					} catch (final IOException e) {
						e.printStackTrace();
						exportFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		} // couldn't get the image path

		return exportUri;
	}

	/**
	 * Determine a unique image name for exporting; based on existing name in
	 * the export directory.
	 */
	private static String buildUniqueFileUri(final String exportDir, final String exportFileName, final String exportType) {
		// Checks the directory for an existing file, tries numbered names until one is free, and
		// returns a file URI string for it; the file itself is not created here.
		String exportFilePath;

		// Find the next sequential filename to use for the file
		String filenameAttempt = exportFileName + exportType;
		// The first try has no number, then 1, 2, 3 follow; with wallpaper.jpg and wallpaper1.jpg
		// present the result is wallpaper2.jpg.
		int uniqueNum = 0;
		File uniquenessChecker = new File(exportDir, filenameAttempt);
		while (uniquenessChecker.exists()) {
			uniqueNum++;
			filenameAttempt = exportFileName + uniqueNum + exportType;
			uniquenessChecker = new File(exportDir, filenameAttempt);
		}

		exportFilePath = "file://" + exportDir + File.separator + filenameAttempt;
		return exportFilePath;
	}

	/**
	 * Request code 2 is the one onRequestPermissionsResult checks. If permission is already held
	 * the current page is set at once; otherwise the wallpaper is set later from the permission
	 * result.
	 */
	private void onSetWallpaperRequested() {
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				// Show an explanation to the user and request the permission
				// once the user confirms.
				String message = getString(R.string.file_save_permission_request);
				// Only the positive button starts the permission request; cancelling leaves the
				// wallpaper unchanged.
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int choice) {
						switch (choice) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Gallery84108_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									permissionRequestCode);
							break;
						default:
							break;
						}
					}
				};
				new AlertDialog.Builder(this).setMessage(message)
						.setPositiveButton(android.R.string.ok, listener)
						.setNegativeButton(android.R.string.cancel, listener)
						.create().show();

			} else {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
			}
		} else {
			setWallpaperAt(pager.getCurrentItem());
		}
	}

	/**
	 * Positions outside the adapter are ignored, which covers position + 1 past the last page when
	 * onPageScrolled is called.
	 */
	private void updateCaptionAt(int position, boolean show, boolean animate) {
		if (position < 0 || position >= pagerAdapter.getCount()) {
			return;
		}

		// instantiateItem returns the fragment the FragmentManager already holds for that
		// position, or creates one, and records it in fragmentRefs.
		final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);

		if (fragment != null) {
			fragment.setCaptionsVisible(show, animate);
		}
	}

	/**
	 * Copies the asset in 8 KB chunks. Errors are logged and rethrown so exportPhoto can delete
	 * the partial file and show its toast.
	 */
	private static void copyAsset(final AssetFileDescriptor afd, final File destFile) throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			final byte buff[] = new byte[8192];
			int len = 0;

			in = new BufferedInputStream(afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destFile));
			while ((len = in.read(buff)) != -1) {
				out.write(buff, 0, len);
			}
		} catch (final IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Both streams are closed here whether the copy succeeded or threw.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (final IOException e) {
				e.printStackTrace();
				throw e;
			}
		}

	}

	/**
	 * Builds an ACTION_SEND chooser whose stream URI points at the asset through the app's
	 * FileAssetProvider authority, and returns null when sharing is off or the position has no
	 * photo.
	 */
	private Intent createShareIntent(int photoPosition) {
		// Share the currently viewed photo
		Intent intent = null;
		Uri uri = null;
		if (shareEnabled) {
			if (shareEnabled) { // Must be using File Asset Provider
				intent = new Intent(Intent.ACTION_SEND);
				// The MIME type is fixed to image/jpeg whatever the asset's extension.
				intent.setType("image/jpeg");
				String assetFileName = getPhotoPath(photoPosition);
				if (assetFileName != "") {
					uri = Uri.parse("content://landator.master.bathroom.provider.FileAssetProvider/" + assetFileName);
				}
				if (uri != null) {
					intent.putExtra(Intent.EXTRA_STREAM, uri);
				} else {
					intent = null;
				}
			}
		}
		if (intent != null) {
			return Intent.createChooser(intent, getString(R.string.share_using));
		} else {
			return null;
		}

	}

	/**
	 * Maps a pager position to the asset-relative path used by the export, share and wallpaper
	 * code; a position outside the array or a blank entry gives "".
	 */
	private String getPhotoPath(int photoPosition) {
		String result = "";
		Resources resources = getResources();
		String[] entries = resources.getStringArray(R.array.Gallery84108_photo_files);
		if (photoPosition >= 0 && photoPosition < entries.length
				&& !"".equals(entries[photoPosition])) {
			result = "Gallery84108/gallery_581266_182190_84108/" + entries[photoPosition];

		}

		return result;
	}

	/**
	 * Does nothing when wallpaper is disabled. Before Gingerbread, when
	 * WallpaperSupport.useChooser() is false, it streams the asset into WallpaperManager;
	 * otherwise it exports the photo and offers a "set as" chooser.
	 */
	private void setWallpaperAt(final int photoPosition) {
		// Set as wallpaper
		if (!wallpaperEnabled) {
		}else if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useChooser()) {
			String photoPath = getPhotoPath(photoPosition);
			if (photoPath != "") {
				try {
					// Raised before the call because the change broadcast may arrive once
					// setStream returns.
					wallpaperSetPending = true;

					try (final InputStream is = getResources().getAssets().open(photoPath)) {
						WallpaperManager.getInstance(Gallery84108_Content.this).setStream(is);
					}
				} catch (final IOException e) {
					wallpaperSetPending = false;
					Toast.makeText(Gallery84108_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					
				}
			}

		
			
		} else if (wallpaperEnabled) {
			
			String photoPath = getPhotoPath(photoPosition);
			if (photoPath != "") {
				// wallpaperEnabled is true on this branch, so the export is always named as a
				// wallpaper.
				Uri destinationUri = exportPhoto(photoPosition, wallpaperEnabled);
				// file to insert in MediaStore
				File f = new File(destinationUri.getPath());
				String filePath = f.getAbsolutePath();

				// check if the file already exists in MediaStore
				Uri uri = null;
				// Looks up an existing MediaStore row by file path, so an image already indexed by
				// the scanner is reused instead of being inserted a second time.
				Cursor cursor = getContentResolver()
						.query(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { BaseColumns._ID }, // Which
																	// columns
																	// to return
								MediaStore.Images.Media.DATA + "=? ", // WHERE
																		// clause
								new String[] { filePath }, // WHERE value(s)
								null); // sort order

				if (cursor != null && cursor.moveToFirst()) {
					int id = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
					// Builds the row's content URI by appending the _ID, e.g.
					// ".../images/media/42".
					uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				} else {
					// A new row is inserted only if the export really produced the file; otherwise
					// uri stays null and no chooser is shown.
					if (f.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, filePath);
						uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
				}
				if (cursor != null) {
					cursor.close();
				}

				if (uri != null) {
					// Let the user pick the app that sets the image as wallpaper.
					android.content.Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
					setWallpaperIntent.setDataAndType(uri, "image/*");
					setWallpaperIntent.putExtra("mimeType", "image/*");
					Intent chooser = Intent.createChooser(setWallpaperIntent, this.getString(R.string.set_as_chooser_title));
					// NEW_TASK lets the chosen app run in its own task.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(chooser);
					} catch (ActivityNotFoundException e) {
						// With no app to handle the request, the WallpaperSupport fallback is
						// shown if one exists; otherwise the asset is streamed directly, as on the
						// pre-Gingerbread branch.
						if (WallpaperSupport.hasFallback()) {
							WallpaperSupport.showFallback(this);
						} else {
							try {
								String photoPath2 = getPhotoPath(photoPosition);
								if (photoPath2 != "") {
									try {
										wallpaperSetPending = true;

										try (final InputStream is = getResources().getAssets().open(photoPath2)) {
											WallpaperManager.getInstance(Gallery84108_Content.this).setStream(is);
										}
									} catch (final IOException er) {
										wallpaperSetPending = false;
										Toast.makeText(Gallery84108_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();

									}
								}
							} catch (NullPointerException npe) {
								// ignored
							}
						}
					}
				}

			}
		}

	}


	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While dragging, the current page and the next one are both on screen, so both get the
		// caption state without animation.
		updateCaptionAt(position, captionsVisible, false);
		updateCaptionAt(position + 1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
		pager.activeView = null;
		// Applies the caption state to the newly selected page without animation, since it may
		// have been built before the last toggle.
		updateCaptionAt(position, captionsVisible, false);
	}

	/**
	 * Reports success only for changes this activity started, and clears the flag so later
	 * broadcasts stay silent.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	/**
	 * Builds PhotoViewerFragments on demand and keeps weak references to them by position, so the
	 * caption toggle can reach live pages without keeping them in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Keyed by pager position. An entry is cleared, not removed, when its page is destroyed,
		 * so get() may return null.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object instance = super.instantiateItem(container, position);
			if (instance != null) {
				PhotoViewerFragment f = (PhotoViewerFragment) instance;
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				if (ref != null) {
					// Clears any earlier reference for this position before it is replaced.
					ref.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(f));
			}
			return instance;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		@Override
		public int getCount() {
			// Re-reads the resource array on each call; the photo list length is the page count.
			return getResources().getStringArray(R.array.Gallery84108_photo_files).length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment result = null;
			Resources resources = Gallery84108_Content.this.getResources();

			if (resources != null) {
				String[] photoEntries = resources.getStringArray(R.array.Gallery84108_photo_files);
				String[] titleEntries = resources.getStringArray(R.array.Gallery84108_photo_titles);
				String[] captionEntries = resources.getStringArray(R.array.Gallery84108_photo_captions);

				if (photoEntries != null && titleEntries != null && captionEntries != null) {
					// Uses the same asset prefix as getPhotoPath. The title and caption arrays are
					// indexed by the same position, so they must be at least as long as the photo
					// array.
					String photoAssetFile = "Gallery84108/gallery_581266_182190_84108/" + photoEntries[position];
					result = PhotoViewerFragment.newInstance(photoAssetFile, titleEntries[position], captionEntries[position], captionsVisible, imageCache);
				}
			}
			return result;
		}

	};

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflated items for disabled features are removed, and the share item is added in code so
		// it only exists when sharing is on.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			if (!captionsEnabled) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) { // Must be using File Asset Provider
			MenuItem share = null;
			share = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (share != null) {
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (share != null) {
					share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					share.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {
		case R.id.captions:
			// The current page fades its captions; other pages still in memory switch at once
			// through their weak references, and pages built later read captionsVisible in
			// getItem.
			captionsVisible = !captionsVisible;
			int currentPos = pager.getCurrentItem();
			updateCaptionAt(currentPos, captionsVisible, true);
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				PhotoViewerFragment fragment = null;
				WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
				if (ref != null) {
					fragment = (PhotoViewerFragment) ref.get();
				}
				if (i != currentPos && fragment != null) {
					fragment.setCaptionsVisible(captionsVisible, false);
				}
			}
			consumed = true;
			break;
		case R.id.set_as_wallpaper:
			onSetWallpaperRequested();
			consumed = true;
			break;
		case R.id.share:
			final int position = pager.getCurrentItem();
			// createShareIntent returns null only when sharing is off or the path is empty, and
			// the share item is added only when sharing is on.
			final Intent intent = createShareIntent(position);
			startActivity(intent);
			consumed = true;
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		return consumed;
	}

	// Request code used when the app requests the storage permission.
	private int permissionRequestCode;

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		// Code 2 matches the request made in onSetWallpaperRequested.
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Uses the page showing when the result arrives, which may differ from the page
				// showing when the request was made.
				setWallpaperAt(pager.getCurrentItem());
			}
			break;
		}
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected String getActivityTypeForAnalytics() {

		return  "Photo";
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean consumed = false;
		int photoPosition = pager.getCurrentItem();

		if (photoPosition != -1) {
			// Groups match those added in onCreateContextMenu: 1 sets the wallpaper and 3 shares.
			// Group 2 is consumed without any action.
			switch (item.getGroupId()) {
			case 1: // Set as wallpaper
				if (wallpaperEnabled) {
					onSetWallpaperRequested();

				}
				consumed = true;
				break;
			case 2:
				consumed = true;
				break;
			case 3: // Share
				if (shareEnabled) {
					Intent intent = createShareIntent(photoPosition);
					if (intent != null) {
						startActivity(intent);
					}
				}
				consumed = true;
				break;
			default:
				consumed = super.onContextItemSelected(item);
				break;
			}
		} else {
			consumed = super.onContextItemSelected(item);
		}

		return consumed;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled) {
			// The group id, not the item id, tells the actions apart; both items use id 0.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {

		if (state != null) {
			// Defaults to showing captions when the key is missing.
			captionsVisible = state.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	public void onSaveInstanceState(Bundle outBundle) {
		super.onSaveInstanceState(outBundle);
		if (outBundle != null) {
			// The key must match the one read in onCreate and onRestoreInstanceState.
			outBundle.putBoolean("CaptionState", captionsVisible);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setToolbarTitle(R.string.Gallery84108_activity_title);


		// Restored here as well because onRestoreInstanceState runs after onCreate, and the
		// adapter set up below builds fragments from captionsVisible.
		if (savedInstanceState != null) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsEnabled;
		}
		// Fetched before the adapter is created because getItem hands this cache to every
		// fragment.
		this.imageCache = ImageCache.getInstance(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(wallpaperReceiver, filter);
		this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());

		this.pager = (PhotoViewPager) findViewById(R.id.pager);
		// Converts 20 dp to pixels for the gap between pages, e.g. 40 px at a density of 2.0.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
		this.pager.setPageMargin(margin);
		this.pager.setAdapter(pagerAdapter);
		this.pager.setOnPageChangeListener(this);

		if (useIntentIndex) {
			// Page to the image at the index passed in the intent extras.
			// The extra allows the calling activity to dictate which photo
			// is viewed first by the pager.
			int index = -1;
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// -1 means no starting photo was requested, and the pager then stays on the first
				// page.
				index = extras.getInt("index_position", -1);
			}
			if (index != -1) {
				boolean smoothScroll = false;
				// Jumps without animation so the pages in between are not scrolled through.
				pager.setCurrentItem(index, smoothScroll);
			}
		}
		LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, contentAdLayout, AdConfig.AdPlacements.CONTENT);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void setContentView() {
		// The layout must contain the pager and contentAdLayout views that onCreate looks up.
		setContentView(R.layout.photo_main);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
