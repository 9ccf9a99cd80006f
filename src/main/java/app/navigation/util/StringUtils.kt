package app.navigation.util

object StringUtils {

    @JvmStatic
    fun isEmptyOrNull(text: String?): Boolean = text.isNullOrEmpty()

    /**
     * The ids are kept in the resources as they are stored; nothing is decoded here.
     */
    @JvmStatic
    fun decrypt(text: String): String = text
}
