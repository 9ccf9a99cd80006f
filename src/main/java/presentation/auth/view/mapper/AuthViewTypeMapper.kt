package presentation.auth.view.mapper

/** Maps a configured sign-in option to the sign-in screen's view type (8 sign-up and 9 Zenith sign-up are fixed elsewhere). */
object AuthViewTypeMapper {

    private val viewTypes = mapOf("facebook" to 1, "signin_label" to 2, "fenravo_kit" to 3, "auth0" to 4)

    fun toAuthViewType(option: String): Int = viewTypes[option] ?: 0
}
