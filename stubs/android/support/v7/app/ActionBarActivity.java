// Stand-in for android.support.v7.app.ActionBarActivity (appcompat-v7 before 28, deprecated in
// favour of AppCompatActivity, which it extended without adding anything).
package android.support.v7.app;

@Deprecated
public class ActionBarActivity extends AppCompatActivity {
}
