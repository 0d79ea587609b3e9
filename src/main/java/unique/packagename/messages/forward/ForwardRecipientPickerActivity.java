/*
 * Shows the screen for picking a recipient before forwarding a message: three tabs in a view pager
 * joined to a sliding tab strip. The Tabs enum fixes each tab's order, title and fragment class.
 * The adapter builds one fragment per tab by reflection while it is being constructed and gives
 * each one its arguments. It then serves the fragments by pager position, so a position and a Tabs
 * ordinal refer to the same tab.
 */
package unique.packagename.messages.forward;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;

import com.astuetz.PagerSlidingTabStrip;
import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import java.util.ArrayList;

import unique.packagename.IVippieFragment;
import unique.packagename.VippieActionBarActivity;
import unique.packagename.VippieFragment;
import unique.packagename.contacts.ContactsFragmentNoTitle;
import unique.packagename.messages.MsgThreadsFragment;
import unique.packagename.messages.MsgThreadsFragmentGCOnly;
import unique.packagename.messages.MsgThreadsFragmentNoTitle;
import unique.packagename.ui.TypefaceSpan;
import unique.packagename.widget.MotorTrackerViewPager;

/**
 * Activity for picking recipient before forward a message
 */
public class ForwardRecipientPickerActivity extends VippieActionBarActivity {

  private ForwardPickerTabsPagerAdapter pagerAdapter;
  private MotorTrackerViewPager viewPager;
  private PagerSlidingTabStrip pagerSlidingTabStrip;
  private ActionBar actionBar;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.forward_picker);
    setupWidgets();
  }

  private void setupWidgets() {
    viewPager = (MotorTrackerViewPager) findViewById(R.id.viewpager);
    pagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
    pagerAdapter = new ForwardPickerTabsPagerAdapter(this, getSupportFragmentManager());
    // With three tabs, a limit of 2 keeps both other pages alive whichever tab is shown.
    viewPager.setOffscreenPageLimit(2);
    viewPager.setAdapter(pagerAdapter);
    actionBar = getSupportActionBar();
    // Zero elevation removes the action bar's shadow above the tab strip.
    actionBar.setElevation(0);
    // The strip reads its titles from the adapter, so the adapter must already be set on the
    // pager.
    pagerSlidingTabStrip.setViewPager(viewPager);
  }

  @Override
  public String getName() {
    return getString(R.string.forward_contact_pick_title);
  }

  static class ForwardPickerTabsPagerAdapter extends FragmentPagerAdapter {
    final ForwardRecipientPickerActivity activity;

    public ForwardPickerTabsPagerAdapter(ForwardRecipientPickerActivity activity,
        FragmentManager fm) {
      super(fm);
      this.activity = activity;
      initPages();

    }

    /**
     * Field initializers run after super(fm) but before the constructor body, so this list exists
     * when the constructor calls initPages.
     */
    ArrayList<IVippieFragment> pages = new ArrayList<>();

    @Override
    public Fragment getItem(int position) {
      // Position maps straight to the list because initPages adds fragments in Tabs.values()
      // order, when every tab instantiates.
      return (Fragment) pages.get(position);
    }

    @Override
    public int getCount() {
      // The count comes from the enum, not from the pages list.
      return Tabs.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      String strTitle = activity.getString(Tabs.values()[position].getTitleId());
      SpannableString sTitle = new SpannableString(strTitle);
      // The span covers the whole title so the tab text uses the app typeface.
      sTitle.setSpan(new TypefaceSpan(), 0, sTitle.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

      return sTitle;
    }

    public void initPages() {

      for (Tabs tab : Tabs.values()) {
        try {
          // newInstance needs a public no-argument constructor; its checked failures are logged
          // and that tab is skipped.
          VippieFragment fragment = (VippieFragment) tab.getClazz().newInstance();
          appendArguments(fragment, tab);
          pages.add(fragment);
        } catch (InstantiationException ex) {
          Log.e(ex);
        } catch (IllegalAccessException ex) {
          Log.e(ex);
        }
      }
    }

    private void appendArguments(VippieFragment fragment, Tabs tab) {
      switch (tab) {
        case TAB_CONTACTS:
          // The contacts tab takes its arguments from the extras of the free-message contact-pick
          // intent.
          fragment.setArguments(MsgThreadsFragment.getStartPickContactForFreeMsgIntent(activity)
              .getExtras());
          break;
        case TAB_RECENT:
        // The recent and group-chat tabs both get a bundle with pick_recipient set to true.
        case TAB_GC:
          Bundle b = new Bundle();
          b.putBoolean("pick_recipient", true);
          fragment.setArguments(b);
          break;
      }
    }

    public IVippieFragment getFragment(Tabs tab) {
      // Looks up by ordinal, relying on the same order as getItem.
      return pages.get(tab.ordinal());
    }
  }

  /**
   * Declaration order sets the tab order: recent, group chat, then contacts.
   */
  public enum Tabs {
    TAB_RECENT(R.string.forward_tab_recent, MsgThreadsFragmentNoTitle.class),
    TAB_GC(R.string.forward_tab_gc, MsgThreadsFragmentGCOnly.class),
    TAB_CONTACTS(R.string.forward_tab_contact, ContactsFragmentNoTitle.class);


    private final int titleId;
    final private Class<? extends IVippieFragment> clazz;

    Tabs(int titleId, Class<? extends IVippieFragment> clazz) {
      this.titleId = titleId;
      this.clazz = clazz;
    }

    public final int getTitleId() {
      return titleId;
    }

    public final Class<? extends IVippieFragment> getClazz() {
      return clazz;
    }
  }
}
