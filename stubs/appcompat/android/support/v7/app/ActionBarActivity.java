/*
 * Stand-in for appcompat-v7's ActionBarActivity, which no registry here serves: the screens run on
 * the platform Activity and its own action bar.
 */
package android.support.v7.app;

import android.app.Activity;

/**
 * This stub accepts any theme, unlike appcompat's class, which throws IllegalStateException
 * without a Theme.AppCompat theme.
 */
public class ActionBarActivity extends Activity {
}
