/*
 * An exception that carries only a message, with no cause.
 */
package exceptions

class InAppException(message: String) : Exception(message)
