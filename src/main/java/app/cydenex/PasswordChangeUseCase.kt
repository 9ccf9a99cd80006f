package app.cydenex

import rx.Observable

/**
 * Only execute is asynchronous; the validation and match checks return at once.
 */
interface PasswordChangeUseCase {

    /**
     * This function perform a validation of current password and if it is valid, change the actual
     * password to new password.
     *
     * @param oldPassword String, the current user password
     * @param newPassword String, the user new password
     * @return Observable with information about the result of the operation
     */
    fun execute(oldPassword: String, newPassword: String): Observable<Boolean>

    /**
     * Is password safe?
     *
     * In order to fulfill this requirement we'll do two simple validations:
     *  - String length from 8 to 30 characters
     *  - The string does not contain white spaces.
     *
     *  @param password String, password value
     *  @return boolean, indicating password safety
     */
    fun validatePasswordLength(password:String): Boolean
    /**
     * Pairs with validatePasswordLength; the doc above covers both checks.
     */
    fun validatePasswordWhiteSpaces(password:String): Boolean

    /**
     * Do passwords match?
     *
     * Performs simple equality check between the passwords.
     *
     * @param password String, password value
     * @param passwordConfirmation String, password confirmation value
     *
     * @return boolean, indicating if they equal each other
     */
    fun matchPasswords(password: String, passwordConfirmation: String): Boolean

}
