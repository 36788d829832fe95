/*
 * Defines an IllegalStateException subtype built from a message, a cause, or both.
 */
package error

class AppStateException : IllegalStateException {

    constructor(message: String) : super(message)

    constructor(cause: Throwable) : super(cause)

    constructor(message: String, cause: Throwable) : super(message, cause)

}
