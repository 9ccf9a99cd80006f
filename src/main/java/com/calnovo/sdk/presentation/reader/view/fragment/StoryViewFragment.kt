/*
 * Shows one page of an html story in a ReaderWebView, with a progress bar and a tappable
 * background, and passes reader actions on to the hosting activity. onCreate injects a
 * StoryViewPresenter through a Dagger component, reads the story, position and page count from the
 * fragment arguments and hands the story to the presenter. Each onResume asks the presenter to
 * load the story, and the presenter answers through the StoryViewContract.View methods here:
 * showing loading, setting colours and loading the url. Font, theme and story-available events
 * arrive through the default EventBus, but only between onStart and onStop. For featured stories
 * it can lay a ConversionBoxView over the background and report that box's actions to Analytics.
 */
package com.calnovo.sdk.presentation.reader.view.fragment

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.Fragment

import androidx.core.content.ContextCompat

import core.app.analytics.client.tracking.Analytics

import com.calnovo.sdk.R
import com.calnovo.sdk.presentation.common.util.UIUtilsSDK
import com.calnovo.sdk.presentation.common.view.ConversionBoxView
import com.calnovo.sdk.presentation.dagger.ApplicationComponentSingleton
import com.calnovo.sdk.presentation.dagger.component.DaggerReaderStoryComponent
import app.ui.di.module.FragmentModule
import com.calnovo.sdk.presentation.dagger.module.ReaderStoryModule
import com.calnovo.sdk.presentation.reader.StoryViewPresenter
import com.calnovo.sdk.presentation.reader.event.ChangeFontEvent
import com.calnovo.sdk.presentation.reader.event.ChangeThemeModeEvent
import com.calnovo.sdk.presentation.reader.event.StoryAvailableEvent
import com.calnovo.sdk.presentation.reader.model.BaseStoryViewItem
import com.calnovo.sdk.presentation.reader.model.StoryFeaturedViewItem
import com.calnovo.sdk.presentation.reader.model.StoryViewItem
import com.calnovo.sdk.presentation.reader.view.StoryViewContract
import com.calnovo.sdk.presentation.reader.view.activity.FeaturedArticleReaderInterface
import com.calnovo.sdk.presentation.reader.view.activity.HtmlReaderActivityInterface
import com.calnovo.sdk.presentation.reader.view.custom.HidingScrollListener
import com.calnovo.sdk.presentation.reader.view.custom.ReadMode
import com.calnovo.sdk.presentation.reader.view.custom.ReaderFontSize
import com.calnovo.sdk.presentation.reader.view.custom.ReaderTheme
import com.calnovo.sdk.presentation.reader.view.custom.ReaderWebView

import javax.inject.Inject

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Fragment used to visualize one html article page
 */
class StoryViewFragment : Fragment(), StoryViewContract.View, HidingScrollListener {
    /**
     * Set only by setupComponent in onCreate, so nothing may read it before then.
     */
    @Inject
    lateinit var presenter: StoryViewPresenter
    /**
     * Non-null only while a conversion box is on screen; closing the box or tapping the web view
     * sets it back to null.
     */
    private var conversionBoxView: ConversionBoxView? = null
    private var position: Int = 0
    private var totalPages: Int = 0
    /**
     * Stays null until onCreateView inflates the layout, which is why every use goes through a
     * safe call.
     */
    private var readerWebView: ReaderWebView? = null
    private var backgroundLayout: RelativeLayout? = null
    /**
     * Read from the arguments; it stays null if the fragment was created without arguments.
     */
    private var story: BaseStoryViewItem? = null
    /**
     * The host activity, cast in onAttachToContext; it receives taps, scroll and bar show/hide
     * calls.
     */
    private var htmlReaderInterface: HtmlReaderActivityInterface? = null
    /**
     * Set only when the host also implements FeaturedArticleReaderInterface; otherwise a navigate
     * click in the conversion box is tracked and goes no further.
     */
    private var featuredArticleReaderInterface: FeaturedArticleReaderInterface? = null
    private var progressBar: ProgressBar? = null

