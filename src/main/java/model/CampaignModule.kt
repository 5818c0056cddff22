package model

/** The SDK module whose campaigns a trigger path belongs to. */
enum class CampaignModule {
    IN_APP
}
