/*
 * The campaign sub-types: GENERAL and PUSH_OPT_IN.
 */
package types

enum class CampaignSubType {
    GENERAL,
    PUSH_OPT_IN
}
