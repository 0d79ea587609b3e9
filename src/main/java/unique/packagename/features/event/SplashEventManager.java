/*
 * Picks a splash-screen layout resource by checking a date against a fixed table of dated events.
 * If no event matches, it returns the default layout. getSplashLayout passes the current time into
 * that lookup, and getSplashLayoutSafe wraps it so that any Throwable also yields the default
 * layout.
 */
package unique.packagename.features.event;

import com.beeptool.beeptool.R;
import com.jalvatra.util.Log;

import java.util.Calendar;
import java.util.Date;

import unique.packagename.util.DateAndTimeFormater;

public class SplashEventManager
{
    private static int defaultLay = R.layout.splash;

    private static SplashEvent[] splashEvents = { new SplashEvent(new Date(114, 1, 14), R.layout.splash_02_14_14) };

    public static int getSplashLayoutForDate(Date date)
    {
        // The first event for which DateAndTimeFormater.compareDatesByDate returns true wins, so
        // array order decides between two events on the same date.
        for (SplashEvent e : splashEvents) {
            Log.d("SplashEventManager date date" + e.date.toString() + date.toString());
            if (DateAndTimeFormater.compareDatesByDate(date, e.date))
                return e.splashLay;
        }

        return defaultLay;
    }

    public static int getSplashLayout()
    {
        return getSplashLayoutForDate(Calendar.getInstance().getTime());
    }

    public static int getSplashLayoutSafe()
    {
        int splashLay;
        try {
            splashLay = SplashEventManager.getSplashLayout();
        }
        catch (Throwable t) {
            Log.e("SplashEventManager sth went wrong getting splash layout ");
            splashLay = SplashEventManager.defaultLay;
        }

        return splashLay;
    }

    /**
     * Splash layout shown on a given date
     */
    static class SplashEvent
    {
        int splashLay;
        Date date;

        public SplashEvent(Date date, int splashLay)
        {
            this.date = date;
            this.splashLay = splashLay;
        }
    }

}
