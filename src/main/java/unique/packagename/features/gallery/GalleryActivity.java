/*
 * Shows three gallery tabs (media, documents and links) in a view pager with a sliding tab strip
 * and a toolbar that has up navigation. onCreate gives the pager its adapter before setupTabs
 * binds the tab strip to the pager. The adapter builds all three fragments up front, in an order
 * that has to match its title array.
 */
package unique.packagename.features.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.astuetz.PagerSlidingTabStrip;
import com.beeptool.beeptool.R;

import java.util.ArrayList;

import unique.packagename.IVippieFragment;
import unique.packagename.VippieActionBarActivity;
import unique.packagename.widget.MotorTrackerViewPager;

public class GalleryActivity extends VippieActionBarActivity
{

    private Toolbar mToolbar;

    private PagerSlidingTabStrip mPagerSlidingTabStrip;

    private MotorTrackerViewPager mViewPager;

    private GalleryTabsPagerAdapter mPagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gallery);

        mViewPager = (MotorTrackerViewPager) findViewById(R.id.viewpager);
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        mPagerAdapter = new GalleryTabsPagerAdapter(getSupportFragmentManager());

        // A limit of 2 keeps both other pages alive from any tab, so with three tabs no page is
        // destroyed when switching.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mPagerAdapter);

        // The pager already has its adapter at this point, which the tab strip reads for its page
        // count and titles.
        setupTabs();
        setupToolbar();
    }

    private void setupToolbar()
    {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here only because setSupportActionBar was called just
        // above.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }

    private void setupTabs()
    {
        mPagerSlidingTabStrip.setViewPager(mViewPager);
    }

    @Override
    public String getName()
    {
        return getString(R.string.gallery_title);
    }

    class GalleryTabsPagerAdapter extends FragmentPagerAdapter
    {

        ArrayList<IVippieFragment> pages = new ArrayList<IVippieFragment>();

        String[] titles = { GalleryActivity.this.getString(R.string.tab_media),
                GalleryActivity.this.getString(R.string.tab_docs),
                GalleryActivity.this.getString(R.string.tab_links) };

        public GalleryTabsPagerAdapter(FragmentManager fm)
        {
            super(fm);

            initPages();
        }

        @Override
        public Fragment getItem(int position)
        {
            return (Fragment) pages.get(position);
        }

        @Override
        public int getCount()
        {
            // The count comes from titles while getItem indexes pages, so the two lists must stay
            // the same length and in the same order.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return titles[position];

        }

        public void initPages()
        {
            pages.add(new MediaGalleryFragment());
            pages.add(new DocumentsListFragment());
            pages.add(new LinksListFragment());
        }

    }
}
