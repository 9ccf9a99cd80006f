/*
 * Stand-in for the Kotlin Android Extensions' synthetic views of layout activity_issue_detail (the
 * compiler plugin does not run here): each property looks its view up with findViewById.
 */
package kotlinx.android.synthetic.main.activity_issue_detail

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.calnovo.baseapplication.common.presentation.common.view.custom.CalnovoToolbar
import com.calnovo.baseapplication.common.presentation.issue.view.custom.IssueListView
import com.calnovo.baseapplication.common.presentation.issue.view.custom.TocListView
import com.calnovo.baseapplication.common.presentation.mylibrary.view.custom.CalnovoConversionButton
import com.google.android.material.appbar.AppBarLayout
import com.ten.carcraftmag.R

/**
 * Each property here calls findViewById again on every access, whereas the Kotlin Android
 * Extensions cache an activity's synthetic views in a map after the first lookup, so code that
 * reads these properties often does a fresh view search each time.
 */
val Activity.magazine_profile_container: View? get() = findViewById(R.id.magazine_profile_container)
val Activity.app_bar_layout: AppBarLayout get() = findViewById(R.id.app_bar_layout)
val Activity.mobile_toolbar: Toolbar get() = findViewById(R.id.mobile_toolbar)
val Activity.tablet_toolbar: CalnovoToolbar get() = findViewById(R.id.tablet_toolbar)
val Activity.toolbar_title: TextView get() = findViewById(R.id.toolbar_title)
val Activity.issue_publication_name: TextView get() = findViewById(R.id.issue_publication_name)
val Activity.issue_image: ImageView get() = findViewById(R.id.issue_image)
val Activity.issue_name: TextView get() = findViewById(R.id.issue_name)
val Activity.issue_category_container: View get() = findViewById(R.id.issue_category_container)
val Activity.issue_category_icon: ImageView get() = findViewById(R.id.issue_category_icon)
val Activity.issue_category: TextView get() = findViewById(R.id.issue_category)
val Activity.issue_description: TextView get() = findViewById(R.id.issue_description)
val Activity.more_button: View get() = findViewById(R.id.more_button)
val Activity.magazine_info_ghost_mode: View get() = findViewById(R.id.magazine_info_ghost_mode)
val Activity.buttons_container_ghost_mode: View get() = findViewById(R.id.buttons_container_ghost_mode)
val Activity.promo_box_container: View get() = findViewById(R.id.promo_box_container)
val Activity.promo_text: TextView get() = findViewById(R.id.promo_text)
val Activity.left_buttons_container: View? get() = findViewById(R.id.left_buttons_container)
val Activity.right_buttons_container: View? get() = findViewById(R.id.right_buttons_container)
val Activity.buy_container: View get() = findViewById(R.id.buy_container)
val Activity.buy_button: CalnovoConversionButton get() = findViewById(R.id.buy_button)
val Activity.buy_price: TextView get() = findViewById(R.id.buy_price)
val Activity.buy_price_asterisk: View get() = findViewById(R.id.buy_price_asterisk)
val Activity.read_container: View get() = findViewById(R.id.read_container)
val Activity.read_button: CalnovoConversionButton get() = findViewById(R.id.read_button)
val Activity.add_library_button: View get() = findViewById(R.id.add_library_button)
val Activity.add_read_button: View get() = findViewById(R.id.add_read_button)
val Activity.subscribe_container: View get() = findViewById(R.id.subscribe_container)
val Activity.subscribe_button: Button get() = findViewById(R.id.subscribe_button)
val Activity.subscribe_price_container: View get() = findViewById(R.id.subscribe_price_container)
val Activity.subscribe_price: TextView get() = findViewById(R.id.subscribe_price)
val Activity.subscribe_price_asterisk: View get() = findViewById(R.id.subscribe_price_asterisk)
val Activity.subscribe_disc_price_container: View get() = findViewById(R.id.subscribe_disc_price_container)
val Activity.subscribe_disc_price: TextView get() = findViewById(R.id.subscribe_disc_price)
val Activity.subscribe_disc_price_asterisk: View get() = findViewById(R.id.subscribe_disc_price_asterisk)
val Activity.subscribe_description: TextView get() = findViewById(R.id.subscribe_description)
val Activity.vat_box_container: View get() = findViewById(R.id.vat_box_container)
val Activity.issues_list_ghost_mode: View get() = findViewById(R.id.issues_list_ghost_mode)
val Activity.toc_list_ghost_mode: View get() = findViewById(R.id.toc_list_ghost_mode)
val Activity.recommendations_list_ghost_mode: View get() = findViewById(R.id.recommendations_list_ghost_mode)
val Activity.toc_list: TocListView get() = findViewById(R.id.toc_list)
val Activity.recent_issues_recyclerview: IssueListView get() = findViewById(R.id.recent_issues_recyclerview)
val Activity.special_issues_recyclerview: IssueListView get() = findViewById(R.id.special_issues_recyclerview)
val Activity.recommended_issues_recyclerview: IssueListView get() = findViewById(R.id.recommended_issues_recyclerview)
