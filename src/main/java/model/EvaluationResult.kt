/*
 * Results of checking a trigger path: success, two kinds of expiry, or incomplete.
 */
package model

enum class EvaluationResult {
    SUCCESS,
    CAMPAIGN_EXPIRED,
    SECONDARY_PATH_EXPIRED,
    PATH_NOT_COMPLETED
}
