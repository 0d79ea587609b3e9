/*
 * A LinearLayout base that inflates a layout supplied by a subclass into itself and hooks every
 * button listed by getButtonsIds to shared touch and long-click listeners. setupLayout runs from
 * both constructors: it clears the children, inflates the layout, then calls initButtons.
 * initButtons detaches the listeners from previously cached buttons, empties the cache and
 * registers the new buttons through getButton. Touch actions are passed to the onButton* hooks,
 * which subclasses can override; by default each calls the matching action method on the button.
 * Listeners are removed again when the view leaves the window.
 */
package unique.packagename.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class ButtonGroupView extends LinearLayout
{
    private SparseArray<Button> mButtons = new SparseArray<Button>();

    public ButtonGroupView(Context context)
    {
        super(context);
        setupLayout();
    }

    public ButtonGroupView(Context context, AttributeSet attr)
    {
        super(context, attr);
        setupLayout();
    }

    /**
     * Runs from the constructors, so a subclass's getLayoutId and getButtonsIds execute before
     * that subclass's own fields are initialized and must not rely on them. A layout id of 0
     * leaves the existing children and buttons untouched.
     */
    public void setupLayout()
    {
        int layout = getLayoutId();
        if (layout != 0)
        {
            removeAllViewsInLayout();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            inflater.inflate(layout, this);
            initButtons();
        }
    }

    public abstract int getLayoutId();

    public abstract int[] getButtonsIds();

    @Override
    public void onDetachedFromWindow()
    {
        unregisterFromButtonsEvents();
    }

    private void registerForButtonsEvents(int[] buttonsIds)
    {
        for (int i = 0; i < buttonsIds.length; ++i)
        {
            Button button = getButton(buttonsIds[i]);
            button.setOnTouchListener(mOnTouchListener);
            button.setOnLongClickListener(mOnLongClickListener);
        }
    }

    private void unregisterFromButtonsEvents()
    {
        for (int i = 0; i < mButtons.size(); ++i)
        {
            Button button = mButtons.valueAt(i);
            button.setOnTouchListener(null);
            button.setOnLongClickListener(null);
        }
    }

    public void cancelAllButtons(boolean animate)
    {
        int[] ids = getButtonsIds();
        for (int i = 0; i < ids.length; ++i)
            ((Button) findViewById(ids[i])).actionCancel(animate);
    }

    public void initButtons()
    {
        // Old buttons are detached before the cache is cleared; clearing first would leave them
        // holding these listeners.
        unregisterFromButtonsEvents();
        mButtons.clear();
        int[] buttonsIds = getButtonsIds();
        if (buttonsIds != null)
        {
            registerForButtonsEvents(buttonsIds);
        }
    }

    private OnTouchListener mOnTouchListener = new OnTouchListener()
    {

        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            Button b = (Button) view;
            switch (event.getAction())
            {
            case MotionEvent.ACTION_DOWN:
                onButtonDown(b);
                break;
            case MotionEvent.ACTION_UP:
                onButtonUp(b);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                onButtonCancel(b);
            }
            // Returning false lets the button go on with its own touch handling, which is what
            // allows the long-click listener to fire.
            return false;
        }
    };

    private OnLongClickListener mOnLongClickListener = new OnLongClickListener()
    {

        @Override
        public boolean onLongClick(View view)
        {
            return onButtonLongClick((Button) view);
        }
    };

    protected void onButtonDown(Button button)
    {
        button.actionDown();
    }

    public void onButtonUp(Button button)
    {
        // A button that reports itself canceled gets no actionUp for this release.
        if (!button.isCanceled())
        {            
            button.actionUp();
        }
    }

    protected void onButtonCancel(Button button)
    {
        button.actionCancel(true);
    }

    public boolean onButtonLongClick(Button button)
    {
        return button.actionLongClick();
    }

    public Button getButton(int buttonId)
    {
        // Each button is looked up once with findViewById and then cached by id; initButtons
        // empties the cache.
        Button b = mButtons.get(buttonId);
        if (b == null)
        {
            b = (Button) findViewById(buttonId);
            mButtons.put(buttonId, b);
        }
        return b;
    }
}
