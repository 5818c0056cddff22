package model

/** What started an evaluation: a tracked event, or the scheduled check of a has-not path. */
enum class TriggerPoint {
    EVENT_PERFORMED,
    SCHEDULED_JOB
}
