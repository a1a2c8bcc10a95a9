/*
 * Launcher screen that builds a plain ListView in code, with no layout file, from two parallel
 * arrays: GALLERIES gives the screen each row opens and TITLES gives its string resource. A tap
 * maps the row position straight to the class at that index, so the two arrays must agree in order
 * and length.
 */
package landator.master.bathroom;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The start screen: lists the galleries by title and opens the one tapped. Every gallery goes up
 * to this screen.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Entry i is started by a tap on row i. The row shows TITLES[i], so adding a gallery means
     * adding to both arrays at the same index.
     */
    private static final Class<?>[] GALLERIES = { Gallery84103.class, Gallery84104.class,
            Gallery84105.class, Gallery84106.class, Gallery84107.class, Gallery84108.class };

    private static final int[] TITLES = { R.string.Gallery84103_activity_title,
            R.string.Gallery84104_activity_title, R.string.Gallery84105_activity_title,
            R.string.Gallery84106_activity_title, R.string.Gallery84107_activity_title,
            R.string.Gallery84108_activity_title };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Titles are resolved once, so the adapter holds plain strings.
        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            titles[i] = getString(TITLES[i]);
        }

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row index in the adapter, which has exactly one row per title
                // and so stays within GALLERIES.
                startActivity(new Intent(MainActivity.this, GALLERIES[position]));
            }
        });
        setContentView(list);
    }
}
