/*
 * Room entity for one row of the task table, Serializable so it can be passed whole, and buildable
 * from a JSONObject. Each secondary constructor starts from the no-arg defaults and then
 * overwrites fields. checkIfComplete reads subtask counts through the DAO and writes this row
 * back, so it runs database work synchronously on the calling thread.
 */
package com.prinodex.checkmark.database.entities

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

import com.prinodex.checkmark.App
import com.prinodex.checkmark.database.daos.TasksDAO
import com.alraro.smartchat.database.TasksDatabase

import java.io.Serializable

import org.json.JSONObject

@Entity(tableName = TasksDAO.TABLE_NAME)
data class Task(

        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name = TasksDAO.ID)
        var id: Long,

        @ColumnInfo(name = TasksDAO.PARENT_ID)
        var parentId: Long,

        @ColumnInfo(name = TasksDAO.TITLE)
        var title: String,

        @ColumnInfo(name = TasksDAO.DESCRIPTION)
        var description: String?,

        @ColumnInfo(name = TasksDAO.IMPORTANT)
        var important: Int,

        @ColumnInfo(name = TasksDAO.DONE)
        var done: Int,

        @ColumnInfo(name = TasksDAO.CREATED_BY)
        var createdBy: String?,

        @ColumnInfo(name = TasksDAO.CREATED_AT)
        var createdAt: Long,

        @ColumnInfo(name = TasksDAO.VIEWED_AT)
        var viewedAt: Long,

        @ColumnInfo(name = TasksDAO.MODIFIED_AT)
        var modifiedAt: Long

) : Serializable {

        /**
         * These defaults are what Room and the other constructors build on; an id of 0 leaves the
         * key unset, so autoGenerate assigns one on insert.
         */
        constructor() : this(
                0L,
                0L,
                "",
                "",
                0,
                0,
                "",
                0L,
                0L,
                0L
        )

        /**
         * A null object leaves every default in place; missing keys fall back to the opt defaults,
         * 0 for numbers and "" for strings, so a missing description becomes "" rather than null.
         */
        constructor(jsonObject: JSONObject?) : this() {
                jsonObject?.let {
                        id = it.optLong("id")
                        parentId = it.optLong("parentId")
                        title = it.optString("title")
                        description = it.optString("description")
                        important = it.optInt("important")
                        done = it.optInt("done")
                        createdBy = it.optString("createdBy")
                        createdAt = it.optLong("createdAt")
                        viewedAt = it.optLong("viewedAt")
                        modifiedAt = it.optLong("modifiedAt")
                }
        }

        /**
         * Creates a new task under parent pId (0 for top level) with all three timestamps set to
         * the current time; id stays 0 so it is generated on insert.
         */
        constructor(ttl: String, pId: Long) : this() {
                parentId = pId
                title = ttl
                description = ""
                important = 0
                done = 0
                createdBy = ""
                createdAt = System.currentTimeMillis()
                viewedAt = System.currentTimeMillis()
                modifiedAt = System.currentTimeMillis()
        }

        /**
         * Marks this task done exactly when every subtask is done, then saves it: 3 subtasks with
         * 2 done gives 0, 3 of 3 gives 1, and a task with no subtasks compares 0 with 0, so done
         * becomes 1. Only this row is updated; its own parent is not rechecked.
         */
        fun checkIfComplete() {
                val tasksDAO = TasksDatabase.getAppDatabase(App.context).tasksDAO()
                val totalTasksCount = tasksDAO.getSubtasksCount(id)
                val completedTasksCount = TasksDatabase.getAppDatabase(App.context).tasksDAO().getCompletedSubtasksCount(id)
                done = if (totalTasksCount == completedTasksCount) 1 else 0
                tasksDAO.update(this)
        }

}
