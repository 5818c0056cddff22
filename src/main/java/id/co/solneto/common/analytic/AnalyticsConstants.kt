/*
 * Holds the property key that trackEvent uses to stamp the client id.
 */
package id.co.solneto.common.analytic

class AnalyticsConstants {

    class ParameterName {
        companion object {
            /** Custom Property */
            const val CLIENT_ID = "clientId"
        }
    }

}
