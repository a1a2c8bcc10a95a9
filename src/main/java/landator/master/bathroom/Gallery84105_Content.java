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
import android.content.res.AssetManager;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery84105_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
	int selectedIndex = -1;

	private int storagePermissionRequestCode;

	/**
	 * When true, onCreate moves the pager to the "index_position" extra of the launching intent.
	 */
	private boolean applyIntentIndex = true;
	private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private boolean shareEnabled = true;
	private boolean captionsAvailable = true;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	private AdController adController = null;

	/**
	 * Set only just before a direct WallpaperManager.setStream call, and cleared when that fails
	 * or once the receiver has shown its toast. The chooser path never sets it, so wallpapers set
	 * by another app raise no success toast.
	 */
	private boolean wallpaperPending = false;

	// Current caption visibility state
	private boolean captionsVisible = captionsAvailable;

	/**
	 * Static, so one instance is shared by every instance of this activity.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;

	private ImageCache imageCache = null;

	/**
	 * Wallpaper receiver class
	 * 
	 * Listens for us choosing a wallpaper photo and notifies the user after
	 * this happens rather than notifying them the intent was sent.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver
	{
		/**
		 * Registered for ACTION_WALLPAPER_CHANGED in onCreate and unregistered in onDestroy.
		 */
		@Override
		public final void onReceive(final Context context, Intent intent)
		{
			// Let the user know the wallpaper was set
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/***************************************************
	 * Export drawable, wallpaper and intent methods/fields
	 ***************************************************/

	/**
	 * Copy a photo asset to a location in external storage and then scan
	 * the file to make it visible.
	 * 
	 * If the file already exists it will not be overwritten.
	 * 
	 * @param index
	 *            Index of the photo to copy
	 * @param isForWallpaper
	 *            Flag indicating whether we are exporting to set a wallpaper
	 */
	private Uri exportPhotoToPictures(int index, boolean isForWallpaper)
	{
		final String source = getPhotoPath(index);
		Uri sourceUri = null;
		Uri exportedFileUri = null;
		String exportedFilePath;
		String exportedFileName;
		String exportedFileExt;
		if (source != "")
		{
			sourceUri = Uri.parse(source);
			if (sourceUri != null)
			{
				String filename = sourceUri.getLastPathSegment();
				String extension = filename.substring(filename
						.lastIndexOf("."));
				// Wallpaper exports always use the base name "wallpaper" and keep the source
				// extension, e.g. a ".png" asset becomes "wallpaper.png".
				if (isForWallpaper)
				{
					if (filename == null || "".equals(filename))
					{
						exportedFileName = "wallpaper";
						exportedFileExt = ".jpg";
					}
					else
					{
						exportedFileName = "wallpaper";
						exportedFileExt = filename.substring(filename
								.lastIndexOf("."));
					}
				}
				else
				{
					if (filename == null || "".equals(filename))
					{
						exportedFileName = "image";
						exportedFileExt = ".jpg";
					}
					else
					{
						exportedFileName = filename;
						exportedFileExt = extension;
					}
				}
				File dir;

				// getExternalStoragePublicDirectory exists from API 8. Before that, the same
				// Pictures/Master Bathroom folder is built by hand under the storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					dir = new File(
							Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							File.separator + "Master Bathroom");
				else
					dir = new File(Environment.getExternalStorageDirectory()
							+ File.separator + "Pictures" + File.separator
							+ "Master Bathroom");

				if (!dir.exists())
				{
					dir.mkdirs();
				}

				exportedFilePath = dir.getAbsolutePath();

				if (exportedFilePath != null)
				{
					String outFilePath = uniqueFileUrl(exportedFilePath,
							exportedFileName, exportedFileExt);
					if (outFilePath != null)
					{
						exportedFileUri = Uri.parse(outFilePath);
						File exportDestFile = null;
						if (exportedFileUri != null)
						{
							exportDestFile = new File(exportedFileUri.getPath());
						}
						if (exportDestFile != null)
						{
							AssetManager imgAssets = getResources().getAssets();
							try
							{
								AssetFileDescriptor src = imgAssets
										.openFd(source);

								copyAssetToFile(src, exportDestFile);

								// The scan makes the new file visible to gallery apps.
								// applyWallpaper inserts the MediaStore row itself if the scan has
								// not registered the file yet.
								sendBroadcast(new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
										exportedFileUri));
							}
							catch (IOException e)
							{
								e.printStackTrace();
								exportDestFile.delete();
								Toast.makeText(this, R.string.failed_to_set_wallpaper,
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
		}
		// Null when getPhotoPath gave no path. The URI is assigned before copying, so it is
		// returned even when the copy throws, after a partial copy is deleted; callers check that
		// the file exists.
		return exportedFileUri;
	}

	/**
	 * <p>
	 * Using the provided location as a base, return a unique file location that
	 * won't collide with any other file.
	 * </p>
	 * 
	 * @param folderPath
	 *            Path to export to
	 * @param prefix
	 *            The filename of the file.
	 * @param suffix
	 *            The extension of the file.
	 * @return The file url. Never returns null.
	 */
	private static String uniqueFileUrl(final String folderPath,
			final String prefix, final String suffix)
	{
		// Appends a counter until the name is free, e.g. "wallpaper.jpg", then "wallpaper1.jpg",
		// "wallpaper2.jpg". An existing file is therefore never overwritten.
		final String fileName = prefix + suffix;
		File file = new File(folderPath, fileName);
		int attempts = 0;
		while (file.exists())
		{
			final String newName = prefix + (++attempts) + suffix;
			file = new File(folderPath, newName);
		}
		return "file://" + folderPath + File.separator + file.getName();
	}

	private void checkStoragePermission()
	{
		// This request code must match the case 2 in onRequestPermissionsResult; change both
		// together or a grant will no longer apply the wallpaper.
		storagePermissionRequestCode = 2; // Any appropriate value

		// Check if we have write permission
		int permissionCheck = android.support.v4.content.ContextCompat
				.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE);

		// When permission is already held, the wallpaper is applied at once. Both request paths
		// end in onRequestPermissionsResult, which applies it only if the first result is a grant.
		if (permissionCheck != PackageManager.PERMISSION_GRANTED)
		{
			// We don't have storage write permission, thus need to request it.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				String message = getString(R.string.file_save_permission_request);
				// Positive asks for the permission again. Negative leaves the wallpaper unset with
				// no further prompt.
				DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(
							final DialogInterface dialogInterface,
							final int which)
					{
						switch (which)
						{
						case DialogInterface.BUTTON_POSITIVE:
							// Request the permission
							ActivityCompat.requestPermissions(
									Gallery84105_Content.this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									storagePermissionRequestCode);
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							// Do nothing
							break;
						}
					}
				};

				new android.support.v7.app.AlertDialog.Builder(this)
						.setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
			}
			else
			{
				// Permission is not available, request it.
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
								storagePermissionRequestCode);
			}
		}
		else
		{
			// We already have write filesystem permission, just go ahead with
			// the wallpaper
			applyWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * Fragment refresh query
	 * 
	 * Determines if a fragment references the given index and if so it triggers
	 * an update with the given caption visibility setting
	 * 
	 * @param index
	 *            The index of the photo to query
	 * @param shouldDisplayCaption
	 *            Flag indicating if the photo should have the caption, if it
	 *            has one
	 * @param useFade
	 *            Flag indicating whether or not we should transition caption
	 *            visibility with a fade-in animation
	 */
	private void refreshFragment(final int index,
			final boolean shouldDisplayCaption, final boolean useFade)
	{
		// Out-of-range indexes are ignored, so callers may pass position + 1 or -1.
		// instantiateItem returns the page's existing fragment or builds one through getItem.
		if (index >= 0 && index < pagerAdapter.getCount())
		{
			// Update the caption
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter
					.instantiateItem(pager, index);
			if (fragment != null)
			{
				fragment.setCaptionsVisible(shouldDisplayCaption, useFade);
			}
		}
	}

	/**
	 * Save an asset to given location
	 * 
	 * @param src
	 *            AssetFileDescriptor to read for bitmap
	 * @param dst
	 *            Location to save the bitmap to
	 * @throws IOException
	 */
	private static void copyAssetToFile(final AssetFileDescriptor src,
			final File dst) throws IOException
	{
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try
		{
			byte[] buffer = new byte[8192];
			int read;
			in = new BufferedInputStream(src.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));
			while ((read = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, read);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Rethrown after logging so exportPhotoToPictures skips the media scanner broadcast
			// for a failed copy.
			throw e;
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
				if (out != null)
				{
					out.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Get a share photo intent
	 * 
	 * @param index
	 *            Index of the photo to share
	 * @return Intent for sharing the photo with another application
	 */
	private Intent createShareIntent(int index)
	{
		// Returns null when sharing is off or the index has no photo. Otherwise it returns a
		// chooser wrapping the send intent.
		Intent shareIntent = null;
		if (shareEnabled)
		{
			if (shareEnabled)
			{
				shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				// The type is always image/jpeg, whatever the asset's extension.
				shareIntent.setType("image/jpeg");

				String photoFile = getPhotoPath(index);
				if (photoFile != "")
				{
					// The stream is a content URI under this app's FileAssetProvider authority
					// with the asset path appended. Unlike the wallpaper path, nothing is copied
					// to external storage.
					Uri photo = Uri.parse("content://landator.master.bathroom.provider.FileAssetProvider/"
							+ photoFile);
					shareIntent.putExtra(Intent.EXTRA_STREAM, photo);
				}
				else
				{
					shareIntent = null;
				}

			}
		}

		if (shareIntent != null)
		{
			shareIntent = Intent.createChooser(shareIntent,
					getString(R.string.share_using));
		}

		return shareIntent;
	}

	/**
	 * Gives the asset-relative path under the gallery folder, or "" for an out-of-range index or
	 * an empty entry. The array is reread on every call.
	 */
	private String getPhotoPath(int index)
	{
		final String[] photoReferences = getResources().getStringArray(
				R.array.Gallery84105_photo_files);

		// If the index is valid get the resource
		return index >= 0 && index < photoReferences.length
				&& !"".equals(photoReferences[index])
				? ("Gallery84105/gallery_581266_182190_84105/" + photoReferences[index])
				: "";
	}

	@SuppressWarnings("deprecation")
	private void applyWallpaper(int index)
	{
		Uri imageUri = null;
		// Old devices without attach-data support stream the asset straight into WallpaperManager.
		// Others export the photo, register it with MediaStore and offer an ACTION_ATTACH_DATA
		// chooser.
		if (wallpaperEnabled)
		{
			// Older devices without chooser support set the wallpaper directly
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
					&& !WallpaperSupport.useChooser())
			{
				final String photoFile = getPhotoPath(index);
				if (photoFile != "")
				{
					try
					{
						// Note the wallpaper was set for later notification
						wallpaperPending = true;
						// Set before setStream so the receiver sees it when the wallpaper-changed
						// broadcast arrives. It is reset in the catch so a failure shows no
						// success toast.
						try (final InputStream resourceReader = getResources()
								.getAssets().open(photoFile))
						{
							WallpaperManager.getInstance(this).setStream(
									resourceReader);
						}
					}
					catch (final IOException e)
					{
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (wallpaperEnabled)
			{
				final String photoFile = getPhotoPath(index);
				if (photoFile != "")
				{
					// Export our photo to external storage
					Uri wallUri = exportPhotoToPictures(index,
							wallpaperEnabled);
					File galleryFile = new File(wallUri.getPath());
					// Make sure the image is in the media store so that we
					// can attach it to set wallpaper intent
					final String imagePath = galleryFile.getAbsolutePath();
					// Check if there's already a media store entry for this
					// image
					final Cursor cursor = getContentResolver().query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.Media._ID },
							MediaStore.Images.Media.DATA + "=? ",
							new String[] { imagePath }, null);

					// An existing MediaStore row for this path is reused by its _ID, e.g. id 42
					// gives EXTERNAL_CONTENT_URI + "/42". Otherwise a row is inserted only if the
					// file exists. With neither, imageUri stays null and no chooser is shown.
					if (cursor != null && cursor.moveToFirst())
					{
						int image_id = cursor.getInt(cursor
								.getColumnIndex(MediaStore.Images.Media._ID));
						imageUri = Uri.withAppendedPath(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								String.valueOf(image_id));
					}
					else if (galleryFile.exists())
					{
						// Add image to media store
						final ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, imagePath);
						imageUri = getContentResolver().insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								values);
					}
					if (cursor != null)
					{
						cursor.close();
					}

					if (imageUri != null)
					{
						// Start the wallpaper intent
						final Intent wallpaperIntent = new Intent(
								Intent.ACTION_ATTACH_DATA);
						wallpaperIntent.setDataAndType(imageUri, "image/*");
						wallpaperIntent.putExtra("mimeType", "image/*");
						Intent chooserIntent = Intent.createChooser(
								wallpaperIntent,
								getString(R.string.set_as_chooser_title));
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try
						{
							startActivity(chooserIntent);
						}
						catch (final ActivityNotFoundException e)
						{
							// Fallback order: WallpaperSupport's own fallback if it has one,
							// otherwise a direct setStream of the asset, as on old devices.
							if (WallpaperSupport.hasFallback())
							{
								WallpaperSupport.showFallback(this);
							}
							else
							{
								// Try again with internal wallpaper
								// functionality instead
								try
								{
									if (photoFile != "")
									{
										try
										{
											// Note the wallpaper was set for
											// later notification
											wallpaperPending = true;
											try (final InputStream resourceReader = getResources()
													.getAssets()
													.open(photoFile))
											{
												WallpaperManager.getInstance(this)
														.setStream(resourceReader);
											}
										}
										catch (final IOException e1)
										{
											wallpaperPending = false;
											Toast.makeText(
													this,
													R.string.failed_to_set_wallpaper,
													Toast.LENGTH_LONG).show();
										}
									}
								}
								catch (final NullPointerException e1)
								{
									// Ignored
								}
							}
						}
					}
				}
			}
		}
	}

	/***************************************************
	 * Abstract method implementation section
	 ***************************************************/
	@Override
	public String[] getParentClassNamesArray()
	{
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery84105_activity_title);

		if (savedInstanceState != null)
		{
			// Defaults to true when the key is absent. onRestoreInstanceState reads the same key
			// with the same default.
			captionsVisible = savedInstanceState
					.getBoolean("CaptionState", true);
		}
		else
		{
			captionsVisible = captionsAvailable;
		}
		imageCache = ImageCache.getInstance(this);

		// Register for wallpaper changed intents for wallpaper notification
		registerReceiver(wallpaperReceiver, new IntentFilter(
				Intent.ACTION_WALLPAPER_CHANGED));

		// imageCache and captionsVisible are set before setAdapter, so the first pages built by
		// getItem receive them.
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager) findViewById(R.id.pager);
		// 20dp gap between pages, e.g. 40 pixels at density 2.0.
		pager.setPageMargin((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
						.getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		int index_position = -1;
		if (applyIntentIndex)
		{
			Bundle extras = getIntent().getExtras();
			if (extras != null)
			{
				index_position = extras.getInt("index_position", -1);
			}
			// -1 is the default when the extra is missing, and it skips the jump.
			if (index_position != -1)
			{
				pager.setCurrentItem(index_position, false);
			}
		}

		LinearLayout adsLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adsLayout, AdConfig.AdPlacements.CONTENT);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/*****************************************************************
	 * Overflow menu and context menu handlers
	 *****************************************************************/
	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean result = true;
		switch (item.getItemId())
		{
		case R.id.share:
			startActivity(createShareIntent(pager.getCurrentItem()));
			break;
		case R.id.captions:
			// The current page fades to the new state. Cached pages are updated without a fade so
			// they already match when swiped to. Pages not in the cache pick up captionsVisible in
			// getItem.
			captionsVisible = !captionsVisible;
			final int currentIndex = pager.getCurrentItem();
			// Update the caption in the current fragment
			refreshFragment(currentIndex, captionsVisible, true);
			// Then toggle caption visibility in all our fragments other
			// than the current
			// one so this change will be applied when they are swiped to
			for (int i = 0; i < pagerAdapter.getCount(); i++)
			{
				Fragment fragment = null;
				WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentCache
						.get(i);
				if (null != fragmentRef)
				{
					fragment = fragmentRef.get();
				}

				if (i != currentIndex && null != fragment)
				{
					((PhotoViewerFragment) fragment).setCaptionsVisible(
							captionsVisible, false);
				}
			}
			break;
		case R.id.set_as_wallpaper:
			checkStoragePermission();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item)
	{
		boolean result = true;
		final int current = pager.getCurrentItem();
		if (current != -1)
		{
			// Both context items have item id 0, so the group ids set in onCreateContextMenu tell
			// them apart. Group 2 is consumed with no action.
			switch (item.getGroupId())
			{
			case 1:
				if (wallpaperEnabled)
				{
					checkStoragePermission();
				}
				break;
			case 3:
				if (shareEnabled)
				{
					final Intent shareIntent = createShareIntent(current);
					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				break;
			case 2:
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		}
		else
		{
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null)
		{
			if (!captionsAvailable)
			{
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled)
			{
				menu.removeItem(R.id.set_as_wallpaper);
			}

		}

		// The share item is added in code rather than inflated, and it is always shown as an
		// action with the share icon.
		if (shareEnabled)
		{
			MenuItem sendMenuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE,
					R.string.options_menu_share);
			if (sendMenuItem != null)
			{
				sendMenuItem
						.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (sendMenuItem != null)
				{
					sendMenuItem
							.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					sendMenuItem
							.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled)
		{
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled)
		{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	/*****************************************************************
	 * Activity state save/restore handlers
	 *****************************************************************/
	@Override
	public void onSaveInstanceState(Bundle state)
	{
		super.onSaveInstanceState(state);

		if (state != null)
		{
			// Save caption visibility state for change in orientation and other
			// cases where we are destroyed so the next time around we can
			// initialize to the state set here
			state.putBoolean("CaptionState", captionsVisible);
		}

	}

	@Override
	protected void onRestoreInstanceState(final Bundle state)
	{
		if (state != null)
		{
			// Restore caption visibility state
			captionsVisible = state.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(state);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Undoes the registration made in onCreate. Unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		unregisterReceiver(wallpaperReceiver);
	}

	/*****************************************************************
	 * Permissions callback
	 *****************************************************************/
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
		case 2:
			// If the storage permission request code returns results
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				// Process the file saving request
				applyWallpaper(pager.getCurrentItem());
			}
			break;
		// Other 'case' lines to check for other
		// permissions this app might request
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	/*****************************************************************
	 * Pager adapter
	 *****************************************************************/
	/**
	 * Adapter for the picture viewer fragment pager
	 * 
	 * Provider page Views to the ViewPager on demand.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		/**
		 * Weak references keep the cache from holding fragments the adapter has released. Entries
		 * are cleared, not removed, so there is at most one key per page.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentCache = null;

		/**
		 * Constructor creates fragment cache object
		 * 
		 * @param fm
		 *            FragmentManager this pager adapater uses
		 */
		public PhotoPagerAdapter(final FragmentManager fm)
		{
			super(fm);
			fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();
		}

		@Override
		public final void destroyItem(final ViewGroup container,
				final int position, final Object object)
		{
			super.destroyItem(container, position, object);
			WeakReference<Fragment> existingFragment = fragmentCache
					.get(position);
			if (null != existingFragment)
			{
				// Clearing the reference makes caption toggles skip a destroyed page. The page
				// takes captionsVisible from getItem when it is rebuilt.
				existingFragment.clear();
			}
		}

		@Override
		public final int getCount()
		{
			// Reread from resources on each call, so the page count always follows the photo_files
			// array.
			return getResources()
					.getStringArray(R.array.Gallery84105_photo_files).length;
		}

		@Override
		public final Fragment getItem(final int position)
		{
			Fragment fragment = null;
			final Resources r = getResources();
			if (r != null)
			{
				final String[] photoReferences = r
						.getStringArray(R.array.Gallery84105_photo_files);
				final String[] photoTitleStrings = r
						.getStringArray(R.array.Gallery84105_photo_titles);
				final String[] photoCaptionStrings = r
						.getStringArray(R.array.Gallery84105_photo_captions);
				// Titles and captions are indexed by the same position as photo_files, so both
				// arrays must be at least as long. If any array is missing, no fragment is built.
				if (photoReferences != null && photoTitleStrings != null
						&& photoCaptionStrings != null)
				{
					fragment = PhotoViewerFragment.newInstance(
							"Gallery84105/gallery_581266_182190_84105/" + photoReferences[position],
							photoTitleStrings[position],
							photoCaptionStrings[position],
							captionsVisible,
							imageCache);
				}
			}
			return fragment;
		}

		@Override
		public final Object instantiateItem(final ViewGroup container,
				final int position)
		{
			final Object fragment = super.instantiateItem(container, position);
			if (null != fragment)
			{
				PhotoViewerFragment pageFragment = (PhotoViewerFragment) fragment;
				// Cache the instantiated fragment params for this position
				final WeakReference<Fragment> existingFragment = fragmentCache
						.get(position);
				if (null != existingFragment)
				{
					existingFragment.clear();
				}

				// The older reference for this position is cleared before it is replaced.
				fragmentCache.put(position,
						new WeakReference<Fragment>(pageFragment));
			}
			return fragment;
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state)
	{
	}

	/**
	 * Refreshes both the given page and the next one, so a page shown beside it matches the
	 * current caption state. refreshFragment ignores position + 1 past the last page.
	 */
	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// Update the caption in any fragments touched by this event
		refreshFragment(position, captionsVisible, false);
		refreshFragment(position + 1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position)
	{
		pager.activeView = null;
		refreshFragment(position, captionsVisible, false);
	}
}
