package callback

import android.content.Context

/** Told the outcome of a meta sync, with the context it ran in. */
typealias MetaSyncCallback = (Context) -> Unit
