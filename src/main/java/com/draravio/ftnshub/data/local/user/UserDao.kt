/*
 * Room queries and writes for the user table, returned as RxJava Single and Completable so nothing
 * runs until subscribed.
 */
package com.draravio.ftnshub.data.local.user

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import io.reactivex.Completable
import io.reactivex.Single

@Dao
interface UserDao {

    /**
     * Room's Single signals an error when the table has no row to map.
     */
    @Query("SELECT * FROM user")
    fun getUser(): Single<User>

    @Query("DELETE FROM user")
    fun deleteAllTable(): Completable

    /**
     * REPLACE overwrites a row with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUser(model: User): Completable

    @Update
    fun updateUser(model: User): Completable
}
