/*
 * Builds the SQLite open helper for the task database, creates the single Tasks table on first
 * open, checks its schema after migrations, and hands out one shared task DAO. Room calls
 * createOpenHelper and createInvalidationTracker while it sets up the database. The RoomOpenHelper
 * delegate then runs createAllTables, onCreate, validateMigration and onOpen at the matching
 * points of the open lifecycle. onOpen stores the live connection in mDatabase before any
 * registered callbacks see it.
 */
package com.alraro.smartchat.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.prinodex.checkmark.database.daos.TasksDAO;
import com.prinodex.checkmark.database.daos.TasksDAO_Impl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class TasksDatabase_Impl extends TasksDatabase {
  /**
   * Created lazily by tasksDAO; it is volatile so that a thread which reads it as non-null also
   * sees the fully built object.
   */
  private volatile TasksDAO _tasksDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's 1 is the schema version. RoomOpenHelper checks the trailing hash against the
    // one stored in room_master_table, so it must match the hash written by the insert below.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Tasks` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `PARENT_ID` INTEGER NOT NULL, `TITLE` TEXT NOT NULL, `DESCRIPTION` TEXT, `IMPORTANT` INTEGER NOT NULL, `DONE` INTEGER NOT NULL, `CREATED_BY` TEXT, `CREATED_AT` INTEGER NOT NULL, `VIEWED_AT` INTEGER NOT NULL, `MODIFIED_AT` INTEGER NOT NULL)");
        // room_master_table records this schema's identity hash, so a later open can detect a
        // schema that changed without a version bump.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"dfd9579abfd022e6be9cfe3355b2c4c8\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Tasks`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored before the tracker is initialised and before user callbacks
        // run, so those callbacks can already query through the database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // This is the expected schema for Tasks. Each Column takes a name, an affinity, a not-null
        // flag and a primary-key position, so ID is position 1 and every other column is 0,
        // meaning not part of the key.
        final HashMap<String, TableInfo.Column> _columnsTasks = new HashMap<String, TableInfo.Column>(10);
        _columnsTasks.put("ID", new TableInfo.Column("ID", "INTEGER", true, 1));
        _columnsTasks.put("PARENT_ID", new TableInfo.Column("PARENT_ID", "INTEGER", true, 0));
        _columnsTasks.put("TITLE", new TableInfo.Column("TITLE", "TEXT", true, 0));
        _columnsTasks.put("DESCRIPTION", new TableInfo.Column("DESCRIPTION", "TEXT", false, 0));
        _columnsTasks.put("IMPORTANT", new TableInfo.Column("IMPORTANT", "INTEGER", true, 0));
        _columnsTasks.put("DONE", new TableInfo.Column("DONE", "INTEGER", true, 0));
        _columnsTasks.put("CREATED_BY", new TableInfo.Column("CREATED_BY", "TEXT", false, 0));
        _columnsTasks.put("CREATED_AT", new TableInfo.Column("CREATED_AT", "INTEGER", true, 0));
        _columnsTasks.put("VIEWED_AT", new TableInfo.Column("VIEWED_AT", "INTEGER", true, 0));
        _columnsTasks.put("MODIFIED_AT", new TableInfo.Column("MODIFIED_AT", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTasks = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTasks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTasks = new TableInfo("Tasks", _columnsTasks, _foreignKeysTasks, _indicesTasks);
        // Compares the expected schema with the table as it really exists after the migration. Any
        // difference in columns, nullability, key, foreign keys or indices throws and stops the
        // database from opening.
        final TableInfo _existingTasks = TableInfo.read(_db, "Tasks");
        if (! _infoTasks.equals(_existingTasks)) {
          throw new IllegalStateException("Migration didn't properly handle Tasks(com.prinodex.checkmark.database.entities.Task).\n"
                  + " Expected:\n" + _infoTasks + "\n"
                  + " Found:\n" + _existingTasks);
        }
      }
    }, "dfd9579abfd022e6be9cfe3355b2c4c8");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the Tasks table is observed, so invalidation notifications fire just for writes to that
    // table.
    return new InvalidationTracker(this, "Tasks");
  }

  @Override
  public TasksDAO tasksDAO() {
    // Double-checked locking: the unsynchronized read serves the common case, and the second null
    // check inside the lock stops two racing threads from building two DAOs.
    if (_tasksDAO != null) {
      return _tasksDAO;
    } else {
      synchronized(this) {
        if(_tasksDAO == null) {
          _tasksDAO = new TasksDAO_Impl(this);
        }
        return _tasksDAO;
      }
    }
  }
}
