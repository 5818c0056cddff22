/*
 * Keeps a fixed set of five string values per environment as enum constants and selects one set by
 * environment name. Lookup goes through fromEnvironment, which scans the constants in declaration
 * order and always returns one of them, falling back to PRODUCTION.
 */
package id.co.solneto.common.config.model

/**
 * Per-environment values; DEVELOPMENT and STAGING hold identical entries, and PRODUCTION differs
 * from them only in cipherText.
 */
enum class EncryptedStaticSdkConfig(
        val cipherText: String,
        val primaryId: String,
        val secondaryId: String,
        val encryptedPrimaryId: String,
        val encryptedSecondaryId: String
) {

    DEVELOPMENT(
            "jgJ+9zUUXfnOxJStNwXwE9UL7irXAuDsIhZP6K5MYl2GGbnI7tOZjTkaYzaRJbMgrV/dsEK850x3+dJ3gN0NIw1gzlyp6Ei/Ahzp",
            "<PRIMARY_ID>",
            "<SECONDARY_ID>",
            "jtnuVzeKhN94B8dXPjgt4Lhxiv9e+rY=",
            "isz3SjLE2jCjmKbN0+ytC1B0gQ2rz9tmDQ=="
    ),

    STAGING(
            "jgJ+9zUUXfnOxJStNwXwE9UL7irXAuDsIhZP6K5MYl2GGbnI7tOZjTkaYzaRJbMgrV/dsEK850x3+dJ3gN0NIw1gzlyp6Ei/Ahzp",
            "<PRIMARY_ID>",
            "<SECONDARY_ID>",
            "jtnuVzeKhN94B8dXPjgt4Lhxiv9e+rY=",
            "isz3SjLE2jCjmKbN0+ytC1B0gQ2rz9tmDQ=="
    ),

    PRODUCTION(
            "jgJ+9zUUXfnOxJStNwXwE9UL7irXAuDtIksb7K4ZNFvWH7qZ79DNgW5NY2zHJLIm+wyJshe84Ex3+dLenVLaItbmzudpXZvcKCkr",
            "<PRIMARY_ID>",
            "<SECONDARY_ID>",
            "jtnuVzeKhN94B8dXPjgt4Lhxiv9e+rY=",
            "isz3SjLE2jCjmKbN0+ytC1B0gQ2rz9tmDQ=="
    );

    companion object {

        fun fromEnvironment(env: String): EncryptedStaticSdkConfig {
            // Names compare case-insensitively, so "staging" returns STAGING, while any other
            // string falls to PRODUCTION, including "local", which SqeSdkConfig maps to Env.LOCAL.
            return values().find { it.name.equals(env, ignoreCase = true) } ?: PRODUCTION
        }
    }

}
