// Stand-in for androidx.fragment's FragmentActivity (an AAR): the activity a biometric prompt is
// shown over.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {}
