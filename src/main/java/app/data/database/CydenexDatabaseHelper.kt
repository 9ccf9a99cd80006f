/*
 * Opens the app's ORMLite SQLite database at schema version 1 and creates its four tables. An
 * upgrade runs the same creation step, which skips tables that already exist. Existing tables
 * therefore keep their columns and rows. Repositories reach each table through the typed DAO
 * getters.
 */
package app.data.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.calnovo.baseapplication.common.data.database.model.LibraryIssueTable
import com.calnovo.baseapplication.common.data.database.model.SyncLibraryTable
import com.calnovo.baseapplication.common.data.database.model.UserTable
import com.calnovo.baseapplication.common.domain.model.CydenexInfo
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils

/**
 * The app's own database (ORMLite): the cydenex, the user, the library and its sync snapshot.
 */
class CydenexDatabaseHelper(context: Context) : OrmLiteSqliteOpenHelper(context, "cydenex.db", null, 1) {

    /**
     * An entity added to this list is created both on a fresh install and on any version upgrade.
     */
    private val tables = listOf(CydenexInfo::class.java, UserTable::class.java, LibraryIssueTable::class.java, SyncLibraryTable::class.java)

    override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource) {
        tables.forEach { TableUtils.createTableIfNotExists(connectionSource, it) }
    }

    override fun onUpgrade(database: SQLiteDatabase, connectionSource: ConnectionSource, oldVersion: Int, newVersion: Int) {
        // Only missing tables are created here; tables that already exist are left exactly as they
        // were.
        onCreate(database, connectionSource)
    }

    fun getCydenexDao(): Dao<CydenexInfo, Int> = getDao(CydenexInfo::class.java)

    fun getUserDao(): Dao<UserTable, Long> = getDao(UserTable::class.java)

    fun getLibraryIssuesDao(): Dao<LibraryIssueTable, String> = getDao(LibraryIssueTable::class.java)

    /**
     * The id type is Void, so this table is worked with as a whole rather than looked up by id.
     */
    fun getSyncLibraryDao(): Dao<SyncLibraryTable, Void> = getDao(SyncLibraryTable::class.java)
}
