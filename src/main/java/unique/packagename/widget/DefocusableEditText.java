/*
 * An edit field that drops focus when Back is pressed while the input method is up, and can show
 * its error text in a separate TextView instead of the standard error popup.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

public class DefocusableEditText extends MainEditText
{

    public DefocusableEditText(Context context)
    {
        super(context);
    }

    public DefocusableEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public DefocusableEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // Handled in onKeyPreIme so the view sees Back before the input method uses it to close
        // the keyboard.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        { // Back button
            super.clearFocus();
        }
        return super.onKeyPreIme(keyCode, event);
    }
    
    private TextView errorView;
    public void setErrorTextView(TextView tv){
        errorView = tv;
    }
    
    public void setError ( CharSequence error ){
        if(errorView!=null){
            errorView.setText(error);
        }else{
            super.setError(error);
        }
    }
}
