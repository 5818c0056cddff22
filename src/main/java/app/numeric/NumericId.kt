package app.numeric

import app.ids.IdValue
import java.math.BigInteger

/** An identifier held as an unsigned number. */
class NumericId(private val value: BigInteger) : IdValue {
    fun bigInteger(): BigInteger = value
}
