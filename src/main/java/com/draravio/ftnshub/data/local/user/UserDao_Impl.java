/*
 * Stores and reads user profile rows in a local SQLite table through Room, exposing the writes as
 * RxJava Completables and the read as a Single. The constructor builds three reusable SQL helpers
 * over one shared RoomDatabase: an insert-or-replace adapter, an update adapter keyed by id, and a
 * shared delete-all statement. Each write method runs its helper inside its own transaction within
 * a deferred callable. getUser maps the first row of the table back into a User by column name,
 * and it fails with EmptyResultSetException when the table has no rows. No SQL runs until the
 * returned Rx object is subscribed, and each subscription repeats the work.
 */
package com.draravio.ftnshub.data.local.user;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.concurrent.Callable;

public final class UserDao_Impl implements UserDao {
  /**
   * Shared database handle. Each write method opens its own transaction on it, and getUser queries
   * through it, so every operation here sees the same database.
   */
  private final RoomDatabase db;

  /**
   * Turns a User into the 35-placeholder INSERT OR REPLACE statement. Only insertUser uses it.
   */
  private final EntityInsertionAdapter insertionAdapter;

  /**
   * Turns a User into the UPDATE statement, binding the id a second time for the WHERE clause.
   * Only updateUser uses it.
   */
  private final EntityDeletionOrUpdateAdapter updateAdapter;

  /**
   * Reusable DELETE statement. deleteAllTable acquires it, and it must be released after each use
   * so the next caller can take it again.
   */
  private final SharedSQLiteStatement deleteAllTableStatement;

