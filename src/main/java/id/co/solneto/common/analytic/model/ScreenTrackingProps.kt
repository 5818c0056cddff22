package id.co.solneto.common.analytic.model

/**
 * A screen to track.
 */
class ScreenTrackingProps
