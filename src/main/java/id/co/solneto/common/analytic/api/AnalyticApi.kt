/*
 * Declares the calls the SDKs make on analytics: setting user info, tracking screens, tracking
 * events as objects or bare names, and identifying users, plus reading the identity and user info
 * back as strings.
 */
package id.co.solneto.common.analytic.api

import id.co.solneto.common.analytic.model.EventTrackingProps
import id.co.solneto.common.analytic.model.IdentityTrackingProps
import id.co.solneto.common.analytic.model.ScreenTrackingProps

/**
 * The analytics the SDKs report to.
 */
interface AnalyticApi {
    fun setUserInfo(phoneNumber: String?)

    fun trackScreen(screen: ScreenTrackingProps)

    fun trackEvent(event: EventTrackingProps)

    fun trackEvent(event: String)

    fun identify(identity: IdentityTrackingProps)

    fun getUserIdentityJson(): String

    fun getUserInfo(): String
}
