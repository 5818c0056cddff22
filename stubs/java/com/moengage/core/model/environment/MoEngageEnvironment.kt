// Stand-in for MoEngage core's environment enum (com.moengage.core.model.environment), with the
// value the app's config uses.
package com.moengage.core.model.environment

enum class MoEngageEnvironment {
    DEFAULT
}
