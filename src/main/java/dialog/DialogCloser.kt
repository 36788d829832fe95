/*
 * One method, implemented by WebDialogFragment and AuthWindow as a dismiss that allows state loss.
 */
package dialog

/** A dialog that a page in its web view can close. */
interface DialogCloser {
    fun close()
}
