package app.data

/**
 * MoEngage data centers; DATA_CENTER_2 is the EU one.
 */
enum class DataCenter {
    DATA_CENTER_1,
    DATA_CENTER_2,
    DATA_CENTER_3,
    DATA_CENTER_4,
    DATA_CENTER_5,
    DATA_CENTER_6
}
