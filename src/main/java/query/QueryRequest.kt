package query

/** The columns to read and the rows to read them from (null: all rows). */
internal class QueryRequest(val projection: Array<String>, val selection: String?)
