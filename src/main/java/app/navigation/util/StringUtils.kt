package app.navigation.util

object StringUtils {

    @JvmStatic
    fun isEmptyOrNull(text: String?): Boolean = text.isNullOrEmpty()

    /** Hidden strings are not decoded here: the text is returned as it is. */
    @JvmStatic
    fun decrypt(text: String): String = text
}
