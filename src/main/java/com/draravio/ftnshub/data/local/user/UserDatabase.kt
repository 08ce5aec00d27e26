package com.draravio.ftnshub.data.local.user

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.draravio.ftnshub.App

@Database(
    entities = [User::class],
    version = 1,
    exportSchema = false
)
abstract class UserDatabase : RoomDatabase() {

    abstract fun userDao(): UserDao

    companion object {

        /**
         * Volatile so other threads see the built instance without taking the lock.
         */
        @Volatile
        private var instance: UserDatabase? = null

        /**
         * Built on first access, so App.application must already be set by App.onCreate.
         */
        val userDatabase: UserDatabase
            get() = instance ?: synchronized(this) {
                // Re-check under the lock so only one database gets built
                instance ?: Room.databaseBuilder(App.application, UserDatabase::class.java, "user-db")
                    .build()
                    .also {
                        instance = it
                    }
            }

        /** userDatabase in function form; renamed on the JVM, where it would clash with the getter. */
        @JvmName("getUserDatabaseFunction")
        fun getUserDatabase(): UserDatabase = userDatabase
    }
}