    companion object {
        private const val ARG_STORY = "ARG_STORY"
        private const val ARG_POSITION = "ARG_POSITION"
        private const val ARG_TOTAL_PAGES = "ARG_TOTAL_PAGES"

        /**
         * Stores the values in the arguments Bundle so they survive fragment re-creation;
         * getExtras reads them back with the same keys.
         */
        fun newInstance(position: Int, totalPages: Int, story: BaseStoryViewItem): StoryViewFragment {
            val fragment = StoryViewFragment()
            val bundle = Bundle()
            bundle.putParcelable(ARG_STORY, story)
            bundle.putInt(ARG_POSITION, position)
            bundle.putInt(ARG_TOTAL_PAGES, totalPages)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Always forwards to onAttachToContext.
     */
    @TargetApi(Build.VERSION_CODES.M)
    override fun onAttach(context: Context) {
        super.onAttach(context)
        onAttachToContext(context)
    }

    /**
     * Calls onAttachToContext only below API M.
     */
    @Suppress("DEPRECATION")
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity)
        }
    }

    /**
     * The host must implement HtmlReaderActivityInterface: a failed cast is rethrown as a
     * ClassCastException with a message, which fails the attach. The featured interface is
     * optional and is checked with is rather than cast.
     */
    private fun onAttachToContext(context: Context) {
        try {
            htmlReaderInterface = context as HtmlReaderActivityInterface
            if (context is FeaturedArticleReaderInterface) {
                featuredArticleReaderInterface = context
            }
        } catch (e: ClassCastException) {
            throw ClassCastException("You must implement HtmlReaderActivityInterface")
        }
    }

    /**
     * The order matters: the component is built first so the presenter exists, then the arguments
     * are read so the story is set, then the story (possibly null) is given to the presenter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupComponent()
        getExtras()
        presenter.setStoryViewItem(story)
    }

    /**
     * Runs after onCreateView, so readerWebView is already inflated when the presenter becomes its
     * listener and this fragment its hiding scroll listener.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        readerWebView?.setReaderWebViewListener(presenter)
        readerWebView?.setHidingScrollListener(this)
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so the @Subscribe methods receive events only
        // while the fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return getViews(inflater, container)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including a return from the background, not only the first
        // time.
        presenter.loadStory()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            // There is no saved bundle on first creation, so the web view state is restored only
            // after a re-creation.
            readerWebView?.restoreState(savedInstanceState)
        }
    }

    /**
     * Without arguments every field keeps its default: story null, position and totalPages 0.
     */
    private fun getExtras() {
        val arguments = arguments
        if (arguments != null) {
            story = arguments.getParcelable(ARG_STORY)
            position = arguments.getInt(ARG_POSITION)
            totalPages = arguments.getInt(ARG_TOTAL_PAGES)
        }
    }

    private fun getViews(inflater: LayoutInflater, container: ViewGroup?): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val viewGroup = inflater.inflate(R.layout.zsdk_fragment_story_view, container, false)
        readerWebView = viewGroup.findViewById(R.id.reader_webview)
        progressBar = viewGroup.findViewById(R.id.progress_bar)
        backgroundLayout = viewGroup.findViewById(R.id.rl_background)
        // A tap on the background is reported to the host as onActionUp, the same call
        // onWebViewClicked makes.
        backgroundLayout?.setOnClickListener { htmlReaderInterface?.onActionUp() }
        return viewGroup
    }

    private fun setupComponent() {
        val fragmentModule = FragmentModule(this)
        val readerStoryModule = ReaderStoryModule(this)
        DaggerReaderStoryComponent.builder()
                .applicationComponent(ApplicationComponentSingleton.getApplicationComponent())
                .fragmentModule(fragmentModule)
                .readerStoryModule(readerStoryModule)
                .build()
                .inject(this)
    }

    override fun getReaderDeviceType(): String = UIUtilsSDK.getReaderDeviceType(context)

    override fun getReaderOrientation(): String = UIUtilsSDK.getReaderOrientation(context)

    /**
     * Throws NullPointerException if called while the fragment has no context.
     */
    override fun isTablet(): Boolean = UIUtilsSDK.isTablet(context ?: throw NullPointerException())

    /**
     * viewMode is a colour resource id resolved with ContextCompat.getColor; nothing changes while
     * the fragment is detached.
     */
    override fun setViewsViewMode(viewMode: Int) {
        context?.let { ctx ->
            backgroundLayout?.setBackgroundColor(ContextCompat.getColor(ctx, viewMode))
            readerWebView?.setBackgroundColor(ContextCompat.getColor(ctx, viewMode))
        }
    }

    override fun showLoading() {
        progressBar?.visibility = View.VISIBLE
        // INVISIBLE rather than GONE keeps the web view's layout space while the spinner shows.
        readerWebView?.visibility = View.INVISIBLE
    }

    override fun hideLoading() {
        progressBar?.visibility = View.GONE
        readerWebView?.visibility = View.VISIBLE
    }

    override fun loadStory(url: String, viewMode: ReaderTheme, fontSize: ReaderFontSize) {
        readerWebView?.loadStory(url, viewMode, fontSize)
    }

    override fun trackClickReaderHyperlink(story: BaseStoryViewItem,
                                           position: Int,
                                           url: String,
                                           readingMode: ReadMode,
                                           adPage: Boolean?) {
        // Keys are string resources; adPage null is reported as "false", so adPage null and adPage
        // false give the same parameter.
        val params = HashMap<String, String>()
        params[getString(R.string.zsdk_an_param_issue_id)] = story.issueId.toString()
        params[getString(R.string.zsdk_an_param_publication_id)] = story.publicationId.toString()
        params[getString(R.string.zsdk_an_param_article_id)] = story.storyId.toString()
        params[getString(R.string.zsdk_an_param_page)] = position.toString()
        params[getString(R.string.zsdk_an_param_url)] = url
        params[getString(R.string.zsdk_an_param_reading_mode)] = readingMode.toString()
        params[getString(R.string.zsdk_an_param_AdPage)] = (adPage ?: false).toString()
        Analytics.instance.trackEvent(getString(R.string.zsdk_an_action_click_reader_hyperlink), params)
    }

    /**
     * The page index from the arguments, not the web view's scroll position.
     */
    override fun getCurrentStoryIndex(): Int = this.position

    override fun changeFontSize(newFontSize: ReaderFontSize) {
        readerWebView?.changeFontSize(newFontSize)
    }

    override fun changeViewMode(newViewMode: ReaderTheme, oldViewMode: ReaderTheme) {
        // Only the new theme reaches the web view; oldViewMode is not used here.
        readerWebView?.changeViewMode(newViewMode)
    }

    override fun onScrollHtmlBody() {
        htmlReaderInterface?.onReaderScrolled()
    }

    /**
     * Returns a Configuration orientation constant, not the string from getReaderOrientation.
     */
    override fun getScreenOrientation(): Int = resources.configuration.orientation

    override fun onShow() {
        htmlReaderInterface?.showBars()
    }

    override fun onHide() {
        htmlReaderInterface?.hideBars()
    }

    override fun showUnexpectedError() {
        // The Toast needs the activity, so it is shown only while the fragment is added.
        if (isAdded) {
            Toast.makeText(activity, R.string.zsdk_unexpected_error_message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showConversionBox() {
        // story is a mutable property, so it is cast again with as? inside the check. The box uses
        // the application context and throws if the activity is gone between the check and the
        // call.
        if (story is StoryFeaturedViewItem && activity != null) {
            (story as? StoryFeaturedViewItem)?.let { storyFeaturedViewItem ->
                conversionBoxView = ConversionBoxView(activity
                        ?.applicationContext ?: throw NullPointerException())
                conversionBoxView?.setData(storyFeaturedViewItem)
                conversionBoxView?.setOnConversionBoxListener(object : ConversionBoxView.OnConversionBoxListener {
                    // Undoes showConversionBox in reverse: hide, detach from the background, drop
                    // the reference.
                    override fun onCloseClicked() {
                        conversionBoxView?.hide()
                        backgroundLayout?.removeView(conversionBoxView)
                        conversionBoxView = null
                    }

                    // Tracked whether or not the host supports navigation.
                    override fun onNavigateClicked() {
                        trackConversionBoxIssueProfile(storyFeaturedViewItem)
                        if (featuredArticleReaderInterface != null) {
                            featuredArticleReaderInterface?.clickOnNavigateToIssueProfile()
                        }
                    }

                    override fun onConversionBoxClosed() {
                        trackConversionBoxClose(storyFeaturedViewItem)
                    }
                })
                // The box is added to the background layout before show() is called on it.
                backgroundLayout?.addView(conversionBoxView)
                conversionBoxView?.show()
            }
        }
    }

    /**
     * Ids come from this fragment's story and names from the parameter; if this.story is null
     * nothing is tracked.
     */
    override fun trackConversionBoxClose(story: StoryFeaturedViewItem) {
        this.story?.let {
            trackConversionBoxEvent(it.publicationId.toString(), it.issueId.toString(),
                    it.storyId.toString(), story.articleName, story.publicationName,
                    getString(R.string.zsdk_an_action_conversion_box_close), false)
        }
    }

    /**
     * Unlike close and issue-profile, every value here comes from the parameter, so it does not
     * depend on this.story.
     */
    override fun trackConversionBoxOpened(story: StoryFeaturedViewItem) {
        trackConversionBoxEvent(story.publicationId.toString(), story.issueId.toString(),
                story.storyId.toString(), story.articleName, story.publicationName,
                getString(R.string.zsdk_an_event_conversion_box_open), false)
    }

    override fun trackConversionBoxIssueProfile(story: StoryFeaturedViewItem) {
        this.story?.let {
            trackConversionBoxEvent(it.publicationId.toString(), it.issueId.toString(),
                    it.storyId.toString(), story.articleName, story.publicationName,
                    getString(R.string.zsdk_an_click_conversion_box_issue_profile), true)
        }
    }

    /**
     * clickEvent picks trackClick or trackEvent. Only the issue-profile event passes true; open
     * and close pass false and are sent as plain events.
     */
    private fun trackConversionBoxEvent(publicationId: String, issueId: String, storyId: String,
                                        articleName: String, publicationName: String,
                                        eventName: String, clickEvent: Boolean) {

        val params = HashMap<String, String>()
        params[getString(R.string.zsdk_an_param_publication_id)] = publicationId
        params[getString(R.string.zsdk_an_param_issue_id)] = issueId
        params[getString(R.string.zsdk_an_param_article_id)] = storyId
        params[getString(R.string.zsdk_an_param_article_name)] = articleName
        params[getString(R.string.zsdk_an_param_publication_name)] = publicationName

        if (clickEvent) {
            Analytics.instance.trackClick(eventName, params)
        } else {
            Analytics.instance.trackEvent(eventName, params)
        }
    }

    /**
     * MAIN delivery keeps the web view change on the UI thread even if the event is posted from
     * another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: ChangeFontEvent) {
        changeFontSize(event.newFontSize)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessage(event: ChangeThemeModeEvent) {
        changeViewMode(event.newTheme, event.oldTheme)
    }

    /**
     * A match needs all three ids; for example, an event with the same publication and issue but
     * another storyId is ignored. On a match, only a StoryViewItem is marked completed, but any
     * matching story is reloaded through the presenter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoryAvailable(event: StoryAvailableEvent) {
        this.story?.let {
            if (it.publicationId == event.publicationId && it.issueId == event.issueId
                    && it.storyId == event.storyId) {
                if (it is StoryViewItem) {
                    it.isCompleted = true
                }
                presenter.loadStory()
            }
        }
    }

    /**
     * Forwards the tap to the host, then dismisses any open box with the same steps as its close
     * button. That close callback is not invoked from here.
     */
    override fun onWebViewClicked() {
        htmlReaderInterface?.onActionUp()
        conversionBoxView?.let {
            conversionBoxView?.hide()
            backgroundLayout?.removeView(conversionBoxView)
            conversionBoxView = null
        }
    }
}
