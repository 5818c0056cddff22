/*
 * Declares fixed string constants in four groups: event names, parameter names, parameter values
 * and one error message. Everything is a compile-time const val inside a companion object, so it
 * is read as AnalyticsConstants.EventName.X with no instance. Most event groups start from a base
 * string, and their succeed and failed variants are built from it with " succeed" or " failed", so
 * one base edit renames the whole group. The other groups are plain literals with no links between
 * them.
 */
package id.zaldarel.authsdk.analytic

/**
 * The outer class and its nested classes hold nothing but companion constants, so creating an
 * instance of any of them gives no usable state.
 */
class AnalyticsConstants {
    class EventName {
        /**
         * Kotlin inlines const val values into each caller at compile time, so code compiled in
         * another module keeps the old string until it is rebuilt.
         */
        companion object {
            //Get Config
            const val GET_CONFIG_API = "api getConfig"
            /**
             * Concatenating const strings is still a constant expression, so this is "api
             * getConfig" + " succeed", which gives "api getConfig succeed".
             */
            const val GET_CONFIG_API_SUCCEED = GET_CONFIG_API + " succeed"
            const val GET_CONFIG_API_FAILED = GET_CONFIG_API + " failed"

            //Open Webpage
            const val OPEN_WEBPAGE_REGISTER = "web register started"
            const val OPEN_WEBPAGE_LOGIN = "web login started"
            const val WEB_REGISTER_SUCCEED = "web register succeed"
            const val WEB_REGISTER_FAILED = "web register failed"
            const val WEB_LOGIN_SUCCEED = "web login succeed"
            const val WEB_LOGIN_FAILED = "web login failed"
            const val OPEN_LANDING_PAGE_STARTED = "web landing page started"
            /**
             * These outcome strings do not begin with the landing page started string, so search
             * for all three texts separately when matching this flow.
             */
            const val OPEN_LANDING_PAGE_STARTED_SUCCEED = "web registration from landing page succeed"
            const val OPEN_LANDING_PAGE_STARTED_FAILED = "web registration from landing page failed"

            //Web Login With Pin
            const val OPEN_WEBPAGE_LOGIN_WITH_PIN = "web loginWithPin started"
            const val WEB_LOGIN_WITH_PIN_SUCCEED = "web loginWithPin succeed"
            const val WEB_LOGIN_WITH_PIN_FAILED = "web loginWithPin failed"

            //Web Logout
            const val OPEN_WEBPAGE_LOGOUT = "web logout started"
            const val WEB_LOGOUT_SUCCEED = "web logout succeed"
            const val WEB_LOGOUT_FAILED = "web logout failed"

            //Get Jwks
            const val JWKS_API = "api jwks"
            const val JWKS_API_SUCCEED = JWKS_API + " succeed"
            const val JWKS_API_FAILED = JWKS_API + " failed"

            //Check Biometric
            const val APP_SDK_INITIALIZED = "app sdkInitialized"
            /**
             * The start event uses the "app" prefix while its two outcomes are literals with the
             * "api" prefix, so changing this string does not change them.
             */
            const val CHECK_BIOMETRIC_AVAILABILITY = "app checkBiometric"
            const val CHECK_BIOMETRIC_AVAILABILITY_SUCCEED = "api checkBiometric succeed"
            const val CHECK_BIOMETRIC_AVAILABILITY_FAILED = "api checkBiometric failed"

            //Request Pii Token
            const val REQUEST_PII_TOKEN = "api requestPiiToken"
            const val REQUEST_PII_TOKEN_SUCCEED = REQUEST_PII_TOKEN + " succeed"
            const val REQUEST_PII_TOKEN_FAILED = REQUEST_PII_TOKEN + " failed"

            //Register User ID
            const val REGISTER_USER_ID_API = "api registerUserId"
            const val REGISTER_USER_ID_API_SUCCEED = REGISTER_USER_ID_API + " succeed"
            const val REGISTER_USER_ID_API_FAILED = REGISTER_USER_ID_API + " failed"

            //Get Time
            const val GET_TIME_API = "api getTime"
            const val GET_TIME_API_SUCCEED = GET_TIME_API + " succeed"
            const val GET_TIME_API_FAILED = GET_TIME_API + " failed"

            //Refresh Access Token
            const val REFRESH_ACCESS_TOKEN_API = "api refreshAccessToken"
            const val REFRESH_ACCESS_TOKEN_API_SUCCEED = REFRESH_ACCESS_TOKEN_API + " succeed"
            const val REFRESH_ACCESS_TOKEN_API_FAILED = REFRESH_ACCESS_TOKEN_API + " failed"

            //Is Simas ID Activated
            const val IS_SIMAS_ID_ACTIVATED_API = "api isSimasIdActivated"
            const val IS_SIMAS_ID_ACTIVATED_API_SUCCEED =
                IS_SIMAS_ID_ACTIVATED_API + " succeed"
            const val IS_SIMAS_ID_ACTIVATED_API_FAILED =
                IS_SIMAS_ID_ACTIVATED_API + " failed"

            //Request OTP
            const val REQUEST_OTP_API = "api requestOtp"
            const val REQUEST_OTP_API_SUCCEED =
                REQUEST_OTP_API + " succeed"
            const val REQUEST_OTP_API_FAILED =
                REQUEST_OTP_API + " failed"

            //Request OTP With Access Token
            const val REQUEST_OTP_WITH_ACCESS_TOKEN_API =
                "api requestOtpWithAccessToken"
            /**
             * The constant name repeats "API", but the value is only "api
             * requestOtpWithAccessToken succeed". The name does not show up in the string.
             */
            const val REQUEST_OTP_API_WITH_ACCESS_TOKEN_API_SUCCEED =
                REQUEST_OTP_WITH_ACCESS_TOKEN_API + " succeed"
            const val REQUEST_OTP_API_WITH_ACCESS_TOKEN_API_FAILED =
                REQUEST_OTP_WITH_ACCESS_TOKEN_API + " failed"


            //Validate OTP
            const val VALIDATE_OTP_API = "api validateOtp"
            const val VALIDATE_OTP_API_SUCCEED = VALIDATE_OTP_API + " succeed"
            const val VALIDATE_OTP_API_FAILED = VALIDATE_OTP_API + " failed"


            //Validate OTP With Access Token
            const val VALIDATE_OTP_WITH_ACCESS_TOKEN_API =
                "api validateOtpWithAccessToken"
            /**
             * Same pattern as above: this resolves to "api validateOtpWithAccessToken succeed".
             */
            const val VALIDATE_OTP_API_WITH_ACCESS_TOKEN_API_SUCCEED =
                VALIDATE_OTP_WITH_ACCESS_TOKEN_API + " succeed"
            const val VALIDATE_OTP_API_WITH_ACCESS_TOKEN_API_FAILED =
                VALIDATE_OTP_WITH_ACCESS_TOKEN_API + " failed"

            //Invalidate Token
            const val INVALIDATE_TOKEN_API = "api invalidateToken"
            const val INVALIDATE_TOKEN_API_SUCCEED = INVALIDATE_TOKEN_API + " succeed"
            const val INVALIDATE_TOKEN_API_FAILED = INVALIDATE_TOKEN_API + " failed"


            //Retrieve Token
            const val RETRIEVE_TOKEN_API = "api retrieveToken"
            const val RETRIEVE_TOKEN_API_SUCCEED = RETRIEVE_TOKEN_API + " succeed"
            const val RETRIEVE_TOKEN_API_FAILED = RETRIEVE_TOKEN_API + " failed"


            //Biometric
            const val VALIDATE_BIOMETRIC = "app validateBiometric"
            const val VALIDATE_BIOMETRIC_SUCCEED = VALIDATE_BIOMETRIC + " succeed"
            const val VALIDATE_BIOMETRIC_FAILED = VALIDATE_BIOMETRIC + " failed"
            /**
             * This event has no paired succeed or failed constant.
             */
            const val IGNORE_BIOMETRIC = "app ignoreBiometric"


        }
    }

    /**
     * These strings are kept apart from the event names, so the same text could appear in both
     * groups without a clash between constants.
     */
    class ParameterName {
        companion object {
            const val SDK_NAME = "name"
            const val CLIENT_ID = "clientId"
            const val ERROR = "errorMessage"
            const val ERROR_CODE = "errorCode"
            const val CHANNEL = "channel"
            const val C_UID = "cuid"
            const val USERNAME = "username"
            const val FROM = "from"
        }
    }

    class ParameterValue {
        companion object {
            /**
             * This is a plain literal with no derived variants. It sits beside LOGIN, REGISTER and
             * LATER, which are also independent literals.
             */
            const val DRABENEX_SDK_NAME = "drabenex"
            const val LOGIN = "login"
            const val REGISTER = "register"
            const val LATER = "later"
        }
    }

    class ErrorValue {
        companion object {
            /**
             * Unlike the other constants, this is a full readable sentence, so any edit changes
             * the exact text every caller receives.
             */
            const val CANCELED_BY_USER =
                "The user closed the browser app and the authentication was canceled"
        }
    }
}
