/*
 * Declares lookup of story details by id, issue id and story id.
 */
package cydenex.issues

import app.stories.model.StoryDetails
import rx.Observable

interface StoryDetailsRepository {

    fun getStoryDetails(id: Int, issueId: Int, storyId: Int): Observable<StoryDetails>

}
