/*
 * Why a trigger path expired: its secondary time window, or the campaign itself.
 */
package model

enum class ExpiryReason {
    SECONDARY_PATH_TIME_EXPIRED,
    CAMPAIGN_EXPIRED
}
