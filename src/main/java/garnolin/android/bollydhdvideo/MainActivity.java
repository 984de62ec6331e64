/*
 * Builds a ViewPager of three fragments, in the order Latest, Top 30 and Old Hits, titles the
 * pages from the page_titles string array, and inflates the main menu that the pages act on.
 */
package garnolin.android.bollydhdvideo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import garnolin.android.bollydhdvideo.fragment.LatestFragment;
import garnolin.android.bollydhdvideo.fragment.OldHitsFragment;
import garnolin.android.bollydhdvideo.fragment.Top30Fragment;

/**
 * Shows the three lists as pages; the shown page handles the Share item of the menu.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Each instance is made once per onCreate, but FragmentPagerAdapter calls getItem only for
        // a position whose tagged fragment is not already in the manager, so after recreation the
        // restored fragments are used instead.
        final Fragment[] fragments = {LatestFragment.getInstance(), Top30Fragment.getInstance(),
                OldHitsFragment.getInstance()};
        final String[] titles = getResources().getStringArray(R.array.page_titles);
        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // page_titles must hold at least as many entries as there are fragments, in the
                // same order.
                return titles[position];
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
