/*
 * Declares the Room database that stores Task rows and hands out one shared instance through
 * getAppDatabase, which builds it on first use.
 */
package com.alraro.smartchat.database

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context

import com.prinodex.checkmark.database.daos.TasksDAO
import com.prinodex.checkmark.database.entities.Task

@Database(
        entities = [Task::class],
        version = 1,
        exportSchema = false
)

abstract class TasksDatabase : RoomDatabase() {

    abstract fun tasksDAO(): TasksDAO

    companion object {
        private var INSTANCE: TasksDatabase? = null

        /**
         * Builds with the application context, so a passed Activity is not held by the instance,
         * and allows queries on the main thread; after destroyInstance, the next call builds a new
         * instance.
         */
        fun getAppDatabase(context: Context): TasksDatabase {

            if (INSTANCE == null) {
                INSTANCE =
                        Room.databaseBuilder(context.applicationContext, TasksDatabase::class.java, "TasksDatabase")
                                .allowMainThreadQueries()
                                .build()
            }

            return INSTANCE!!
        }

        fun destroyInstance() {
            INSTANCE = null
        }
    }
}
