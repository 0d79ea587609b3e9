/*
 * Opens a web view on the Twitter tweet page, prefilled with the default invite text (no refer
 * link), with JavaScript enabled for that page. Pressing back closes the screen.
 */
package unique.packagename.features.tellfriend;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.beeptool.beeptool.R;

import unique.packagename.VippieActivity;

public class Tweet extends VippieActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        WebView web_view= (WebView)findViewById(R.id.web_view_screen);
        WebSettings web_settings;
        web_settings = web_view.getSettings();
        web_settings.setJavaScriptEnabled(true);
        web_view.loadUrl("https://twitter.com/intent/tweet?text="
                + TellFriendUtils.getTellFriendText(this));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
            finish();
    }
}
