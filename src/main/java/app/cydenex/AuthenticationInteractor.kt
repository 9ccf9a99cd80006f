package app.cydenex

import app.analytics.AnalyticsEngine
import app.library.issues.AuthenticationDatabaseRepository
import app.library.user.UserManagerRepository
import com.calnovo.baseapplication.common.domain.model.mapping.AuthenticationDomainConverter
import com.calnovo.baseapplication.common.domain.repository.api.AuthenticationApiRepository
import rx.Observable

/** Signs the user in with email and password. */
interface AuthenticationInteractor {
    fun getObservable(email: String, password: String, firstName: String?, lastName: String?, country: String?,
                      language: String?): Observable<Boolean>
}

/**
 * Signs in through the authentication API, then stores the user (database) and its id (which
 * makes the session signed in) and hands the user to the reader SDK. A refused sign-in fails with
 * the API's RetrofitException.
 */
class AuthenticationInteractorImpl(
    private val authenticationApiRepository: AuthenticationApiRepository,
    private val authenticationDatabaseRepository: AuthenticationDatabaseRepository,
    private val userManagerRepository: UserManagerRepository,
    private val issueManager: IssueManager
) : AuthenticationInteractor {

    override fun getObservable(email: String, password: String, firstName: String?, lastName: String?, country: String?,
                               language: String?): Observable<Boolean> =
        authenticationApiRepository.signIn(email, password, firstName, lastName, country, language)
            .doOnNext { AnalyticsEngine.setLogin(it.userId.toString(), AnalyticsEngine.LoginType.LOGIN_TYPE_OTHER) }
            .flatMap { response ->
                authenticationDatabaseRepository.insertUser(AuthenticationDomainConverter.convert(response))
                    .doOnNext {
                        userManagerRepository.setUserId(response.userId)
                        issueManager.signIn(response.userId)
                    }
            }
}
