/*
 * Shows a bottom panel listing the stories available on the current page. The panel holds the
 * first story's title and thumbnail, plus a row for the others when there are more. show() fills
 * the panel, slides it in and pushes a tick into an Rx subject. The subject buffers ticks until
 * 3000 ms pass without a new one, then slides the panel back out on the main thread. Clicks on the
 * main story row or the others row go to the registered listener along with the stories from the
 * last show() call.
 */
package com.calnovo.sdk.presentation.reader.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.calnovo.sdk.R
import com.calnovo.sdk.presentation.reader.model.StoriesAvailableOnPageViewItem
import com.calnovo.sdk.utils.NoOperationSubscriber
import image.loading.loadLocalSource
import image.loading.loadRemoteSource
import java.util.concurrent.TimeUnit
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject

class StoriesAvailableOnPageView : RelativeLayout, View.OnClickListener {
    private var onClickStoryItemListener: OnClickStoryItemListener? = null

    /**
     * Each show() call sets this, and onClick reads it, so a click only works after show() has
     * run.
     */
    private var mStories: List<StoriesAvailableOnPageViewItem>? = null
    private lateinit var mView: View
    private lateinit var tvTitle: TextView
    private lateinit var tvSubtitle: TextView
    private lateinit var tvOtherStoriesCount: TextView
    private lateinit var ivThumbnail: ImageView
    private lateinit var llOtherStories: LinearLayout
    /**
     * Each show() call sends one null item into this subject, and its debounced stream drives the
     * auto-hide.
     */
    private var publishSubject: PublishSubject<Void>? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mView = inflater.inflate(R.layout.zsdk_stories_at_this_page_view, this, true)
        tvTitle = mView.findViewById<TextView>(R.id.tv_title)
        tvSubtitle = mView.findViewById<TextView>(R.id.tv_subtitle)
        tvOtherStoriesCount = mView.findViewById<TextView>(R.id.tv_other_stories_count)
        ivThumbnail = mView.findViewById<ImageView>(R.id.iv_story_image)
        llOtherStories = mView.findViewById<LinearLayout>(R.id.ll_other_stories)

        llOtherStories.setOnClickListener(this)
        mView.findViewById<LinearLayout>(R.id.ll_main_story_content).setOnClickListener(this)
        initObservable()
    }

    // Hides the view once no further show() call has arrived within the debounce time
    private fun initObservable() {
        val DEBOUNCE_TIME = 3000
        publishSubject = PublishSubject.create()
        // buffer() closes each list when the debounced copy of the same subject fires. So show()
        // calls at 0 ms and 2000 ms collapse into one list, emitted at 5000 ms, which triggers a
        // single slide-out.
        publishSubject!!
                .buffer(publishSubject!!.debounce(DEBOUNCE_TIME.toLong(), TimeUnit.MILLISECONDS))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : NoOperationSubscriber<List<Void>>() {
                    override fun onNext(voids: List<Void>) {
                        super.onNext(voids)
                        animateViewOut()
                    }
                })
    }

    private fun setStories(stories: List<StoriesAvailableOnPageViewItem>) {
        mStories = stories
    }

    private fun setupContent(firstStory: StoriesAvailableOnPageViewItem, storiesCount: Int) {
        setupThumbnail(firstStory)
        tvTitle.setText(R.string.zsdk_available_articles)
        tvSubtitle.setText(firstStory.title)
        // With three stories the "and more" row is shown; with one story the row is removed from
        // the layout with GONE.
        if (storiesCount > 1) {
            tvOtherStoriesCount.text = context.getString(R.string.zsdk_and_more)
            llOtherStories.visibility = View.VISIBLE
        } else {
            llOtherStories.visibility = View.GONE
        }
    }

    private fun animateViewIn() {
        // Setting translationY back to 0 returns the panel to its laid-out position.
        mView.animate().translationY(0f).interpolator = DecelerateInterpolator(2f)
    }

    internal fun animateViewOut() {
        // Shifting down by the view's own height moves it fully below its laid-out position. For
        // example, a 120 px tall panel ends at translationY 120.
        mView.animate().translationY(mView.height.toFloat()).interpolator = AccelerateInterpolator(2f)
    }

    override fun onClick(v: View) {
        if (onClickStoryItemListener != null) {
            // The main row opens only the first story, while the other-stories row passes the
            // whole list.
            if (v.id == R.id.ll_main_story_content) {
                onClickStoryItemListener!!.onClickStoryItem(mStories!![0].storyId, v)
            } else if (v.id == R.id.ll_other_stories) {
                onClickStoryItemListener!!.onClickOtherStories(mStories, v)
            }
        }
    }

    fun setOnClickStoryItemListener(onClickStoryItemListener: OnClickStoryItemListener) {
        this.onClickStoryItemListener = onClickStoryItemListener
    }

    fun setupThumbnail(story: StoriesAvailableOnPageViewItem) {
        val localThumbnail = story.localThumbnail
        // A local file is used only if it still exists on disk; otherwise the remote URL is tried.
        // With neither, the image is made INVISIBLE so it keeps its space in the layout.
        if (localThumbnail != null && localThumbnail.exists()) {
            ivThumbnail.visibility = View.VISIBLE
            ivThumbnail.loadLocalSource(localThumbnail, CenterCrop())
        } else if (story.thumbnailUrl != null) {
            ivThumbnail.visibility = View.VISIBLE
            ivThumbnail.loadRemoteSource(story.thumbnailUrl!!, CenterCrop(), useBackgroundMode = false)
        } else {
            ivThumbnail.visibility = View.INVISIBLE
        }
    }

    fun show(stories: List<StoriesAvailableOnPageViewItem>) {
        // An empty list throws here, so callers must pass at least one story.
        val firstStory = stories[0]
        setStories(stories)
        setupContent(firstStory, stories.size)
        animateViewIn()
        // Each call restarts the 3000 ms hide countdown.
        publishSubject!!.onNext(null)
    }
}
