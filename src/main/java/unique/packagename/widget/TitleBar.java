/*
 * Title bar that inflates its own layout, shows a label and finishes the hosting Activity when its
 * back image is tapped. Constructors given attributes read the label from the first TitleBar
 * styleable attribute; the one-argument constructor sets no label.
 */
package unique.packagename.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beeptool.beeptool.R;

import unique.packagename.R$styleable;

public class TitleBar extends RelativeLayout {
    TextView mTitle;

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

        TypedArray titleBar = context.obtainStyledAttributes(attrs, R$styleable.TitleBar);
        // setLabel uses mTitle, so init must run before it.
        setLabel(titleBar.getString(0));
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray titleBar = context.obtainStyledAttributes(attrs, R$styleable.TitleBar);
        init(context);
        setLabel(titleBar.getString(0));
    }

    public TitleBar(Context context) {
        super(context);
        init(context);
    }

    private void init(final Context context) {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        // Inflating with this as root attaches the layout's views as children, so the findViewById
        // calls below find them.
        li.inflate(R.layout.title_bar, this);

        ImageView back = (ImageView) findViewById(R.id.title_back_btn);
        mTitle = (TextView) findViewById(R.id.title_label);

        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context is cast to Activity on click, so a TitleBar built with any other
                // context throws ClassCastException when the back image is tapped.
                Activity c = (Activity) context;
                c.finish();
            }
        });

    }

    public void setLabel(String label){
        mTitle.setText(label);
    }

    public String getLabel(){
        return mTitle.getText().toString();
    }
}
