// Stand-in for React Native's ReactActivity (host runtime), a FragmentActivity as the real one is
// (through AppCompatActivity).
package com.facebook.react;

import androidx.fragment.app.FragmentActivity;
import android.os.Bundle;

public class ReactActivity extends FragmentActivity {
  private final ReactActivityDelegate delegate = createReactActivityDelegate();

  protected ReactActivityDelegate createReactActivityDelegate() {
    // Passes a null component name; React Native's ReactActivity passes getMainComponentName().
    return new ReactActivityDelegate(this, null);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    delegate.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    delegate.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    delegate.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    delegate.onDestroy();
  }
}
