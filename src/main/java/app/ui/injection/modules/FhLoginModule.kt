/*
 * Keeps the login view given at construction and binds it into each FhLoginPresenterImpl it
 * creates. The database repository, user manager repository and issue manager passed in by the
 * component go into the same presenter.
 */
package app.ui.injection.modules

import app.authentication.presenter.FhLoginPresenterImpl
import app.cydenex.IssueManager
import app.library.issues.AuthenticationDatabaseRepository
import app.library.user.UserManagerRepository
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.FhLoginPresenter
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.FhLoginView

class FhLoginModule(private val view: FhLoginView) {

    fun provideFhLoginPresenter(database: AuthenticationDatabaseRepository, user: UserManagerRepository,
                                issueManager: IssueManager): FhLoginPresenter =
        FhLoginPresenterImpl(view, database, user, issueManager)
}
