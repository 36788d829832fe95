/*
 * Holds an API error body that Gson fills from the "code" and "msg" fields, and turns the numeric
 * code into a message for the user. localizedMessage picks an English key for each known code in
 * CODES and passes it through LocaleHelper. Unknown or null codes fall back to a fixed,
 * unlocalized string that includes the raw code. msg takes no part in that mapping.
 */
package tortafen.common.network

import com.google.gson.annotations.SerializedName
import localization.LocaleHelper

data class ApiError(
    @SerializedName("code") var code: Int? = null,
    @SerializedName("msg") var msg: String = ""
) {
    companion object {
        /**
         * This code has no branch in localizedMessage, so a 1231 error reads as "Unexpected error.
         * Code 1231".
         */
        const val USER_MERGE_CONFLICT_CODE = 1231 //код при конфликте пользователя.
    }

    /**
     * Recomputed on each read, so it follows later changes to code. A null code reaches the else
     * branch and prints "Code null".
     */
    internal val localizedMessage: String
        get() = when (code) {
            CODES.NICKNAME_ALREADY_IN_USE -> getByLocale("Nickname already in use.")
            // EMPTY_FIELDS (1001) and EMPTY_REQUIRED_FIELDS (1300) deliberately share one message.
            CODES.EMPTY_FIELDS, CODES.EMPTY_REQUIRED_FIELDS -> getByLocale("Fill all required fields, please.")
            CODES.USER_EXISTS -> getByLocale("Such account already exists.")
            CODES.PLATFORM_USER_EXISTS -> getByLocale("Platform user already exists.")
            CODES.NO_USER -> getByLocale("No user with such email.")
            CODES.BAD_EMAIL -> getByLocale("Invalid email address.")
            CODES.PASS_LEN -> getByLocale("Incorrect password length (6-20 characters).")
            CODES.PASS_NOT_SAME -> getByLocale("Password and confirmation are not the same.")
            CODES.PASS_CHAR -> getByLocale("Unexpected password characters.")
            CODES.WRONG -> getByLocale("Oops! Check email address or password.")
            CODES.SOCIALS -> getByLocale("Try social networks auth.")
            CODES.TOKEN_EXPIRED -> getByLocale("Session expired. Please obtain a new link from RaidCall.")
            CODES.TOKEN_WRONG -> getByLocale("Broken link. Please obtain a new link from RaidCall.")

            else -> "Unexpected error. Code $code"
        }


    private fun getByLocale(key: String): String {
        return LocaleHelper.localize(key)
    }


    /**
     * These values matter only where localizedMessage compares against them, so a new constant
     * also needs its own branch there.
     */
    object CODES {

        const val NICKNAME_ALREADY_IN_USE = 1202
        const val USER_EXISTS = 1201
        const val PLATFORM_USER_EXISTS = 1227
        const val NO_USER = 1222

        const val PASS_LEN = 1211
        const val PASS_NOT_SAME = 1210
        const val PASS_CHAR = 1212
        const val WRONG = 1220
        const val SOCIALS = 1221

        const val BAD_EMAIL = 1213
        const val EMPTY_REQUIRED_FIELDS = 1300
        const val EMPTY_FIELDS = 1001


        const val TOKEN_EXPIRED = 1225
        const val TOKEN_WRONG = 1226

    }


}
