package app.ui.injection.modules

import app.authentication.presenter.FhLoginPresenterImpl
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.FhLoginPresenter
import com.calnovo.baseapplication.common.presentation.authentication.view.activity.FhLoginView

class FhLoginModule(private val view: FhLoginView) {

    fun provideFhLoginPresenter(): FhLoginPresenter = FhLoginPresenterImpl(view)
}
