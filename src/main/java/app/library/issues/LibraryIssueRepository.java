/*
 * Declares the storage contract for library issues and cydenex info, with several operations keyed
 * by an issue id paired with an entitlement id. Most methods return RxJava observables;
 * getLibraryIssueBy and updateEntitlementArchivedStateSync return their result directly and can
 * throw SQLException.
 */
package app.library.issues;

import com.calnovo.baseapplication.common.domain.model.CydenexInfo;

import com.calnovo.baseapplication.common.data.database.model.LibraryIssueTable;

import java.sql.SQLException;
import java.util.List;

import rx.Observable;

public interface LibraryIssueRepository {

    Observable<List<LibraryIssueTable>> getLibraryIssues();

    Observable<List<LibraryIssueTable>> getActiveLibraryIssues();

    LibraryIssueTable getLibraryIssueBy(int id, int entitlementId) throws SQLException;

    Observable<List<LibraryIssueTable>> getRevokedIssues() throws SQLException;

    Observable<Boolean> deleteIssuesBy(int revokedId) throws SQLException;

    /**
     * One of two deleteLibraryIssues overloads: this one takes a list of ids, the one further down
     * takes none.
     */
    Observable<Boolean> deleteLibraryIssues(List<Integer> idList);

    Observable<Boolean> removeLibraryIssue(int id, int entitlementId) throws SQLException;

    Observable<Boolean> insertLibraryIssue(LibraryIssueTable libraryIssue);

    Observable<Integer> updateEntitlementArchivedState(int issueId, int entitlementId,
            boolean isArchived);

    /**
     * Blocking counterpart of updateEntitlementArchivedState, with the same arguments, returning
     * the Integer directly.
     */
    Integer updateEntitlementArchivedStateSync(int issueId, int entitlementId, boolean isArchived)
            throws SQLException;

    Observable<Boolean> insertCydenex(CydenexInfo cydenexInfo);

    Observable<CydenexInfo> getCydenex();

    Observable<Boolean> hasCydenexInfo();

    Observable<Boolean> deleteLibraryIssues();

    Observable<Boolean> verifyEntitlement(int issueId, int entitlementId);
}
