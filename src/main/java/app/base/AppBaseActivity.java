package app.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's base activity: every screen of the app extends it (directly, or through ScopedActivity when it needs a
 * CoroutineScope). It is an AppCompatActivity, so screens get the support fragment manager, the lifecycle and the
 * runtime-permission calls.
 */
public class AppBaseActivity extends AppCompatActivity {
}
