package app.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's screens. Each screen wraps its own base context and handles its own
 * lifecycle, so nothing is shared here yet.
 */
public class BaseActivity extends AppCompatActivity {
}
