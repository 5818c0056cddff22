package logging

/** One named value shown with a log line. */
internal data class IntegrationMetaItem(val name: String, val value: String)
