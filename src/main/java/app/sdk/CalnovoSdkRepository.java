/*
 * Adapts the reader SDK for the rest of the app without holding any state of its own: every method
 * looks up the SDK singleton afresh through sdk(). Calls that the SDK answers through success and
 * error callbacks go through task(), which turns them into Observables. Sign-in, sign-out,
 * preference reads and content queries are plain synchronous pass-throughs that return the SDK's
 * values directly. Because the callback operations are lazy, nothing is started until a caller
 * subscribes.
 */
package app.sdk;

import com.calnovo.sdk.CalnovoException;
import com.calnovo.sdk.CalnovoPro;
import com.calnovo.sdk.CalnovoProSDK;
import com.calnovo.sdk.domain.model.external.IssueInformation;
import com.calnovo.sdk.domain.model.external.PdfBookmark;
import com.calnovo.sdk.domain.model.external.StoryBookmark;
import com.calnovo.sdk.presentation.common.util.CalnovoTask;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import rx.Emitter;
import rx.Observable;

/**
 * The app's side of the reader SDK (CalnovoPro.sdk(), which must be initialised): each operation
 * that reports through callbacks becomes an Observable that emits true once, or fails with the
 * operation's CalnovoException. Deleting "only the PDF" keeps the issue's bookmarks.
 */
public class CalnovoSdkRepository {

    /**
     * One shape for every callback-style SDK call, so that task() can wrap them all. Function0 and
     * Function1 are Kotlin function types, which is why the lambdas given to start return
     * Unit.INSTANCE.
     */
    private interface Operation {
        CalnovoTask start(Function0<Unit> onSuccess, Function1<CalnovoException, Unit> onError);
    }

    /**
     * Resolved on each use, and inside task() only at subscription, so the SDK has to be
     * initialised by the time an Observable is subscribed rather than when it is built.
     */
    private static CalnovoProSDK sdk() {
        return CalnovoPro.INSTANCE.sdk();
    }

    /**
     * Cold wrapper: operation.start runs once per subscriber, on the subscribing thread, so
     * subscribing twice to the Observable from downloadIssue(7) starts two downloads of issue 7.
     * Success emits true and completes, while the error callback ends the stream with that
     * exception. BUFFER holds the single true until downstream requests it.
     */
    private static Observable<Boolean> task(Operation operation) {
        return Observable.create(emitter -> operation.start(() -> {
            emitter.onNext(true);
            emitter.onCompleted();
            return Unit.INSTANCE;
        }, error -> {
            emitter.onError(error);
            return Unit.INSTANCE;
        }), Emitter.BackpressureMode.BUFFER);
    }

    /**
     * Removes all SDK-held content as one operation and, like the other task() calls, starts only
     * on subscription.
     */
    public Observable<Boolean> reset() {
        return task((onSuccess, onError) -> sdk().getContent().removeAllData(onSuccess, onError));
    }

    public void signIn(long userId) {
        sdk().getAuth().signIn(userId);
    }

    public void signInGuest(long guestId) {
        sdk().getAuth().signInGuest(guestId);
    }

    public void signOut() {
        sdk().getAuth().signOut();
    }

    public void signOutGuest() {
        sdk().getAuth().signOutGuest();
    }

    public void setCydenexId(int cydenexId) {
        sdk().getPreferences().setCydenexId(cydenexId);
    }

    public boolean allowMobileDataDownloads() {
        return sdk().getPreferences().getDownloadUsingMobileData();
    }

    public boolean showArticlesPopUp() {
        return sdk().getPreferences().getShowArticlePopup();
    }

    public boolean enableThumbnailsNavigation() {
        return sdk().getPreferences().getShowThumbnailsBar();
    }

    public Observable<Boolean> openReader(int issueId) {
        return task((onSuccess, onError) -> sdk().getReader().openReader(issueId, onSuccess, onError));
    }

    public Observable<Boolean> openStoryById(int issueId, int storyId) {
        return task((onSuccess, onError) -> sdk().getReader().openReaderByStory(issueId, storyId, onSuccess, onError));
    }

    public Observable<Boolean> openPdfByPage(int issueId, int page) {
        return task((onSuccess, onError) -> sdk().getReader().openReaderByPage(issueId, page, onSuccess, onError));
    }

    public Observable<Boolean> openFeaturedArticle(int issueId, int articleId) {
        return task((onSuccess, onError) -> sdk().getReader().openArticle(issueId, articleId, onSuccess, onError));
    }

    public Observable<Boolean> downloadIssue(int issueId) {
        return task((onSuccess, onError) -> sdk().getContent().downloadIssue(issueId, onSuccess, onError));
    }

    /**
     * Shares the path of deleteIssues by passing a one-element immutable list.
     */
    public Observable<Boolean> deleteIssue(int issueId, boolean deleteBookmarks) {
        return deleteIssues(Collections.singletonList(issueId), deleteBookmarks);
    }

    public Observable<Boolean> deleteIssues(List<Integer> issueIds, boolean deleteBookmarks) {
        return task((onSuccess, onError) -> sdk().getContent().deleteIssues(issueIds, deleteBookmarks, onSuccess, onError));
    }

    public long getIssueFileSize(int issueId) {
        return sdk().getContent().getIssueSize(issueId);
    }

    public List<IssueInformation> getIssuesInformation() {
        return sdk().getContent().getIssuesInfo();
    }

    /** Null for an issue the SDK does not hold. */
    public IssueInformation getIssueInformation(int issueId) {
        return sdk().getContent().getIssueInfo(issueId);
    }

    /**
     * Bookmarks are looked up by publication as well as by issue id.
     */
    public boolean hasBookmarks(int publicationId, int issueId) {
        return sdk().getContent().hasBookmarks(publicationId, issueId);
    }

    public List<StoryBookmark> getStoryBookmarks() {
        return sdk().getContent().getAllStoryBookmarks();
    }

    public List<PdfBookmark> getPdfBookmarks() {
        return sdk().getContent().getAllPdfBookmarks();
    }

    public Observable<Boolean> deleteStoryBookmarks(List<StoryBookmark> bookmarks) {
        return task((onSuccess, onError) -> sdk().getContent().deleteStoryBookmarks(bookmarks, onSuccess, onError));
    }

    public Observable<Boolean> deletePdfBookmarks(List<PdfBookmark> bookmarks) {
        return task((onSuccess, onError) -> sdk().getContent().deletePdfBookmarks(bookmarks, onSuccess, onError));
    }
}
