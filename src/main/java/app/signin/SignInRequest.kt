package app.signin

/** A sign-in to hand to a SignInHandler (nothing in the program builds or reads one yet). */
class SignInRequest
