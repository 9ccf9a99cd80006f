package cydenex.issues

import com.calnovo.baseapplication.common.domain.repository.api.NewsstandsApiRepository
import app.library.issues.LibraryIssueRepository
import app.stories.model.StoryDetails
import rx.Observable

class StoryDetailsRepositoryImpl constructor(private val newsstandsDatabaseRepository: LibraryIssueRepository, private val newsstandsApiRepository: NewsstandsApiRepository) : StoryDetailsRepository {

    override fun getStoryDetails(id: Int, issueId: Int, storyId: Int): Observable<StoryDetails> {
        // The cydenex id comes from the local repository; each cydenex it emits triggers an
        // API request.
        return newsstandsDatabaseRepository.cydenex
                .flatMap { cydenex ->
                    newsstandsApiRepository.getStoryDetail(cydenex.cydenexId, issueId, storyId)
                }
                .retry(3)
    }
}
