/*
 * Shows a swipeable gallery of bundled asset photos, each page built from three parallel string
 * arrays (files, titles, captions) plus a shared caption-visibility flag and image cache. Context
 * and options menus lead to setting a wallpaper, sharing, or toggling captions. The wallpaper path
 * runs from ensureStoragePermission to setAsWallpaper. That method copies the asset to public
 * Pictures storage via copyPhotoToPictures, resolves a MediaStore content Uri and offers an
 * ACTION_ATTACH_DATA chooser, falling back to WallpaperManager. The wallpaperPending flag links a
 * direct WallpaperManager write to the broadcast receiver, and captionsVisible survives recreation
 * under the "CaptionState" key.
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

public class Gallery84107_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy. The toast
	 * appears only when wallpaperPending was set by a direct WallpaperManager write, so changes
	 * made through the chooser or by other apps show nothing.
	 */
	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				// Clearing the flag limits the success toast to one per request.
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Page count is the length of the photo_files array. Weak references to live fragments, keyed
	 * by position, let the captions toggle reach pages the pager still holds without keeping them
	 * alive.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Entries are cleared but never removed, so a lookup can return a reference whose get() is
		 * null.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs =
				new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {

			super.destroyItem(container, position, object);

			// Clear the fragment reference from the map
			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if (ref != null) {
				ref.clear();
			}
		}

		@Override
		public final int getCount() {
			// The array is re-read on every call; getItem indexes titles and captions by the same
			// position, so those arrays must be at least this long.
			return getResources().getStringArray(R.array.Gallery84107_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {

			PhotoViewerFragment retval = null;
			Resources resources = getResources();

			if (resources != null) {
				String[] photoFiles = resources.getStringArray(R.array.Gallery84107_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Gallery84107_photo_titles);
				String[] photoCaptions =
						resources.getStringArray(R.array.Gallery84107_photo_captions);

				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					// The asset path joins the fixed gallery folder and the file entry, the same
					// form getPhotoAssetPath builds. The current captionsVisible is passed so a
					// newly built page starts in the present caption state. A null Resources
					// leaves the result null.
					retval = PhotoViewerFragment.newInstance("Gallery84107/gallery_581266_182190_84107" + "/"
							+ photoFiles[position], photoTitles[position], photoCaptions[position],
							captionsVisible, imageCache);
				}
			}

			return retval;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {

			// super.instantiateItem hands back the fragment the manager already holds when there
			// is one, which is why updatePhotoFragment can call this just to look a page up. Each
			// call refreshes the weak reference for that position.
			Object retval = super.instantiateItem(container, position);

			if (retval != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) retval;
				WeakReference<Fragment> ref = fragmentRefs.get(position);

				if (ref != null) {
					ref.clear();
				}

				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}

			return retval;
		}
	}

	/**
	 * Static, so one checker is shared by every instance of this activity.
	 */
	private static ParentChecker parentChecker = new ParentChecker();
	/**
	 * Set to 2 before each request; onRequestPermissionsResult handles that value as case 2.
	 */
	private int permissionRequestCode;
	private Uri copyPhotoToPictures(int position, boolean isWallpaper) {

		File destinationFile = null;
		Uri resultUrl = null;
		String photoUrl = getPhotoAssetPath(position);

		if (photoUrl != "") {
			Uri fileUri = Uri.parse(photoUrl);

			if (fileUri != null) {
				String fileName = fileUri.getLastPathSegment();
				// The extension keeps its dot, e.g. "photo.jpg" gives ".jpg".
				String extension = fileName.substring(fileName.lastIndexOf("."));

				// Wallpaper copies take the base name "wallpaper" with the original extension, so
				// repeated sets produce wallpaper.jpg, wallpaper1.jpg and so on.
				if (isWallpaper) {
					if (fileName == null || "".equals(fileName)) {
						fileName = "wallpaper";
						extension = ".jpg";
					} else {
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				} else {
					if (fileName == null || "".equals(fileName)) {
						fileName = "image";
						extension = ".jpg";
					}
				}

				// Get file storage directory
				File directory = null;

				// API 8 and later ask the platform for the public Pictures directory; older builds
				// assemble the same path by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					directory =
							new File(Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
									File.separator + "Master Bathroom");
				} else {
					directory =
							new File(Environment.getExternalStorageDirectory() + File.separator
									+ "Pictures" + File.separator + "Master Bathroom");
				}

				// Create directory
				if (!directory.exists()) {
					// If creation fails, opening the output stream below throws an IOException,
					// which is handled there.
					directory.mkdirs();
				}

				// Construct a url to the desired file
				String copyToUrl = directory.getAbsolutePath();
				if (copyToUrl != null) {
					copyToUrl = uniqueFileUrl(copyToUrl, fileName, extension);
				}

				if (copyToUrl != null) {
					resultUrl = Uri.parse(copyToUrl);
					if (resultUrl != null) {
						destinationFile = new File(resultUrl.getPath());
					}
				}

				// Copy the photo to the file
				if (destinationFile != null) {
					try {
						copyAssetToFile(getResources().getAssets().openFd(photoUrl), destinationFile);

						// Also add the copied file to Android's Media database
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								resultUrl);
						// The scan gives the copy a MediaStore row, which setAsWallpaper looks up
						// by its DATA column. The broadcast is asynchronous, so that lookup may
						// find no row yet and insert one itself.
						sendBroadcast(mediaScanIntent);

					} catch (IOException e) {
						e.printStackTrace();
						// A partial copy is removed, so setAsWallpaper finds no file to offer.
						destinationFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		return resultUrl;
	}

	int lastIndex = -1;
	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	/**
	 * When true, onCreate opens the pager at the "index_position" extra.
	 */
	private boolean restorePositionEnabled = true;

	// BEGIN user settings
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsEnabledByDefault = true;
	// END user settings

	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

	private AdController adController = null;
	private boolean wallpaperPending = false;
	/**
	 * Only an initial value; onCreate overwrites it from saved state or the default.
	 */
	private boolean captionsVisible = captionsEnabledByDefault;
	/**
	 * Set in onCreate and handed to every page fragment from getItem.
	 */
	private ImageCache imageCache = null;

	/**
	 * Streams the asset through an 8 KB buffer into destination and closes both streams in
	 * finally. Any IOException is printed and rethrown, so the caller can delete the partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor source, File destination)
			throws IOException {
		InputStream in = null;
		OutputStream out = null;

		try {
			byte[] buffer = new byte[8192];
			in = new BufferedInputStream(source.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destination));

			int len;
			// read returns -1 at end of stream; only len bytes are written because the last chunk
			// is usually shorter than the buffer.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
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
	 * Tries name plus extension, then name1, name2 and so on until no such file exists. With
	 * wallpaper.jpg and wallpaper1.jpg present, the result ends in wallpaper2.jpg.
	 */
	private static String uniqueFileUrl(String directoryPath, String name, String extension) {
		File file;
		String finalName = name + extension;

		int i = 0;
		file = new File(directoryPath, finalName);
		while (file.exists()) {
			i++;
			finalName = name + i + extension;
			file = new File(directoryPath, finalName);
		}

		return "file://" + directoryPath + File.separator + finalName;
	}

	/**
	 * If WRITE_EXTERNAL_STORAGE is already granted, the wallpaper is set for the current page at
	 * once. Otherwise the permission is requested, after a rationale dialog when Android says one
	 * should be shown, and onRequestPermissionsResult carries on.
	 */
	private void ensureStoragePermission() {

		permissionRequestCode = 2;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String explanation = getString(R.string.file_save_permission_request);

				DialogInterface.OnClickListener onRequestPermissionButtonClickListener =
						new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialog, int which) {
								switch (which) {
									// Only OK triggers the request; Cancel falls through to
									// default and the action is dropped.
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Gallery84107_Content.this,
												new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
												permissionRequestCode);
										break;
									default:
										break;
								}
							}
						};

				// Create and show a dialog containing the request hint
				new android.support.v7.app.AlertDialog.Builder(this).setMessage(explanation)
						.setPositiveButton(android.R.string.ok, onRequestPermissionButtonClickListener)
						.setNegativeButton(android.R.string.cancel, onRequestPermissionButtonClickListener).create().show();

			} else {

				// No explanation needed, we can request the permission.

				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						permissionRequestCode);
			}
		} else {
			// Permission was already granted: go on with setting the wallpaper
			setAsWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * Wraps ACTION_SEND in a chooser, pointing EXTRA_STREAM at a content Uri under the app's asset
	 * provider followed by the asset path, so no file copy is made here. The type is image/jpeg
	 * whatever the extension. The result is null when sharing is off or the position has no asset.
	 */
	private Intent createShareIntent(int position) {

		Intent retval = null;

		if (shareEnabled) {
			Intent intent = null;

			if (shareEnabled) {
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");

				String assetUrl = getPhotoAssetPath(position);
				if (assetUrl != "") {
					intent.putExtra(
							Intent.EXTRA_STREAM,
							Uri.parse("content://landator.master.bathroom.provider.FileAssetProvider/"
									+ assetUrl));
				} else {
					intent = null;
				}
			}

			if (intent != null) {
				retval = Intent.createChooser(intent, getString(R.string.share_using));
			}
		}

		return retval;
	}

	/**
	 * Returns "" for an out-of-range position or an empty entry, and callers test for that.
	 * Example: an entry "a.jpg" at position 0 gives
	 * "Gallery84107/gallery_581266_182190_84107/a.jpg".
	 */
	private String getPhotoAssetPath(int position) {

		String retval = "";
		String[] photoAssetPaths = getResources().getStringArray(R.array.Gallery84107_photo_files);

		if (position >= 0 && position < photoAssetPaths.length
				&& !"".equals(photoAssetPaths[position])) {
			retval = "Gallery84107/gallery_581266_182190_84107" + "/" + photoAssetPaths[position];
		}

		return retval;
	}

	/**
	 * On API 9 and later, or when WallpaperSupport.useChooser() is true, it copies the photo,
	 * turns the copy's path into a MediaStore content Uri and offers a "set as" chooser. Otherwise
	 * it writes the asset straight to WallpaperManager. Lookup uses an existing row matched by
	 * DATA, or a newly inserted one.
	 */
	private void setAsWallpaper(int position) {

		Uri fileUri = null;

		// Is "set as.." function enabled?
		if (wallpaperEnabled) {

			// Below Android 2.3 the wallpaper is set directly using WallpaperManager,
			// unless the "set as" functionality is supported
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
					|| WallpaperSupport.useChooser()) {

				if (wallpaperEnabled) {
					String photoUrl = getPhotoAssetPath(position);

					if (photoUrl != "") {
						// wallpaperEnabled is true inside this branch, so the copy gets a
						// wallpaper* name.
						fileUri = copyPhotoToPictures(position, wallpaperEnabled);

						File file = new File(fileUri.getPath());
						String filePath = file.getAbsolutePath();

						// Find an _id of the image if it was already added to
						// media database
						Cursor c =
								getContentResolver().query(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										new String[] { MediaStore.Images.Media._ID },
										MediaStore.Images.Media.DATA + "=? ",
										new String[] { filePath },
										null);

						if (c != null && c.moveToFirst()) {
							// Appending the row id gives a content Uri such as
							// .../images/media/42, which other apps can open.
							int imageId = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
							fileUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									String.valueOf(imageId));
						} else {
							// Without a row, the file Uri of a missing copy is not offered.
							fileUri = null;
							if (file.exists()) {
								ContentValues values = new ContentValues();
								values.put(MediaStore.Images.Media.DATA, filePath);
								fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										values);
							}
						}
						if (c != null) {
							c.close();
						}
					}
				}

				// Create an intent to set wallpaper
				if (fileUri != null) {
					Intent wallpaper = new Intent(Intent.ACTION_ATTACH_DATA);
					wallpaper.setDataAndType(fileUri, "image/*");
					wallpaper.putExtra("mimeType", "image/*");

					Intent chooserIntent =
							Intent.createChooser(wallpaper,
									getString(R.string.set_as_chooser_title));
					// The chooser is started with FLAG_ACTIVITY_NEW_TASK.
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					try {
						startActivity(chooserIntent);
					} catch (ActivityNotFoundException e) {
						// If the "set as" intent was not found
						// we try a custom workaround
						if (WallpaperSupport.hasFallback()) {

							WallpaperSupport.showFallback(this);

						} else {

							// If all else fails we try to set the wallpaper
							// without the help from the image selector activity
							// (this is done if
							// we couldn't invoke the "set as" intent)

							try {
								String url = getPhotoAssetPath(position);

								if (url != "") {
									try {
										// Set before setStream so the ACTION_WALLPAPER_CHANGED
										// broadcast caused by the write finds it true. It is reset
										// on failure so a later unrelated change shows no toast.
										wallpaperPending = true;
										// try-with-resources closes the asset stream whether or
										// not setStream succeeds.
										try (InputStream in = getResources().getAssets().open(url)) {
											WallpaperManager.getInstance(this).setStream(in);
										}
									} catch (IOException unused) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException unused) {
								// Ignored
							}
						}
					}
				}

			} else {

				// Set wallpaper directly using WallpaperManager
				String url = getPhotoAssetPath(position);

				if (url != "") {
					try {
						// Same pending-flag handshake with the receiver as the fallback branch
						// above.
						wallpaperPending = true;
						try (InputStream in = getResources().getAssets().open(url)) {
							WallpaperManager.getInstance(this).setStream(in);
						}
					} catch (IOException unused) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}

	/**
	 * Looks up, or builds, the fragment at position through instantiateItem and applies the
	 * caption state. Out-of-range positions, such as index + 1 on the last page, are skipped.
	 */
	private void updatePhotoFragment(int position, boolean showCaptions, boolean animate) {

		if (position >= 0 && position < pagerAdapter.getCount()) {
			PhotoViewerFragment f =
					(PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);

			if (f != null) {
				f.setCaptionsVisible(showCaptions, animate);
			}
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {

	}

	@Override
	public final void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
		// Show the captions on current and next pages
		updatePhotoFragment(index, captionsVisible, false);
		// The following page can be partly visible while dragging, so it is kept in step too.
		updatePhotoFragment(index + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position) {
		// Reset on every page change, before the caption update.
		pager.activeView = null;

		// Show captions for the selected photo only if captions are enabled
		updatePhotoFragment(position, captionsVisible, false);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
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
		return true;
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

	/**
	 * Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 has no item here
	 * and is consumed without action.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int position = pager.getCurrentItem();

		// getCurrentItem is compared with -1; any other value lets the group switch run.
		if (position != -1) {
			switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					ensureStoragePermission();
				}

				break;
			case 2:
				break;
			case 3:

				if (shareEnabled) {
					Intent shareIntent = createShareIntent(position);

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}

				break;
			default:
				return super.onContextItemSelected(item);
			}

			// The selection has been handled
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The caption flag is settled below before the adapter is attached, because getItem passes
		// captionsVisible and imageCache to every new fragment.
		setToolbarTitle(R.string.Gallery84107_activity_title);

		if (savedInstanceState != null) {
			// Falls back to true when the key is missing.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsEnabledByDefault;
		}

		imageCache = ImageCache.getInstance(this);

		// Register a listener for wallpaper changes
		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(wallpaperChangeReceiver, wallpaperFilter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		pager = (PhotoViewPager) findViewById(R.id.pager);
		// 20 dp is converted to pixels for the page gap, e.g. 40 px at a density of 2.0.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
				getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		if (restorePositionEnabled) {
			int selectedIndex = -1;
			Bundle extras = getIntent().getExtras();

			if (extras != null) {
				selectedIndex =
						extras.getInt("index_position", -1);
			}

			// -1 means the extra was absent, so the pager stays on the first page.
			if (selectedIndex != -1) {
				pager.setCurrentItem(selectedIndex, false);
			}
		}

		// Load ads if needed
		AdLoader.loadAd(this,
				(LinearLayout) findViewById(R.id.contentAdLayout),
				AdConfig.AdPlacements.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		// Group ids 1 and 3 are the values onContextItemSelected dispatches on.
		if (wallpaperEnabled) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}

		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			// With captions off by default, the captions toggle is removed from the menu.
			if (!captionsEnabledByDefault) {
				menu.removeItem(R.id.captions);
			}

			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareEnabled) {
			// Added in code rather than inflated, with id R.id.share so onOptionsItemSelected
			// routes it to the share case.
			MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareItem.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregistered after super.onDestroy, matching the registration in onCreate.
		unregisterReceiver(wallpaperChangeReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Stays true for every item handled here; other items take the superclass result.
		boolean retval = true;

		switch (item.getItemId()) {
		case R.id.set_as_wallpaper:
			ensureStoragePermission();
			break;
		case R.id.share:
			startActivity(createShareIntent(pager.getCurrentItem()));
			break;
		case R.id.captions:
			// Flips the shared flag. The current page animates the change, and other live pages
			// switch without animation.
			captionsVisible = !captionsVisible;

			int position = pager.getCurrentItem();
			updatePhotoFragment(position, captionsVisible, true);

			// Also update the other instantiated fragments
			for (int i = 0; i < pagerAdapter.getCount(); i++) {

				WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
				PhotoViewerFragment f = null;

				if (ref != null) {
					f = (PhotoViewerFragment) ref.get();
				}

				if (i != position) {
					if (f != null) {
						f.setCaptionsVisible(captionsVisible, false);
					}
				}
			}

			break;
		default:
			retval = super.onOptionsItemSelected(item);
			break;
		}

		return retval;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		switch (requestCode) {
		// Matches the value ensureStoragePermission puts in permissionRequestCode.
		case 2: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				// Permission was granted: set the wallpaper
				setAsWallpaper(pager.getCurrentItem());
			}
			break;
		}
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// Restores the same flag onCreate reads, again defaulting to true when absent.
		if (savedInstanceState != null) {
			// Read captions state
			captionsVisible =
					savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saved under "CaptionState", the key read in onCreate and onRestoreInstanceState.
		if (outState != null) {
			// Write captions state
			outState.putBoolean("CaptionState", captionsVisible);
		}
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
		// This layout must contain R.id.pager and R.id.contentAdLayout, both looked up in
		// onCreate.
		setContentView(R.layout.photo_main);
	}
}
