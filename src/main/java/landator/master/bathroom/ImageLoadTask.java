/*
 * AsyncTask that decodes one asset through the ImageCache passed to execute. Back on the UI
 * thread, it puts the result in its ImageView only if the view still waits for that path.
 */
package landator.master.bathroom;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Decodes one asset through the ImageCache and shows it in an image view. Views are recycled, so
 * the image is shown only while the view's tag still names this asset.
 */
public class ImageLoadTask extends AsyncTask<ImageCache, Void, BitmapDrawable> {

    private final ImageView imageView;

    private final String assetPath;

    public ImageLoadTask(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    @Override
    protected BitmapDrawable doInBackground(ImageCache... caches) {
        // Only the first cache passed to execute is used.
        return caches[0].decode(assetPath);
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        // The code that starts the load tags the view with the path. A recycled view carries
        // another path or none, and keeps its own image.
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            // Clearing the tag marks the view as filled, so a later task for the same path leaves
            // it alone.
            imageView.setTag(null);
        }
    }
}
