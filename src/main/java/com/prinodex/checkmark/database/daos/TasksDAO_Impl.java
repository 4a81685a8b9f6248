/*
 * Reads and writes Task rows in the Tasks table of a RoomDatabase. Write statements are built once
 * in the constructor: two adapters bind every Task field for insert-or-replace and for
 * update-by-ID, and three shared statements handle status changes and deletes. Each write runs in
 * its own transaction and rolls back if it throws. Five queries return LiveData that re-runs its
 * query whenever the Tasks table is invalidated, while the two searches and two counts run once on
 * the calling thread. PARENT_ID groups rows: 0 marks top-level rows, -1 a separate group, and
 * status changes and deletes by ID also reach rows whose PARENT_ID is that ID.
 */
package com.prinodex.checkmark.database.daos;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.prinodex.checkmark.database.entities.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements TasksDAO over one RoomDatabase; every statement below is tied to that database, so
 * one instance must not be shared across database instances.
 */
@SuppressWarnings("unchecked")
public class TasksDAO_Impl implements TasksDAO {
  /**
   * Source of transactions, cursors and the invalidation tracker that the LiveData queries listen
   * to.
   */
  private final RoomDatabase db;

  /**
   * Binds a Task to a ten-column insert; used by both insert overloads, so any column added to
   * Task must be added here in the same position as in its query.
   */
  private final EntityInsertionAdapter insertionAdapterOfTask;

  /**
   * Binds a Task to an update matched by ID; the ID is bound twice, once as a new value and once
   * as the WHERE key.
   */
  private final EntityDeletionOrUpdateAdapter updateAdapterOfTask;

  /**
   * Reusable compiled statement for updateStatus; it must be acquired and released around each use
   * so the compiled statement can be shared.
   */
  private final SharedSQLiteStatement preparedStmtOfUpdateStatus;

  /**
   * Reusable compiled statement for deleteALL, which takes no arguments.
   */
  private final SharedSQLiteStatement preparedStmtOfDeleteALL;

  /**
   * Reusable compiled statement for delete(long), matching a row and its direct children.
   */
  private final SharedSQLiteStatement preparedStmtOfDelete;

