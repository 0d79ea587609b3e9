package unique.packagename.ui;

import com.readystatesoftware.viewbadger.BadgeView;

import unique.packagename.VippieFragment;
import unique.packagename.tabs.TabsFragmentActivity;

/**
 * Base class for fragments shown as tabs of a TabsFragmentActivity, with an optional badge
 */
public abstract class VippieTabFragment extends VippieFragment
{
    private BadgeView mBadge;

    /* whether this fragment uses a badge */
    public boolean badgeEnabled()
    {
        return true;
    }

    /*
     * requires the hosting activity to be a TabsFragmentActivity
     **/
    private void setupBadge()
    {
        // Only the host type is checked; mBadge is never assigned here, so showBadge and hideBadge
        // do nothing while it is null.
        if (!(getActivity() instanceof TabsFragmentActivity))
            throw new ClassCastException("If parent of this fragment is not a TabsFragmentActivity use VippieFragment instead");
    }
    
    public abstract int getBadgeIndex();
    
    /**
     * A count of zero or less hides the badge; a positive count is shown as its decimal text.
     */
    protected void updateBadge(int size)
    {
    	if(size > 0)
    	{
    		showBadge(String.valueOf(size));
    	}
    	else
    	{
    		hideBadge();
    	}
    }

    protected void showBadge(String text)
    {
        if (mBadge != null)
    	{
            mBadge.setText(text);
            mBadge.show();
    	}
    }

    protected void hideBadge()
    {
        if (mBadge != null)
    		mBadge.hide();
    }
}
