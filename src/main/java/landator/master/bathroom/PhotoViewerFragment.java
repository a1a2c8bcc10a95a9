/*
 * Fragment for one photo page. newInstance puts path, title, caption and caption visibility in the
 * arguments bundle, which survives recreation, and hands the cache over in a field. onCreateView
 * fills the page from those arguments, then shows the photo from the cache or starts an
 * ImageLoadTask for it. setCaptionsVisible writes the new state back into the arguments before
 * touching the view, so the bundle is always the source of truth.
 */
package landator.master.bathroom;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of a photo viewer: the photo, with its title and caption over it. A long press on the
 * photo opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {

    /**
     * Keys of the arguments bundle, shared by newInstance, onCreateView and setCaptionsVisible.
     */
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTIONS_VISIBLE = "captionsVisible";

    /** Null when the fragment was recreated by the system, which then uses the app's cache. */
    private ImageCache imageCache;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
            boolean captionsVisible, ImageCache imageCache) {
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTIONS_VISIBLE, captionsVisible);

        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer, container, false);

        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(CAPTION));
        // INVISIBLE rather than GONE keeps the caption area's space, so hiding it does not shift
        // the rest of the page.
        view.findViewById(R.id.photo_captions)
                .setVisibility(args.getBoolean(CAPTIONS_VISIBLE) ? View.VISIBLE : View.INVISIBLE);

        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        registerForContextMenu(photo);

        String assetPath = args.getString(ASSET_PATH);
        if (imageCache == null) {
            imageCache = ImageCache.getInstance(getActivity());
        }
        // The tag is set before the load starts, because the task only fills a view whose tag
        // still equals its path when it finishes.
        photo.setTag(assetPath);
        BitmapDrawable drawable = imageCache.loadDrawable(assetPath, new ImageLoadTask(photo, assetPath));
        // A hit is shown at once and the tag is cleared, the same end state a finished
        // ImageLoadTask leaves. On a miss the view stays empty until the task completes.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        return view;
    }

    /**
     * Shows or hides the title and caption, fading them when animate is true. A page whose view
     * is not made yet takes the state when it is.
     */
    public void setCaptionsVisible(boolean visible, boolean animate) {
        // getArguments() must be non-null, which holds for pages made through newInstance. Storing
        // first means a page whose view is destroyed and rebuilt later reads the new state in
        // onCreateView.
        getArguments().putBoolean(CAPTIONS_VISIBLE, visible);

        // getView() is null before onCreateView and after onDestroyView, and then only the bundle
        // changes.
        View captions = getView() != null ? getView().findViewById(R.id.photo_captions) : null;
        if (captions != null) {
            if (animate) {
                // The fade only plays the transition. The visibility set just after decides the
                // end state, with or without animation.
                captions.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                        visible ? android.R.anim.fade_in : android.R.anim.fade_out));
            }
            captions.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
