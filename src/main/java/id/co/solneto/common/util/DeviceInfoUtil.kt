/*
 * Reports device details: an installation identifier taken from Installation.id and the network
 * operator name from the telephony service. getNetworkProviderName checks SIM state first.
 */
package id.co.solneto.common.util

import android.content.Context
import android.telephony.TelephonyManager

object DeviceInfoUtil {

    fun getInstallationId(context: Context): String {
        return Installation.id(context)
    }

    fun getNetworkProviderName(context: Context): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simState = telephonyManager.simState

        // An absent or unknown SIM returns a fixed label without reading the operator name, and a
        // null or empty operator name falls back to "-".
        if (simState == TelephonyManager.SIM_STATE_ABSENT) {
            return "No SIM card"
        } else if (simState == TelephonyManager.SIM_STATE_UNKNOWN) {
            return "Unknown"
        }
        val operatorName = telephonyManager.networkOperatorName
        return if (operatorName != null && operatorName.isNotEmpty()) {
            operatorName
        } else {
            "-"
        }
    }
}
