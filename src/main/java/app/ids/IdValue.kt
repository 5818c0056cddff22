package app.ids

/** An identifier value; its kinds (such as app.numeric.NumericId) say how it is held. */
interface IdValue