  /**
   * Builds every write statement up front so each call only binds values and runs; the SQL is
   * produced lazily by each createQuery override.
   */
  public TasksDAO_Impl(RoomDatabase db) {
    this.db = db;
    // Insert adapter: placeholder order in the query string must match the bind indices 1 to 10
    // below.
    this.insertionAdapterOfTask = new EntityInsertionAdapter<Task>(db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an ID of 0 into NULL, so a Task whose ID is still 0 is stored as a
        // new row with a key chosen by the database; OR REPLACE makes an insert with an existing
        // ID overwrite that row instead of failing.
        return "INSERT OR REPLACE INTO `Tasks`(`ID`,`PARENT_ID`,`TITLE`,`DESCRIPTION`,`IMPORTANT`,`DONE`,`CREATED_BY`,`CREATED_AT`,`VIEWED_AT`,`MODIFIED_AT`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Task value) {
        // Index 1 feeds nullif, so binding 0 here is what requests a new key.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getParentId());
        // The three text columns are the only ones that may be stored as NULL; the numeric getters
        // are bound directly as longs.
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        // IMPORTANT and DONE are bound as integers; the queries below test them against 1 and 0.
        stmt.bindLong(5, value.getImportant());
        stmt.bindLong(6, value.getDone());
        if (value.getCreatedBy() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCreatedBy());
        }
        stmt.bindLong(8, value.getCreatedAt());
        stmt.bindLong(9, value.getViewedAt());
        stmt.bindLong(10, value.getModifiedAt());
      }
    };
    // Update adapter: indices 1 to 10 set the columns and index 11 selects the row.
    this.updateAdapterOfTask = new EntityDeletionOrUpdateAdapter<Task>(db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure throw and undo this statement; the enclosing
        // transaction in update then rolls back because setTransactionSuccessful is never reached.
        return "UPDATE OR ABORT `Tasks` SET `ID` = ?,`PARENT_ID` = ?,`TITLE` = ?,`DESCRIPTION` = ?,`IMPORTANT` = ?,`DONE` = ?,`CREATED_BY` = ?,`CREATED_AT` = ?,`VIEWED_AT` = ?,`MODIFIED_AT` = ? WHERE `ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Task value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getParentId());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDescription());
        }
        stmt.bindLong(5, value.getImportant());
        stmt.bindLong(6, value.getDone());
        if (value.getCreatedBy() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCreatedBy());
        }
        stmt.bindLong(8, value.getCreatedAt());
        stmt.bindLong(9, value.getViewedAt());
        stmt.bindLong(10, value.getModifiedAt());
        // Binding the same ID as the WHERE key means the row is found by its current ID; a Task
        // with no matching row updates nothing and update returns 0.
        stmt.bindLong(11, value.getId());
      }
    };
    // Sets DONE on one row and on every row whose PARENT_ID is that row's ID; rows further down
    // are not touched. For id 5, row 5 and all rows with PARENT_ID 5 change, but a child of one of
    // those children does not.
    this.preparedStmtOfUpdateStatus = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "update Tasks set DONE = ? where ID = ? or PARENT_ID = ?";
        return _query;
      }
    };
    // Removes every row in Tasks regardless of PARENT_ID, including the -1 group.
    this.preparedStmtOfDeleteALL = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "delete from Tasks";
        return _query;
      }
    };
    // Deletes one row and its direct children in a single statement; rows whose parent is one of
    // those children keep a PARENT_ID that no longer names an existing row.
    this.preparedStmtOfDelete = new SharedSQLiteStatement(db) {
      @Override
      public String createQuery() {
        final String _query = "delete from Tasks where ID = ? or PARENT_ID = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts one Task in a transaction and returns the row ID the database assigned or kept, which
   * callers need when the Task went in with ID 0.
   */
  @Override
  public long insert(Task item) {
    long result;
    db.beginTransaction();
    try {
      // insertAndReturnId binds the item with the adapter above and executes the insert, yielding
      // the new row ID.
      result = insertionAdapterOfTask.insertAndReturnId(item);
      // Marking success before returning is what lets endTransaction commit; an exception skips it
      // and endTransaction rolls back.
      db.setTransactionSuccessful();
      return result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Inserts a batch in one transaction, so either every item is written or, if one throws, none
   * are. The returned IDs are in the same order as the items; an empty list gives an empty result.
   */
  @Override
  public List<Long> insert(ArrayList<Task> items) {
    List<Long> result;
    db.beginTransaction();
    try {
      result = insertionAdapterOfTask.insertAndReturnIdsList(items);
      db.setTransactionSuccessful();
      return result;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Updates one Task by ID and returns how many rows changed, 0 or 1 for a unique ID.
   */
  @Override
  public int update(Task item) {
    db.beginTransaction();
    try {
      // handle binds the item and executes the update, returning the affected row count.
      int total = updateAdapterOfTask.handle(item);
      db.setTransactionSuccessful();
      return total;
    } finally {
      db.endTransaction();
    }
  }

  /**
   * Writes status into DONE for the row with ID id and its direct children, and returns the number
   * of rows changed. For a task with three subtasks the result is 4, or 0 if no row has that ID
   * and none names it as parent.
   */
  @Override
  public int updateStatus(int status, long id) {
    // The shared statement is acquired before the transaction and released in finally, so it is
    // handed back even if the update throws.
    final SupportSQLiteStatement _stmt = preparedStmtOfUpdateStatus.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      // Index 1 is the new DONE value; indices 2 and 3 both take id, for the ID match and the
      // PARENT_ID match.
      _stmt.bindLong(_argIndex, status);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, id);
      int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      // Release comes after endTransaction so the statement is not handed out again while still in
      // use here.
      preparedStmtOfUpdateStatus.release(_stmt);
    }
  }

  /**
   * Empties the Tasks table in one transaction; observers of the LiveData queries below are
   * invalidated and re-query to empty lists.
   */
  @Override
  public void deleteALL() {
    final SupportSQLiteStatement _stmt = preparedStmtOfDeleteALL.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfDeleteALL.release(_stmt);
    }
  }

  /**
   * Deletes the row with ID id and the rows directly under it; the row count is not returned.
   */
  @Override
  public void delete(long id) {
    final SupportSQLiteStatement _stmt = preparedStmtOfDelete.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      // Both placeholders take the same id, first for ID and then for PARENT_ID.
      _stmt.bindLong(_argIndex, id);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, id);
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Top-level rows that are not marked important, newest CREATED_AT first, as LiveData that
   * recomputes on each change to Tasks.
   */
  @Override
  public LiveData<List<Task>> getAll() {
    final String _sql = "select * from Tasks where PARENT_ID = 0 and IMPORTANT = 0 order by CREATED_AT desc";
    // The query is acquired once per returned LiveData and kept for its lifetime, since compute
    // may run many times.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<Task>>() {
      // Created on the first compute and kept in this field, which holds the only strong reference
      // to it because the tracker registers it weakly.
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Task> compute() {
        // Registering inside compute, not earlier, means the observer is only added once the
        // LiveData is first computed, and the null check keeps it to one registration.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Tasks") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any write to Tasks, from this class or elsewhere, marks the data stale so compute
              // runs again and the LiveData receives a fresh list.
              invalidate();
            }
          };
          // A weak registration lets the LiveData and its observer be garbage collected once
          // callers drop it, without an explicit unregister.
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = db.query(_statement);
        try {
          // Column positions are looked up once per query rather than per row; a missing column
          // throws before any row is read.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("ID");
          final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("PARENT_ID");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("TITLE");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("DESCRIPTION");
          final int _cursorIndexOfImportant = _cursor.getColumnIndexOrThrow("IMPORTANT");
          final int _cursorIndexOfDone = _cursor.getColumnIndexOrThrow("DONE");
          final int _cursorIndexOfCreatedBy = _cursor.getColumnIndexOrThrow("CREATED_BY");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("CREATED_AT");
          final int _cursorIndexOfViewedAt = _cursor.getColumnIndexOrThrow("VIEWED_AT");
          final int _cursorIndexOfModifiedAt = _cursor.getColumnIndexOrThrow("MODIFIED_AT");
          // Sizing the list by the cursor row count avoids regrowth; an empty result gives an
          // empty list, never null.
          final List<Task> _result = new ArrayList<Task>(_cursor.getCount());
          // Each row becomes a fresh Task filled field by field through its setters, so the list
          // holds no shared objects.
          while(_cursor.moveToNext()) {
            final Task _item;
            _item = new Task();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpParentId;
            _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
            _item.setParentId(_tmpParentId);
            final String _tmpTitle;
            // Text columns stored as NULL come back as null from getString and are passed through
            // unchanged.
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.setDescription(_tmpDescription);
            final int _tmpImportant;
            _tmpImportant = _cursor.getInt(_cursorIndexOfImportant);
            _item.setImportant(_tmpImportant);
            final int _tmpDone;
            _tmpDone = _cursor.getInt(_cursorIndexOfDone);
            _item.setDone(_tmpDone);
            final String _tmpCreatedBy;
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            _item.setCreatedBy(_tmpCreatedBy);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item.setCreatedAt(_tmpCreatedAt);
            final long _tmpViewedAt;
            _tmpViewedAt = _cursor.getLong(_cursorIndexOfViewedAt);
            _item.setViewedAt(_tmpViewedAt);
            final long _tmpModifiedAt;
            _tmpModifiedAt = _cursor.getLong(_cursorIndexOfModifiedAt);
            _item.setModifiedAt(_tmpModifiedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every path, including when a column lookup throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Up to three top-level rows with the latest VIEWED_AT, including important ones, as
   * auto-refreshing LiveData; fewer than three rows gives a shorter list.
   */
  @Override
  public LiveData<List<Task>> getRecent() {
    // Unlike getAll there is no IMPORTANT filter, so a row may appear both here and in
    // getImportant or getAll.
    final String _sql = "select * from Tasks where PARENT_ID = 0 order by VIEWED_AT desc limit 3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<Task>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Task> compute() {
        // Same lazy one-time observer registration as in getAll; without it the list would never
        // refresh after its first load.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Tasks") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("ID");
          final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("PARENT_ID");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("TITLE");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("DESCRIPTION");
          final int _cursorIndexOfImportant = _cursor.getColumnIndexOrThrow("IMPORTANT");
          final int _cursorIndexOfDone = _cursor.getColumnIndexOrThrow("DONE");
          final int _cursorIndexOfCreatedBy = _cursor.getColumnIndexOrThrow("CREATED_BY");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("CREATED_AT");
          final int _cursorIndexOfViewedAt = _cursor.getColumnIndexOrThrow("VIEWED_AT");
          final int _cursorIndexOfModifiedAt = _cursor.getColumnIndexOrThrow("MODIFIED_AT");
          // Never more than three items, because of the limit in the query.
          final List<Task> _result = new ArrayList<Task>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Task _item;
            _item = new Task();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpParentId;
            _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
            _item.setParentId(_tmpParentId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.setDescription(_tmpDescription);
            final int _tmpImportant;
            _tmpImportant = _cursor.getInt(_cursorIndexOfImportant);
            _item.setImportant(_tmpImportant);
            final int _tmpDone;
            _tmpDone = _cursor.getInt(_cursorIndexOfDone);
            _item.setDone(_tmpDone);
            final String _tmpCreatedBy;
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            _item.setCreatedBy(_tmpCreatedBy);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item.setCreatedAt(_tmpCreatedAt);
            final long _tmpViewedAt;
            _tmpViewedAt = _cursor.getLong(_cursorIndexOfViewedAt);
            _item.setViewedAt(_tmpViewedAt);
            final long _tmpModifiedAt;
            _tmpModifiedAt = _cursor.getLong(_cursorIndexOfModifiedAt);
            _item.setModifiedAt(_tmpModifiedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Top-level rows with IMPORTANT equal to 1, most recently modified first, as auto-refreshing
   * LiveData.
   */
  @Override
  public LiveData<List<Task>> getImportant() {
    // IMPORTANT = 1 here and IMPORTANT = 0 in getAll split top-level rows between the two; a row
    // holding any other IMPORTANT value appears in neither list.
    final String _sql = "select * from Tasks where PARENT_ID = 0 and IMPORTANT = 1 order by MODIFIED_AT desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<Task>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Task> compute() {
        // Observer setup mirrors the other LiveData queries; each returned LiveData gets its own
        // observer.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Tasks") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("ID");
          final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("PARENT_ID");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("TITLE");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("DESCRIPTION");
          final int _cursorIndexOfImportant = _cursor.getColumnIndexOrThrow("IMPORTANT");
          final int _cursorIndexOfDone = _cursor.getColumnIndexOrThrow("DONE");
          final int _cursorIndexOfCreatedBy = _cursor.getColumnIndexOrThrow("CREATED_BY");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("CREATED_AT");
          final int _cursorIndexOfViewedAt = _cursor.getColumnIndexOrThrow("VIEWED_AT");
          final int _cursorIndexOfModifiedAt = _cursor.getColumnIndexOrThrow("MODIFIED_AT");
          final List<Task> _result = new ArrayList<Task>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Task _item;
            _item = new Task();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpParentId;
            _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
            _item.setParentId(_tmpParentId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.setDescription(_tmpDescription);
            final int _tmpImportant;
            _tmpImportant = _cursor.getInt(_cursorIndexOfImportant);
            _item.setImportant(_tmpImportant);
            final int _tmpDone;
            _tmpDone = _cursor.getInt(_cursorIndexOfDone);
            _item.setDone(_tmpDone);
            final String _tmpCreatedBy;
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            _item.setCreatedBy(_tmpCreatedBy);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item.setCreatedAt(_tmpCreatedAt);
            final long _tmpViewedAt;
            _tmpViewedAt = _cursor.getLong(_cursorIndexOfViewedAt);
            _item.setViewedAt(_tmpViewedAt);
            final long _tmpModifiedAt;
            _tmpModifiedAt = _cursor.getLong(_cursorIndexOfModifiedAt);
            _item.setModifiedAt(_tmpModifiedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Rows whose PARENT_ID is -1, oldest CREATED_AT first; this group is kept out of the PARENT_ID =
   * 0 queries and the top-level searches.
   */
  @Override
  public LiveData<List<Task>> getTutorial() {
    // Ascending order here, unlike the descending lists elsewhere, keeps these rows in the order
    // they were created.
    final String _sql = "select * from Tasks where PARENT_ID = -1 order by CREATED_AT asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<Task>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Task> compute() {
        // Same invalidation hook as above, so writes to the -1 group also refresh this list.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Tasks") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("ID");
          final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("PARENT_ID");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("TITLE");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("DESCRIPTION");
          final int _cursorIndexOfImportant = _cursor.getColumnIndexOrThrow("IMPORTANT");
          final int _cursorIndexOfDone = _cursor.getColumnIndexOrThrow("DONE");
          final int _cursorIndexOfCreatedBy = _cursor.getColumnIndexOrThrow("CREATED_BY");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("CREATED_AT");
          final int _cursorIndexOfViewedAt = _cursor.getColumnIndexOrThrow("VIEWED_AT");
          final int _cursorIndexOfModifiedAt = _cursor.getColumnIndexOrThrow("MODIFIED_AT");
          final List<Task> _result = new ArrayList<Task>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Task _item;
            _item = new Task();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpParentId;
            _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
            _item.setParentId(_tmpParentId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.setDescription(_tmpDescription);
            final int _tmpImportant;
            _tmpImportant = _cursor.getInt(_cursorIndexOfImportant);
            _item.setImportant(_tmpImportant);
            final int _tmpDone;
            _tmpDone = _cursor.getInt(_cursorIndexOfDone);
            _item.setDone(_tmpDone);
            final String _tmpCreatedBy;
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            _item.setCreatedBy(_tmpCreatedBy);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item.setCreatedAt(_tmpCreatedAt);
            final long _tmpViewedAt;
            _tmpViewedAt = _cursor.getLong(_cursorIndexOfViewedAt);
            _item.setViewedAt(_tmpViewedAt);
            final long _tmpModifiedAt;
            _tmpModifiedAt = _cursor.getLong(_cursorIndexOfModifiedAt);
            _item.setModifiedAt(_tmpModifiedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Direct children of parentId, newest first, as auto-refreshing LiveData; passing 0 returns all
   * top-level rows and -1 the separate group.
   */
  @Override
  public LiveData<List<Task>> getSubtasks(long parentId) {
    final String _sql = "select * from Tasks where PARENT_ID = ? order by CREATED_AT desc";
    // The argument is bound once here, before the LiveData exists, so every later recompute reuses
    // the same parentId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    return new ComputableLiveData<List<Task>>() {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Task> compute() {
        // Observer added on first compute; the bound parentId is unaffected by invalidation, only
        // the rows are re-read.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Tasks") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("ID");
          final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("PARENT_ID");
          final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("TITLE");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("DESCRIPTION");
          final int _cursorIndexOfImportant = _cursor.getColumnIndexOrThrow("IMPORTANT");
          final int _cursorIndexOfDone = _cursor.getColumnIndexOrThrow("DONE");
          final int _cursorIndexOfCreatedBy = _cursor.getColumnIndexOrThrow("CREATED_BY");
          final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("CREATED_AT");
          final int _cursorIndexOfViewedAt = _cursor.getColumnIndexOrThrow("VIEWED_AT");
          final int _cursorIndexOfModifiedAt = _cursor.getColumnIndexOrThrow("MODIFIED_AT");
          final List<Task> _result = new ArrayList<Task>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Task _item;
            _item = new Task();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpParentId;
            _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
            _item.setParentId(_tmpParentId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            _item.setTitle(_tmpTitle);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.setDescription(_tmpDescription);
            final int _tmpImportant;
            _tmpImportant = _cursor.getInt(_cursorIndexOfImportant);
            _item.setImportant(_tmpImportant);
            final int _tmpDone;
            _tmpDone = _cursor.getInt(_cursorIndexOfDone);
            _item.setDone(_tmpDone);
            final String _tmpCreatedBy;
            _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
            _item.setCreatedBy(_tmpCreatedBy);
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _item.setCreatedAt(_tmpCreatedAt);
            final long _tmpViewedAt;
            _tmpViewedAt = _cursor.getLong(_cursorIndexOfViewedAt);
            _item.setViewedAt(_tmpViewedAt);
            final long _tmpModifiedAt;
            _tmpModifiedAt = _cursor.getLong(_cursorIndexOfModifiedAt);
            _item.setModifiedAt(_tmpModifiedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  /**
   * Synchronous search over top-level rows whose TITLE or DESCRIPTION matches a LIKE pattern,
   * newest first, returning a plain list read once.
   */
  @Override
  public List<Task> search(String text) {
    // The text is used as the LIKE pattern itself, so callers must add % or _ wildcards; a bare
    // "milk" matches only a title or description equal to it, ignoring ASCII case.
    final String _sql = "select * from Tasks where PARENT_ID = 0 and (TITLE like ? or DESCRIPTION like ?) order by CREATED_AT desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null text is bound as NULL; LIKE against NULL is never true, so the result is an empty
    // list.
    if (text == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, text);
    }
    // The same text is bound a second time for the DESCRIPTION test.
    _argIndex = 2;
    if (text == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, text);
    }
    // The query runs on the calling thread and its result does not track later changes.
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("ID");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("PARENT_ID");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("TITLE");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("DESCRIPTION");
      final int _cursorIndexOfImportant = _cursor.getColumnIndexOrThrow("IMPORTANT");
      final int _cursorIndexOfDone = _cursor.getColumnIndexOrThrow("DONE");
      final int _cursorIndexOfCreatedBy = _cursor.getColumnIndexOrThrow("CREATED_BY");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("CREATED_AT");
      final int _cursorIndexOfViewedAt = _cursor.getColumnIndexOrThrow("VIEWED_AT");
      final int _cursorIndexOfModifiedAt = _cursor.getColumnIndexOrThrow("MODIFIED_AT");
      // Cursor-to-Task mapping here matches the LiveData queries field for field.
      final List<Task> _result = new ArrayList<Task>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Task _item;
        _item = new Task();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        _item.setParentId(_tmpParentId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final int _tmpImportant;
        _tmpImportant = _cursor.getInt(_cursorIndexOfImportant);
        _item.setImportant(_tmpImportant);
        final int _tmpDone;
        _tmpDone = _cursor.getInt(_cursorIndexOfDone);
        _item.setDone(_tmpDone);
        final String _tmpCreatedBy;
        _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
        _item.setCreatedBy(_tmpCreatedBy);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item.setCreatedAt(_tmpCreatedAt);
        final long _tmpViewedAt;
        _tmpViewedAt = _cursor.getLong(_cursorIndexOfViewedAt);
        _item.setViewedAt(_tmpViewedAt);
        final long _tmpModifiedAt;
        _tmpModifiedAt = _cursor.getLong(_cursorIndexOfModifiedAt);
        _item.setModifiedAt(_tmpModifiedAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Both the cursor and the pooled query are released here, since nothing outlives this call.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same search as above but within one PARENT_ID group, returning a plain list.
   */
  @Override
  public List<Task> search(String parentId, String text) {
    // Three placeholders in order: the parent, then the pattern for TITLE, then the pattern for
    // DESCRIPTION.
    final String _sql = "select * from Tasks where PARENT_ID = ? and (TITLE like ? or DESCRIPTION like ?) order by CREATED_AT desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // parentId is bound as text rather than a number; a null parentId is bound as NULL, and since
    // = NULL is never true the result is empty.
    if (parentId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parentId);
    }
    _argIndex = 2;
    if (text == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, text);
    }
    // The pattern is bound again for the DESCRIPTION test, with the same null handling as index 2.
    _argIndex = 3;
    if (text == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, text);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("ID");
      final int _cursorIndexOfParentId = _cursor.getColumnIndexOrThrow("PARENT_ID");
      final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("TITLE");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("DESCRIPTION");
      final int _cursorIndexOfImportant = _cursor.getColumnIndexOrThrow("IMPORTANT");
      final int _cursorIndexOfDone = _cursor.getColumnIndexOrThrow("DONE");
      final int _cursorIndexOfCreatedBy = _cursor.getColumnIndexOrThrow("CREATED_BY");
      final int _cursorIndexOfCreatedAt = _cursor.getColumnIndexOrThrow("CREATED_AT");
      final int _cursorIndexOfViewedAt = _cursor.getColumnIndexOrThrow("VIEWED_AT");
      final int _cursorIndexOfModifiedAt = _cursor.getColumnIndexOrThrow("MODIFIED_AT");
      final List<Task> _result = new ArrayList<Task>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Task _item;
        _item = new Task();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        _item.setParentId(_tmpParentId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final int _tmpImportant;
        _tmpImportant = _cursor.getInt(_cursorIndexOfImportant);
        _item.setImportant(_tmpImportant);
        final int _tmpDone;
        _tmpDone = _cursor.getInt(_cursorIndexOfDone);
        _item.setDone(_tmpDone);
        final String _tmpCreatedBy;
        _tmpCreatedBy = _cursor.getString(_cursorIndexOfCreatedBy);
        _item.setCreatedBy(_tmpCreatedBy);
        final long _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        _item.setCreatedAt(_tmpCreatedAt);
        final long _tmpViewedAt;
        _tmpViewedAt = _cursor.getLong(_cursorIndexOfViewedAt);
        _item.setViewedAt(_tmpViewedAt);
        final long _tmpModifiedAt;
        _tmpModifiedAt = _cursor.getLong(_cursorIndexOfModifiedAt);
        _item.setModifiedAt(_tmpModifiedAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing the query in finally hands it back even when reading the cursor throws.
      _statement.release();
    }
  }

  /**
   * Counts rows whose PARENT_ID equals parentId, that is direct children only, on the calling
   * thread.
   */
  @Override
  public int getSubtasksCount(long parentId) {
    final String _sql = "select count(*) from Tasks where PARENT_ID = ?";
    // One placeholder, bound to parentId before the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _result;
      // count(*) always yields exactly one row, so the fallback to 0 only applies if the cursor is
      // unexpectedly empty; a parent with no children gives 0 from the count itself.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts direct children of parentId whose DONE is 1; together with getSubtasksCount it gives a
   * progress ratio, such as 2 of 5.
   */
  @Override
  public int getCompletedSubtasksCount(long parentId) {
    // Only DONE = 1 counts; any other stored value is treated as not completed.
    final String _sql = "select count(*) from Tasks where PARENT_ID = ? and DONE = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _result;
      // Column 0 is the single count column; the 0 fallback mirrors getSubtasksCount.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // Query released in finally, as in the other one-shot reads.
      _statement.release();
    }
  }
}
