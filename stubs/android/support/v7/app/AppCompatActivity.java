// Working replacement of support v7's AppCompatActivity (own code, written from the app's callers): a FragmentActivity.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
