/*
 * A message text view that pads the end of its text with invisible content, reserving room sized
 * like a date TextView, a status icon and a star icon. setText keeps the caller's text in
 * textVisibilty and displays a copy with transparent extras appended; getText returns the kept
 * text, so callers never see the padding. Each setFake* method changes one extra and sets the kept
 * text again, so the padding is rebuilt.
 */
package unique.packagename.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import unique.packagename.ui.CustomTypefaceSpan;

public class MessageBodyText extends MainTextView
{

    private TextView fakeTexViewDate;
    private CharSequence textVisibilty;
    private boolean isFakeStarVisible = false;
    private boolean isfakeDrawableStatus = false;

    public MessageBodyText(Context context)
    {
        super(context);
    }

    public MessageBodyText(Context context, AttributeSet attr)
    {
        super(context, attr);
    }

    public MessageBodyText(Context context, AttributeSet attr, int defStyle)
    {
        super(context, attr, defStyle);
    }

    public void setText(CharSequence text, BufferType type)
    {
        // Stored before padding, so the setFake* methods can rebuild from the plain text.
        textVisibilty = text;

        // Null or empty text gets no padding and keeps the requested buffer type; otherwise the
        // buffer is always spannable.
        if (text != null && text.length() > 0)
        {
            SpannableStringBuilder ssb = preparateSpannableString(text);

            super.setText(ssb, BufferType.SPANNABLE);
        }
        else
        {
            super.setText(text, type);
        }
    };

    private SpannableStringBuilder preparateSpannableString(CharSequence text)
    {
        // The order of the appends sets the order of the extras at the end: date, status, one
        // margin character, then star.
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
        addInvisibleDate(ssb);
        addInvisibleStatus(ssb);
        addInvisibleMarginText(ssb);
        addInvisibleStar(ssb);
        return ssb;
    }

    private void addInvisibleStatus(SpannableStringBuilder ssb)
    {
        if (isfakeDrawableStatus)
        {
            // On screen the placeholder character is replaced by an ImageSpan of a transparent
            // drawable whose bounds use the status dimensions, so it takes exactly that width and
            // height.
            ssb.append("g");


            int width = (int) getResources().getDimension(
                    R.dimen.messages_status_width);
            int height = (int) getResources().getDimension(
                    R.dimen.messages_status_height);
            Drawable d = getDrawbale(R.drawable.transparent_bg);
            d.setBounds(0, 0, width, height);
            ssb.setSpan(new ImageSpan(d), ssb.length() - 1, ssb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
    
    private void addInvisibleStar(SpannableStringBuilder ssb)
    {
        if (isFakeStarVisible)
        {
            // Same technique as the status placeholder, sized by the star dimensions.
            ssb.append("g");


            int width = (int) getResources().getDimension(
                    R.dimen.messages_star_width);
            int height = (int) getResources().getDimension(
                    R.dimen.messages_star_height);
            Drawable d = getDrawbale(R.drawable.transparent_bg);
            d.setBounds(0, 0, width, height);
            ssb.setSpan(new ImageSpan(d), ssb.length() - 1, ssb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void addInvisibleDate(SpannableStringBuilder ssb)
    {
        if (fakeTexViewDate != null)
        {
            int start = ssb.length();

            // Copies the date text and gives it the date view's typeface and pixel size, so it
            // measures as wide as the date view; a transparent color then hides it.
            ssb.append(fakeTexViewDate.getText());
            ssb.setSpan(new CustomTypefaceSpan("",
                    fakeTexViewDate.getTypeface()), start, ssb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.setSpan(new AbsoluteSizeSpan((int) fakeTexViewDate.getTextSize()),
                    start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ssb.setSpan(new ForegroundColorSpan(getResources().getColor(
                    R.color.transparent)), start, ssb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void addInvisibleMarginText(SpannableStringBuilder ssb)
    {
        int start = ssb.length();

        // Added to every padded text, even when no other extra is enabled.
        ssb.append("q");

        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.transparent)),
                start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void setFakeDate(TextView fakeTexViewDate)
    {
        this.fakeTexViewDate = fakeTexViewDate;
        setText(textVisibilty);
    }

    public void setFakeDrawableStatus(boolean isfakeDrawableStatus)
    {
        this.isfakeDrawableStatus = isfakeDrawableStatus;
        setText(textVisibilty);
    }
    
    public void setFakeStarVisible(boolean isFakeStarVisible)
    {
        this.isFakeStarVisible = isFakeStarVisible;
        setText(textVisibilty);
    }

    public int dpToPx(int dp)
    {
        // Uses the system display density; for example, 10 dp at density 2.0 gives 20 px, with any
        // fraction cut off.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public CharSequence getText()
    {
        return textVisibilty;
    }

    public Drawable getDrawbale(int idDrawable)
    {
        Drawable result;
        // The theme-aware getDrawable overload exists from Lollipop on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            result = getResources()
                    .getDrawable(idDrawable, getContext().getTheme());
        }
        else
        {
            result = getResources().getDrawable(idDrawable);
        }
        return result;
    }
}
