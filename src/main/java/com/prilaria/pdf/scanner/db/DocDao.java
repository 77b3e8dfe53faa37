/*
 * Maps Doc objects to rows of the DOC table and back for greenDAO. Properties fixes each field's
 * column and its position 0 to 6; createTable, both bindValues overloads and both readEntity
 * methods rely on that same order, so a new column has to go in at the same index in each. Inserts
 * bind through bindValues, reads turn a cursor row into a Doc, and after an insert the new row id
 * is written back as the entity's docId.
 */
package com.prilaria.pdf.scanner.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.prilaria.pdf.scanner.comom.Doc;

/** 
 * DAO for table "DOC".
*/
public class DocDao extends AbstractDao<Doc, Long> {

    public static final String TABLENAME = "DOC";

    /**
     * Properties of entity Doc.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * docId is the primary key and maps to _id. The three primitive fields can never be null,
         * which is why their columns are NOT NULL and they are read without isNull checks.
         */
        public final static Property DocId = new Property(0, Long.class, "docId", true, "_id");
        public final static Property FolderName = new Property(1, String.class, "folderName", false, "FOLDER_NAME");
        public final static Property CreateTime = new Property(2, long.class, "createTime", false, "CREATE_TIME");
        public final static Property Position = new Property(3, long.class, "position", false, "POSITION");
        public final static Property OriginPath = new Property(4, String.class, "originPath", false, "ORIGIN_PATH");
        public final static Property CropPath = new Property(5, String.class, "cropPath", false, "CROP_PATH");
        public final static Property FilterType = new Property(6, int.class, "filterType", false, "FILTER_TYPE");
    }


    public DocDao(DaoConfig config) {
        super(config);
    }
    
    public DocDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the call does nothing when the table is already there; without it a
        // second create throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DOC\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: docId
                "\"FOLDER_NAME\" TEXT," + // 1: folderName
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 2: createTime
                "\"POSITION\" INTEGER NOT NULL ," + // 3: position
                "\"ORIGIN_PATH\" TEXT," + // 4: originPath
                "\"CROP_PATH\" TEXT," + // 5: cropPath
                "\"FILTER_TYPE\" INTEGER NOT NULL );"); // 6: filterType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DOC\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Doc entity) {
        // Bindings are cleared first because greenDAO reuses prepared statements; a null field is
        // then left unbound, which SQLite takes as NULL, so a value from the previous row cannot
        // leak in.
        stmt.clearBindings();
 
        Long docId = entity.getDocId();
        if (docId != null) {
            // A null docId leaves the _id slot unbound, so SQLite assigns the next row id on
            // insert.
            stmt.bindLong(1, docId);
        }
 
        String folderName = entity.getFolderName();
        if (folderName != null) {
            stmt.bindString(2, folderName);
        }
        // Bind indexes are 1-based, one above each Property ordinal.
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getPosition());
 
        String originPath = entity.getOriginPath();
        if (originPath != null) {
            stmt.bindString(5, originPath);
        }
 
        String cropPath = entity.getCropPath();
        if (cropPath != null) {
            stmt.bindString(6, cropPath);
        }
        stmt.bindLong(7, entity.getFilterType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Doc entity) {
        stmt.clearBindings();
 
        Long docId = entity.getDocId();
        if (docId != null) {
            stmt.bindLong(1, docId);
        }
 
        String folderName = entity.getFolderName();
        if (folderName != null) {
            stmt.bindString(2, folderName);
        }
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getPosition());
 
        String originPath = entity.getOriginPath();
        if (originPath != null) {
            stmt.bindString(5, originPath);
        }
 
        String cropPath = entity.getCropPath();
        if (cropPath != null) {
            stmt.bindString(6, cropPath);
        }
        stmt.bindLong(7, entity.getFilterType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset shifts every column index, so the row's columns can start after others in a wider
        // cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Doc readEntity(Cursor cursor, int offset) {
        // Nullable columns go through isNull because getLong or getString on a NULL would not give
        // Java null for the Long key.
        Doc entity = new Doc( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // docId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // folderName
            cursor.getLong(offset + 2), // createTime
            cursor.getLong(offset + 3), // position
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // originPath
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cropPath
            cursor.getInt(offset + 6) // filterType
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Doc entity, int offset) {
        // Overwrites every field of an existing Doc from the row, docId included, instead of
        // making a new object.
        entity.setDocId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFolderName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateTime(cursor.getLong(offset + 2));
        entity.setPosition(cursor.getLong(offset + 3));
        entity.setOriginPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCropPath(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFilterType(cursor.getInt(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Doc entity, long rowId) {
        // The row id SQLite assigned becomes the entity's key; for example, inserting a Doc with a
        // null docId into an empty table sets docId to 1.
        entity.setDocId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Doc entity) {
        if(entity != null) {
            return entity.getDocId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Doc entity) {
        // Unlike getKey this dereferences the entity, so it must not be null; a Doc not yet
        // inserted, with docId null, reports no key.
        return entity.getDocId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
