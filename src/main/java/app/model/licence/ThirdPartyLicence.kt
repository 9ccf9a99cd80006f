package app.model.licence

/** A library the app uses and the text of its licence. */
class ThirdPartyLicence(val name: String, val licence: String)