  /**
   * Builds the helpers but runs no SQL. Each helper asks for its SQL text through createQuery only
   * when it needs a statement.
   */
  public UserDao_Impl(RoomDatabase database) {
    this.db = database;
    this.insertionAdapter = new EntityInsertionAdapter<User>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that breaks a primary-key or unique constraint does not fail the
        // insert. SQLite deletes the conflicting row and inserts the new one, so storing a user
        // whose id is already present overwrites every column of that row. The column list fixes
        // placeholder positions 1 to 35, and bind below must follow the same order.
        return "INSERT OR REPLACE INTO `user`(`id`,`type`,`type_id`,`sub_type_id`,`full_name`,`username`,`email`,`password`,`gender`,`image`,`image_url`,`years_of_experience`,`bio`,`mobile_no`,`country_code`,`is_verified`,`account_type`,`age`,`height`,`daily_activity`,`years_of_workout`,`weight`,`authorization_key`,`security_key`,`social_type`,`facebook_id`,`instagram_id`,`google_id`,`hash`,`device_type`,`device_token`,`status`,`created`,`modified`,`type_id_name`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        if (value.getTypeId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTypeId());
        }
        if (value.getSubTypeId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSubTypeId());
        }
        if (value.getFullName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFullName());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUsername());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEmail());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPassword());
        }
        if (value.getGender() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getGender());
        }
        if (value.getImage() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImage());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImageUrl());
        }
        if (value.getYearsOfExperience() == null) {
          stmt.bindNull(12);
        } else {
          // Numeric-sounding fields such as years of experience, age, height and weight are all
          // bound with bindString, so they are stored as text.
          stmt.bindString(12, value.getYearsOfExperience());
        }
        if (value.getBio() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getBio());
        }
        if (value.getMobileNumber() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getMobileNumber());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCountryCode());
        }
        if (value.isVerified() == null) {
          stmt.bindNull(16);
        } else {
          // isVerified yields a String, which is bound like any other text column into
          // is_verified.
          stmt.bindString(16, value.isVerified());
        }
        if (value.getAccountType() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getAccountType());
        }
        if (value.getAge() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getAge());
        }
        if (value.getHeight() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getHeight());
        }
        if (value.getDailyActivity() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getDailyActivity());
        }
        if (value.getYearsOfWorkout() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getYearsOfWorkout());
        }
        if (value.getWeight() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getWeight());
        }
        if (value.getAuthorizationKey() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getAuthorizationKey());
        }
        if (value.getSecurityKey() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getSecurityKey());
        }
        if (value.getSocialType() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getSocialType());
        }
        if (value.getFacebookId() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getFacebookId());
        }
        if (value.getInstagramId() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getInstagramId());
        }
        if (value.getGoogleId() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getGoogleId());
        }
        if (value.getHash() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getHash());
        }
        if (value.getDeviceType() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getDeviceType());
        }
        if (value.getDeviceToken() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getDeviceToken());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getStatus());
        }
        if (value.getCreated() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getCreated());
        }
        if (value.getModified() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getModified());
        }
        if (value.getTypeIdName() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getTypeIdName());
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<User>(database) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort this statement and undo its changes, and the
        // exception propagates to the caller. Both SET `id` and the WHERE clause receive getId(),
        // so an update never changes a row's id. It only rewrites the row whose id equals the
        // object's id. If no row matches, zero rows change and no error is raised here.
        return "UPDATE OR ABORT `user` SET `id` = ?,`type` = ?,`type_id` = ?,`sub_type_id` = ?,`full_name` = ?,`username` = ?,`email` = ?,`password` = ?,`gender` = ?,`image` = ?,`image_url` = ?,`years_of_experience` = ?,`bio` = ?,`mobile_no` = ?,`country_code` = ?,`is_verified` = ?,`account_type` = ?,`age` = ?,`height` = ?,`daily_activity` = ?,`years_of_workout` = ?,`weight` = ?,`authorization_key` = ?,`security_key` = ?,`social_type` = ?,`facebook_id` = ?,`instagram_id` = ?,`google_id` = ?,`hash` = ?,`device_type` = ?,`device_token` = ?,`status` = ?,`created` = ?,`modified` = ?,`type_id_name` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, User value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        if (value.getTypeId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTypeId());
        }
        if (value.getSubTypeId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSubTypeId());
        }
        if (value.getFullName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFullName());
        }
        if (value.getUsername() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUsername());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEmail());
        }
        if (value.getPassword() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPassword());
        }
        if (value.getGender() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getGender());
        }
        if (value.getImage() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getImage());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getImageUrl());
        }
        if (value.getYearsOfExperience() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getYearsOfExperience());
        }
        if (value.getBio() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getBio());
        }
        if (value.getMobileNumber() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getMobileNumber());
        }
        if (value.getCountryCode() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCountryCode());
        }
        if (value.isVerified() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.isVerified());
        }
        if (value.getAccountType() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getAccountType());
        }
        if (value.getAge() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getAge());
        }
        if (value.getHeight() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getHeight());
        }
        if (value.getDailyActivity() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getDailyActivity());
        }
        if (value.getYearsOfWorkout() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getYearsOfWorkout());
        }
        if (value.getWeight() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getWeight());
        }
        if (value.getAuthorizationKey() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getAuthorizationKey());
        }
        if (value.getSecurityKey() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getSecurityKey());
        }
        if (value.getSocialType() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getSocialType());
        }
        if (value.getFacebookId() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getFacebookId());
        }
        if (value.getInstagramId() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getInstagramId());
        }
        if (value.getGoogleId() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getGoogleId());
        }
        if (value.getHash() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getHash());
        }
        if (value.getDeviceType() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getDeviceType());
        }
        if (value.getDeviceToken() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getDeviceToken());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getStatus());
        }
        if (value.getCreated() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getCreated());
        }
        if (value.getModified() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getModified());
        }
        if (value.getTypeIdName() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getTypeIdName());
        }
        // Feeds the WHERE clause. A null id binds NULL, and `id = NULL` is never true in SQL, so
        // such an update changes nothing.
        if (value.getId() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getId());
        }
      }
    };
    this.deleteAllTableStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // With no WHERE clause, this removes every row from the user table but leaves the table
        // itself in place.
        final String query = "DELETE FROM user";
        return query;
      }
    };
  }

  @Override
  public Completable insertUser(final User user) {
    // fromCallable defers the insert until subscription. Each subscriber triggers a fresh insert
    // in its own transaction, on whatever thread the subscriber's scheduler provides.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        // setTransactionSuccessful is reached only if the insert did not throw. endTransaction in
        // finally then commits on success or rolls back on failure. The exception still leaves
        // call() and reaches the Completable's onError.
        db.beginTransaction();
        try {
          insertionAdapter.insert(user);
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }
        return null;
      }
    });
  }

  @Override
  public Completable updateUser(final User user) {
    // Same deferred, transactional pattern as insertUser. A failed update rolls back and is
    // reported through onError.
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        db.beginTransaction();
        try {
          // handle runs the update for this single entity. The affected-row count it produces is
          // ignored, so a missing row completes normally.
          updateAdapter.handle(user);
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }
        return null;
      }
    });
  }

  @Override
  public Completable deleteAllTable() {
    // The statement is taken from the shared holder when deleteAllTable is called, not when the
    // Completable is subscribed. It goes back to the holder in the finally block below, once the
    // delete has run.
    final SupportSQLiteStatement stmt = deleteAllTableStatement.acquire();
    return Completable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        db.beginTransaction();
        try {
          // executeUpdateDelete reports how many rows were deleted, and that count is discarded.
          // An already empty table deletes 0 rows and still completes normally.
          stmt.executeUpdateDelete();
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
          // Runs after endTransaction, even on failure, so the shared statement is always handed
          // back once the delete has executed.
          deleteAllTableStatement.release(stmt);
        }
        return null;
      }
    });
  }

  @Override
  public Single<User> getUser() {
    // There is no ORDER BY or LIMIT. Every row is selected, but only the first one is read.
    final String _sql = "SELECT * FROM user";
    // The 0 means the query has no bind arguments. One query object is created per getUser call
    // and reused by every subscription to the returned Single.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<User>() {
      @Override
      public User call() throws Exception {
        // Runs the SELECT each time the callable executes, on the subscriber's thread.
        final Cursor _cursor = DBUtil.query(db, _statement, false);
        try {
          // Indexes are looked up by column name, so the physical column order of the table does
          // not matter. getColumnIndexOrThrow throws if a named column is absent, for example if
          // the table lacks type_id_name, and the Single then fails before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "type_id");
          final int _cursorIndexOfSubTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_type_id");
          final int _cursorIndexOfFullName = CursorUtil.getColumnIndexOrThrow(_cursor, "full_name");
          final int _cursorIndexOfUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "username");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
          final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
          final int _cursorIndexOfYearsOfExperience = CursorUtil.getColumnIndexOrThrow(_cursor, "years_of_experience");
          final int _cursorIndexOfBio = CursorUtil.getColumnIndexOrThrow(_cursor, "bio");
          final int _cursorIndexOfMobileNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "mobile_no");
          final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
          final int _cursorIndexOfIsVerified = CursorUtil.getColumnIndexOrThrow(_cursor, "is_verified");
          final int _cursorIndexOfAccountType = CursorUtil.getColumnIndexOrThrow(_cursor, "account_type");
          final int _cursorIndexOfAge = CursorUtil.getColumnIndexOrThrow(_cursor, "age");
          final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
          final int _cursorIndexOfDailyActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "daily_activity");
          final int _cursorIndexOfYearsOfWorkout = CursorUtil.getColumnIndexOrThrow(_cursor, "years_of_workout");
          final int _cursorIndexOfWeight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
          final int _cursorIndexOfAuthorizationKey = CursorUtil.getColumnIndexOrThrow(_cursor, "authorization_key");
          final int _cursorIndexOfSecurityKey = CursorUtil.getColumnIndexOrThrow(_cursor, "security_key");
          final int _cursorIndexOfSocialType = CursorUtil.getColumnIndexOrThrow(_cursor, "social_type");
          final int _cursorIndexOfFacebookId = CursorUtil.getColumnIndexOrThrow(_cursor, "facebook_id");
          final int _cursorIndexOfInstagramId = CursorUtil.getColumnIndexOrThrow(_cursor, "instagram_id");
          final int _cursorIndexOfGoogleId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_id");
          final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
          final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "device_type");
          final int _cursorIndexOfDeviceToken = CursorUtil.getColumnIndexOrThrow(_cursor, "device_token");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
          final int _cursorIndexOfTypeIdName = CursorUtil.getColumnIndexOrThrow(_cursor, "type_id_name");
          final User _result;
          // moveToFirst returns false on an empty cursor. When several rows exist, only the first
          // one SQLite returns is mapped, and without ORDER BY that order is not guaranteed.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            // Cursor.getString returns null for SQL NULL, so a property saved as null on insert
            // comes back as null here.
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpTypeId;
            _tmpTypeId = _cursor.getString(_cursorIndexOfTypeId);
            final String _tmpSubTypeId;
            _tmpSubTypeId = _cursor.getString(_cursorIndexOfSubTypeId);
            final String _tmpFullName;
            _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
            final String _tmpUsername;
            _tmpUsername = _cursor.getString(_cursorIndexOfUsername);
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            final String _tmpPassword;
            _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            final String _tmpGender;
            _tmpGender = _cursor.getString(_cursorIndexOfGender);
            final String _tmpImage;
            _tmpImage = _cursor.getString(_cursorIndexOfImage);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            final String _tmpYearsOfExperience;
            _tmpYearsOfExperience = _cursor.getString(_cursorIndexOfYearsOfExperience);
            final String _tmpBio;
            _tmpBio = _cursor.getString(_cursorIndexOfBio);
            final String _tmpMobileNumber;
            _tmpMobileNumber = _cursor.getString(_cursorIndexOfMobileNumber);
            final String _tmpCountryCode;
            _tmpCountryCode = _cursor.getString(_cursorIndexOfCountryCode);
            final String _tmpIsVerified;
            _tmpIsVerified = _cursor.getString(_cursorIndexOfIsVerified);
            final String _tmpAccountType;
            _tmpAccountType = _cursor.getString(_cursorIndexOfAccountType);
            final String _tmpAge;
            _tmpAge = _cursor.getString(_cursorIndexOfAge);
            final String _tmpHeight;
            _tmpHeight = _cursor.getString(_cursorIndexOfHeight);
            final String _tmpDailyActivity;
            _tmpDailyActivity = _cursor.getString(_cursorIndexOfDailyActivity);
            final String _tmpYearsOfWorkout;
            _tmpYearsOfWorkout = _cursor.getString(_cursorIndexOfYearsOfWorkout);
            final String _tmpWeight;
            _tmpWeight = _cursor.getString(_cursorIndexOfWeight);
            final String _tmpAuthorizationKey;
            _tmpAuthorizationKey = _cursor.getString(_cursorIndexOfAuthorizationKey);
            final String _tmpSecurityKey;
            _tmpSecurityKey = _cursor.getString(_cursorIndexOfSecurityKey);
            final String _tmpSocialType;
            _tmpSocialType = _cursor.getString(_cursorIndexOfSocialType);
            final String _tmpFacebookId;
            _tmpFacebookId = _cursor.getString(_cursorIndexOfFacebookId);
            final String _tmpInstagramId;
            _tmpInstagramId = _cursor.getString(_cursorIndexOfInstagramId);
            final String _tmpGoogleId;
            _tmpGoogleId = _cursor.getString(_cursorIndexOfGoogleId);
            final String _tmpHash;
            _tmpHash = _cursor.getString(_cursorIndexOfHash);
            final String _tmpDeviceType;
            _tmpDeviceType = _cursor.getString(_cursorIndexOfDeviceType);
            final String _tmpDeviceToken;
            _tmpDeviceToken = _cursor.getString(_cursorIndexOfDeviceToken);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpCreated;
            _tmpCreated = _cursor.getString(_cursorIndexOfCreated);
            final String _tmpModified;
            _tmpModified = _cursor.getString(_cursorIndexOfModified);
            final String _tmpTypeIdName;
            _tmpTypeIdName = _cursor.getString(_cursorIndexOfTypeIdName);
            // Arguments are passed positionally in column order, so User's constructor must accept
            // all 35 strings in exactly this sequence. Swapping two parameters of the same type
            // would compile but mix up the fields.
            _result = new User(_tmpId,_tmpType,_tmpTypeId,_tmpSubTypeId,_tmpFullName,_tmpUsername,_tmpEmail,_tmpPassword,_tmpGender,_tmpImage,_tmpImageUrl,_tmpYearsOfExperience,_tmpBio,_tmpMobileNumber,_tmpCountryCode,_tmpIsVerified,_tmpAccountType,_tmpAge,_tmpHeight,_tmpDailyActivity,_tmpYearsOfWorkout,_tmpWeight,_tmpAuthorizationKey,_tmpSecurityKey,_tmpSocialType,_tmpFacebookId,_tmpInstagramId,_tmpGoogleId,_tmpHash,_tmpDeviceType,_tmpDeviceToken,_tmpStatus,_tmpCreated,_tmpModified,_tmpTypeIdName);
          } else {
            _result = null;
          }
          // A Single cannot emit null, so an empty table becomes an EmptyResultSetException whose
          // message carries the SQL text. Callers that treat "no stored user" as normal have to
          // handle this error rather than check for null.
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Closing in finally releases the cursor even when column lookup or mapping throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is released only when the callable is garbage collected, not after each
        // run. This keeps the statement valid if the same Single is subscribed again.
        _statement.release();
      }
    });
  }
}
