// Stand-in for React Native's ReactActivity (host runtime, minified name r_2), a FragmentActivity as
// the real one is (through AppCompatActivity).
package com.facebook.react;

import androidx.fragment.app.FragmentActivity;
import android.os.Bundle;

public class r_2 extends FragmentActivity {
  private final u_2 delegate = M();

  /** Creates the activity's delegate (createReactActivityDelegate). */
  protected u_2 M() {
    return new u_2(this, null);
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
