/*
 * Shows the details of the issue carried in the launching intent: its description, country,
 * language, frequency, publisher, publication and issue names, and its first category. onCreate
 * injects the presenter through a component builder, then sets the layout and toolbar, then fills
 * the views. Clicking the category row, when the layout has one, records an analytics event and
 * then asks the presenter to navigate to that category. Each onResume reports a screen view to the
 * presenter with the publication and issue ids.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.ten.carcraftmag.R
import app.ResourceIds
import core.app.base.common.presentation.common.view.AnalyticsTracker
import com.calnovo.baseapplication.common.presentation.core.di.HomeView
import core.mobile.base.common.presentation.shared.view.component.IssueMoreInfoComponent
import core.mobile.base.common.presentation.shared.view.module.IssueMoreInfoModule
import com.calnovo.baseapplication.common.presentation.core.extensions.setGone
import core.mobile.base.common.presentation.shared.extensions.setOnClickListeners
import com.calnovo.baseapplication.common.presentation.core.extensions.setVisible
import core.mobile.base.common.presentation.issue.contract.IssueMoreInfoPresenter
import core.mobile.base.common.presentation.issue.contract.IssueMoreInfoView
import app.ui.helpers.CategoryIconMapper
import app.ui.helpers.convertFirstUppercase
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.calnovo.baseapplication.common.presentation.common.view.custom.CalnovoToolbar
import issue.model.IssueCategory
import issue.model.IssueDetailView
import javax.inject.Inject

class IssueMoreInfoActivity : BaseActivity(), IssueMoreInfoView, HomeView,
        AnalyticsTracker {

    /**
     * Set by initializeInjector in onCreate; the category click and trackScreen both use it.
     */
    @Inject
    lateinit var presenter: IssueMoreInfoPresenter

    /**
     * Read once on first use; the !! throws if the COVER_EXTRA_ISSUE_DETAIL extra is missing.
     */
    private val issueDetailView: IssueDetailView by lazy {
        intent?.extras?.getParcelable<IssueDetailView>("COVER_EXTRA_ISSUE_DETAIL")!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection comes first, so the presenter is set before any click handler or onResume can
        // reach it.
        initializeInjector()
        // The layout must exist before setData looks up its views.
        getViews()
        setData()
    }

    override fun onResume() {
        super.onResume()
        trackScreen()
    }

    override fun initializeInjector() {
        IssueMoreInfoComponent
                .builder()
                .applicationComponent(applicationComponent)
                .activityModule(activityModule)
                .issueMoreInfoModule(IssueMoreInfoModule(this))
                .build()
                .inject(this)
    }

    private fun getViews() {
        setContentView(R.layout.activity_issue_more_info)
        setToolbar()
    }

    private fun setData() {
        findViewById<TextView>(ResourceIds.description)
                .text = issueDetailView.issueDescription
        // Each labelled field substitutes its raw value into a format string resource.
        findViewById<TextView>(ResourceIds.country)
                .text = String.format(getString(R.string.country_with_value),
                issueDetailView.country)
        findViewById<TextView>(ResourceIds.language)
                .text = String.format(getString(R.string.language_with_value),
                issueDetailView.language)
        // A null or empty frequency yields "", so only a non-empty value is passed through
        // convertFirstUppercase.
        findViewById<TextView>(ResourceIds.frequency)
                .text = String.format(getString(R.string.frequency_with_value),
                issueDetailView.frequency?.takeIf { it.isNotEmpty() }?.convertFirstUppercase() ?: "")
        findViewById<TextView>(ResourceIds.publisher)
                .text = String.format(getString(R.string.publisher_with_value),
                issueDetailView.publisher)
        findViewById<TextView>(ResourceIds.issue_more_info_publication_name)
                .text = issueDetailView.publicationName
        findViewById<TextView>(ResourceIds.issue_more_info_issue_name).text = issueDetailView.issueName
        showCategory(issueDetailView.categories)
    }

    private fun setToolbar() {
        findViewById<CalnovoToolbar>(ResourceIds.toolbar)
                .initialize(this)
                .setHomeIconVisibility(true)
                .setTitleVisibility(true)
    }

    private fun showCategory(categories: List<IssueCategory>) {
        if (categories.isNotEmpty()) {
            // Only the first category is shown, even when the list holds several.
            categories[0].let { category ->
                val categoryIcon = CategoryIconMapper.getCategoryIcon(category.id)
                // When the mapper returns null for this id, the icon view is hidden but the label
                // is still shown.
                categoryIcon?.let {
                    findViewById<ImageView>(ResourceIds.category_icon).let {
                        it.setImageResource(categoryIcon)
                        it.setVisible()
                    }
                } ?: run {
                    findViewById<ImageView>(ResourceIds.category_icon).let { it.setGone() }
                }
                findViewById<TextView>(ResourceIds.category_label).let {
                    it.text = category.title
                    it.setVisible()
                }
                // If the layout has no category group, the row gets no click handling.
                findViewById<Group>(ResourceIds.category_container)?.let {
                    it.setOnClickListeners(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            // Tracking runs before navigation on each click.
                            trackEventClickIssueCategory(category.id)
                            presenter.navigateToIssueCategory(category.id, category.title)
                        }
                    })
                }
            }
        } else {
            // With no categories, the icon and label are hidden, and the container group keeps its
            // state from the layout.
            findViewById<ImageView>(ResourceIds.category_icon).let {
                it.setGone()
            }
            findViewById<TextView>(ResourceIds.category_label).let {
                it.setGone()
            }
        }
    }

    private fun trackEventClickIssueCategory(categoryId: Int) {
        // Ids are sent as decimal strings, so category 12 becomes "12".
        presenter.trackEventClickCategoryIssueProfile(issueDetailView.publicationId.toString(),
                issueDetailView.issueId.toString(),
                categoryId.toString())
    }

    /**
     * Ignores params and always reports this activity's own ids; because onResume calls it, a
     * screen view is sent on every return to the screen.
     */
    override fun trackScreen(vararg params: String) {
        presenter.trackScreen(issueDetailView.publicationId.toString(), issueDetailView.issueId.toString())
    }
}
