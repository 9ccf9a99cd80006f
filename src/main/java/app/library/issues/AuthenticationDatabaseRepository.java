package app.library.issues;

import com.calnovo.baseapplication.common.data.database.model.UserTable;

import rx.Observable;

/**
 * The signed-in user's row in the local database.
 */
public interface AuthenticationDatabaseRepository {

    Observable<UserTable> getUser();

    Observable<Boolean> insertUser(UserTable user);

    Observable<Boolean> deleteUser();
}
