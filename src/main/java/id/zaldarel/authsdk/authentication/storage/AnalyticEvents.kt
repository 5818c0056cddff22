package id.zaldarel.authsdk.authentication.storage

import id.co.solneto.common.analytic.AnalyticImpl
import id.co.solneto.common.analytic.api.AnalyticApi
import id.co.solneto.common.analytic.model.EventTrackingProps

/** Tracks an event without properties on the given analytics. */
internal fun logAnalytic(event: String, analytic: AnalyticApi) {
    analytic.trackEvent(EventTrackingProps(event))
}

/** Tracks an event without properties. */
internal fun trackAnalyticEvent(event: String) = logAnalytic(event, analytic = AnalyticImpl)

/** Tracks an event without properties. */
internal fun AnalyticImpl.trackSimpleEvent(event: String) = logAnalytic(event, analytic = this)
