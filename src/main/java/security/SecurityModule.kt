package security

import utils.ClassChecker

internal object SecurityModule {

    /** True when MoEngage's security module (encryption, JWT) is integrated in the app. */
    fun isAvailable(): Boolean = ClassChecker().areClassesAvailable(arrayOf("com.moengage.security.internal.SecurityHandlerImpl"))
}
