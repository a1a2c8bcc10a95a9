/*
 * Base activity that every gallery screen extends. onCreate has the subclass inflate its layout
 * through the abstract setContentView(), then shows the Up arrow when isParentReachable() is true.
 * onOptionsItemSelected handles that arrow: a detail screen simply finishes, while any other
 * screen starts the first parent class that resolves by name, with CLEAR_TOP, and then finishes.
 * ParentChecker runs the same name lookup but starts nothing.
 */
package landator.master.bathroom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen. Subclasses name their layout in setContentView(), which runs in onCreate
 * before their own onCreate code looks up views, and name their parent screens in
 * getParentClassNamesArray(), which the Up button returns to.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract void setContentView();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isParentReachable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar() is null when the theme gives the screen no action bar, so the Up
        // arrow here and the title below are set only when one exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int titleId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up arrow is handled here. Every other item goes to the superclass, so
        // subclasses that override this method can pass the rest on with super.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        // A detail screen was opened from its grid, which is still below it, so closing it goes
        // back there. A grid opens the first parent screen that exists.
        if (!isDetailActivity()) {
            for (String className : getParentClassNamesArray()) {
                try {
                    // Class.forName resolves the stored full class name. A name with no class in
                    // the app throws, and the loop moves on to the next name.
                    Intent intent = new Intent(this, Class.forName(className));
                    // CLEAR_TOP reuses a parent instance already on the back stack and closes the
                    // screens above it, rather than stacking a second copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                } catch (ClassNotFoundException e) {
                }
            }
        }
        // Runs on both branches, and also when no parent name resolved, so Up always closes this
        // screen and is reported as handled.
        finish();
        return true;
    }

    /**
     * Tells whether an activity has a parent screen to go up to: one of the classes its parent
     * array names exists. The style names the look of the Up button and does not change the
     * answer.
     */
    public static class ParentChecker {

        /**
         * Returns true at the first name that loads, and false when the array is empty or no name
         * loads.
         */
        public boolean isReachable(AndromoActivity activity, String style) {
            for (String className : activity.getParentClassNamesArray()) {
                try {
                    Class.forName(className);
                    return true;
                } catch (ClassNotFoundException e) {
                }
            }
            return false;
        }
    }
}
