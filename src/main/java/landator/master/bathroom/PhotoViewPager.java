/*
 * ViewPager subclass whose only addition is a public field through which the screens share the
 * page view being moved into place. Both constructors pass straight to ViewPager; the AttributeSet
 * one is used when the pager is inflated from a layout.
 */
package landator.master.bathroom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The pager of a photo viewer. activeView is the view of the page being moved into place; the
 * screens clear it when a new page is selected.
 */
public class PhotoViewPager extends ViewPager {

    public View activeView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
