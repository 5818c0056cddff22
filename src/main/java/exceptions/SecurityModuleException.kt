/*
 * Passes just a message to Exception; the cause stays unset.
 */
package exceptions

class SecurityModuleException(message: String) : Exception(message)
