/*
 * Checked exception whose message may be null; it adds nothing beyond Exception.
 */
package app.errors;

import org.jetbrains.annotations.Nullable;

public final class SdkException extends Exception {

    public SdkException(@Nullable String message) {

        super(message);

    }

}
