/*
 * The partner integrations an app can register; two are defined.
 */
package entities

enum class IntegrationPartner {
    M_PARTICLE,
    SEGMENT
}
