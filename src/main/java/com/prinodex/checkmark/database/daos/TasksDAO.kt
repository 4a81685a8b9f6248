/*
 * Room data-access interface for one task table, where the parent column sorts rows into groups:
 * -1 marks tutorial rows, 0 marks top-level tasks, and any other value is the ID of the task a
 * subtask belongs to. List queries for screens return LiveData, while counts, searches and writes
 * run synchronously and return plain values. The companion constants give the table and column
 * names that both these queries and the Task entity use.
 */
package com.prinodex.checkmark.database.daos

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy.REPLACE
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

import com.prinodex.checkmark.database.entities.Task

@Dao
interface TasksDAO {
    @Query("select * from $TABLE_NAME where $PARENT_ID = -1 order by $CREATED_AT asc")
    fun getTutorial(): LiveData<List<Task>>

    @Query("select * from $TABLE_NAME where $PARENT_ID = 0 and $IMPORTANT = 0 order by $CREATED_AT desc")
    fun getAll(): LiveData<List<Task>>

    @Query("select * from $TABLE_NAME where $PARENT_ID = 0 and $IMPORTANT = 1 order by $MODIFIED_AT desc")
    fun getImportant(): LiveData<List<Task>>

    /**
     * Recency is by last view time across all top-level tasks, important or not, and only the
     * three newest come back.
     */
    @Query("select * from $TABLE_NAME where $PARENT_ID = 0 order by $VIEWED_AT desc limit 3")
    fun getRecent(): LiveData<List<Task>>

    /**
     * Sets the done flag on the task and on rows whose parent is that task, one level down only;
     * the returned count covers both, so a task with two subtasks yields 3.
     */
    @Query("update $TABLE_NAME set $DONE = :status where $ID = :id or $PARENT_ID = :id")
    fun updateStatus(status: Int, id: Long): Int

    @Query("select count(*) from $TABLE_NAME where $PARENT_ID = :parentId")
    fun getSubtasksCount(parentId: Long): Int

    @Query("select count(*) from $TABLE_NAME where $PARENT_ID = :parentId and $DONE = 1")
    fun getCompletedSubtasksCount(parentId: Long): Int

    /**
     * The text is a LIKE pattern with no wildcards added here, so callers must wrap it themselves,
     * for example "%milk%", to match a substring.
     */
    @Query("select * from $TABLE_NAME where $PARENT_ID = 0 and ($TITLE like :text or $DESCRIPTION like :text) order by $CREATED_AT desc")
    fun search(text: String): List<Task>

    @Query("select * from $TABLE_NAME where $PARENT_ID = :parentId and ($TITLE like :text or $DESCRIPTION like :text) order by $CREATED_AT desc")
    fun search(parentId: String, text: String): List<Task>

    @Query("select * from $TABLE_NAME where $PARENT_ID = :parentId order by $CREATED_AT desc")
    fun getSubtasks(parentId: Long): LiveData<List<Task>>

    /**
     * With REPLACE, a Task whose id already exists overwrites that row.
     */
    @Insert(onConflict = REPLACE)
    fun insert(item: Task): Long

    @Update
    fun update(item: Task): Int

    @Insert(onConflict = REPLACE)
    fun insert(items: ArrayList<Task>): List<Long>

    @Query("delete from $TABLE_NAME")
    fun deleteALL()

    /**
     * Removes the task together with rows whose parent column holds its ID, one level down.
     */
    @Query("delete from $TABLE_NAME where $ID = :id or $PARENT_ID = :id")
    fun delete(id: Long)

    companion object {
        const val TABLE_NAME = "Tasks"
        const val ID = "ID"
        const val PARENT_ID = "PARENT_ID"
        const val TITLE = "TITLE"
        const val DESCRIPTION = "DESCRIPTION"
        const val IMPORTANT = "IMPORTANT"
        const val DONE = "DONE"
        const val CREATED_BY = "CREATED_BY"
        const val CREATED_AT = "CREATED_AT"
        const val VIEWED_AT = "VIEWED_AT"
        const val MODIFIED_AT = "MODIFIED_AT"
    }
}
