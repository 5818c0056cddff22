package applifecycle

import android.app.Activity
import android.os.Bundle
import com.facebook.react.ReactActivityDelegate

/**
 * Wraps the React activity delegate: the activity's lifecycle calls go on to the wrapped delegate.
 */
class ActivityDelegateWrapper(
    activity: Activity,
    isNewArchitectureEnabled: Boolean,
    private val delegate: ReactActivityDelegate,
) : ReactActivityDelegate(activity, delegate.mainComponentName) {

    override fun onCreate(savedInstanceState: Bundle?) = delegate.onCreate(savedInstanceState)

    override fun onResume() = delegate.onResume()

    override fun onPause() = delegate.onPause()

    override fun onDestroy() = delegate.onDestroy()
}
