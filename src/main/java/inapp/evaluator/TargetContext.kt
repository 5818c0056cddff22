package inapp.evaluator

/** A screen and orientation (-1: any) that an in-app is meant for. */
internal data class TargetContext(val screenName: String?, val orientation: Int)
