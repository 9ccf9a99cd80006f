package app.library.issues;

import com.calnovo.baseapplication.common.data.database.model.SyncLibraryTable;

import java.util.List;

import rx.Observable;

/**
 * Archive and download state kept across a reload of the library.
 */
public interface SyncLibraryDatabaseRepository {

    Observable<List<SyncLibraryTable>> getSyncLibraryItems();

    Observable<Boolean> insertSyncLibraryItems(SyncLibraryTable[] items);

    Observable<Boolean> removeSyncLibraryItems();
}
