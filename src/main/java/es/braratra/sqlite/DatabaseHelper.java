package es.braratra.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import es.braratra.ayna.bo.CategoriaBO;
import es.braratra.ayna.bo.FormatoBO;
import es.braratra.ayna.bo.ProductoBO;
import es.braratra.ayna.bo.TituloBO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * OrmLite helper over AudescPhone.sqlite. It creates the four entity tables and caches one DAO per
 * entity.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // name of the database file
    private static final String DATABASE_NAME = "AudescPhone.sqlite";
    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 1;

    private RuntimeExceptionDao<CategoriaBO, Integer> categoriasRuntimeDao = null;
    private RuntimeExceptionDao<FormatoBO, Integer> formatosRuntimeDao = null;
    private RuntimeExceptionDao<ProductoBO, Integer> productosRuntimeDao = null;
    private RuntimeExceptionDao<TituloBO, Integer> titulosRuntimeDao = null;

    /**
     * Paths are built from this fixed prefix, the package name and the suffix, not from
     * Context.getDatabasePath.
     */
    private static String DB_PATH_PREFIX = "/data/data/";
    private static String DB_PATH_SUFFIX = "/databases/";

    private Context context;

    public DatabaseHelper(Context context) {
        // Raising DATABASE_VERSION makes the helper call onUpgrade on the next open.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    private void initialize(Context context, String name) {
    }

    /**
     * Only logs the call; the tables are created in onCreate.
     */
    public void createDataBase()
            throws IOException {
        Log.i(DatabaseHelper.class.getName(), "onCreate");
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        // Rethrown unchecked because the overridden signature cannot declare SQLException, so
        // opening the database fails.
        try {
            Log.i(DatabaseHelper.class.getName(), "onCreate");
            TableUtils.createTable(connectionSource, CategoriaBO.class);
            TableUtils.createTable(connectionSource, FormatoBO.class);
            TableUtils.createTable(connectionSource, ProductoBO.class);
            TableUtils.createTable(connectionSource, TituloBO.class);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // onCreate runs inside the same try, so its failures are rethrown the same way.
        try {
            Log.i(DatabaseHelper.class.getName(), "onUpgrade");
            TableUtils.dropTable(connectionSource, CategoriaBO.class, true);
            TableUtils.dropTable(connectionSource, FormatoBO.class, true);
            TableUtils.dropTable(connectionSource, ProductoBO.class, true);
            TableUtils.dropTable(connectionSource, TituloBO.class, true);
            // after we drop the old databases, we create the new ones
            onCreate(db, connectionSource);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the RuntimeExceptionDao (Database Access Object) for the CategoriaBO class. It will
     * create it or just give the cached value. RuntimeExceptionDao only throws RuntimeExceptions.
     */
    public RuntimeExceptionDao<CategoriaBO, Integer> getCategoriaDao() {
        // Created on the first call and reused afterwards. The null check is not synchronized.
        if (categoriasRuntimeDao == null) {
            categoriasRuntimeDao = getRuntimeExceptionDao(CategoriaBO.class);
        }
        return categoriasRuntimeDao;
    }

    public RuntimeExceptionDao<FormatoBO, Integer> getFormatoDao() {
        if (formatosRuntimeDao == null) {
            formatosRuntimeDao = getRuntimeExceptionDao(FormatoBO.class);
        }
        return formatosRuntimeDao;
    }

    public RuntimeExceptionDao<ProductoBO, Integer> getProductoDao() {
        if (productosRuntimeDao == null) {
            productosRuntimeDao = getRuntimeExceptionDao(ProductoBO.class);
        }
        return productosRuntimeDao;
    }

    public RuntimeExceptionDao<TituloBO, Integer> getTituloDao() {
        if (titulosRuntimeDao == null) {
            titulosRuntimeDao = getRuntimeExceptionDao(TituloBO.class);
        }
        return titulosRuntimeDao;
    }

    /**
     * Close the database connections.
     */
    @Override
    public void close() {
        // The cached DAO fields are left set after closing.
        super.close();
    }

    /**
     * Copies the database from the assets folder to the databases folder of the app,
     * from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * @param DB_NAME
     * Database name
     */
    private void copyDataBase(String DB_NAME) throws IOException {
        this.copyDataBase(this.context, DB_NAME);
    }
    /**
     * Copies the database from the assets folder to the databases folder of the app,
     * from where it can be accessed and handled.
     * This is done by transfering bytestream.
     * @param DB_NAME
     */
    private void copyDataBase(Context context, String DB_NAME) throws IOException{
        //Open your local db as the input stream
        InputStream myInput = context.getAssets().open(DB_NAME);
        // Path of the destination db
        String outFileName = getDatabasePath(context, DB_NAME);
        // Open the destination db as the output stream
        File file = new File(DB_PATH_PREFIX + context.getPackageName() + DB_PATH_SUFFIX);
        // mkdir creates only the last directory, and its result is ignored.
        if (!file.exists()) {
            file.mkdir();
        }
        OutputStream myOutput = new FileOutputStream(outFileName);

        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length;
        // read returns -1 at end of stream, which ends the loop. Each pass copies up to 1024
        // bytes.
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        // Close the streams
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }



    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */

    public boolean checkDatabase(String DB_NAME) {
        return checkDatabase(context, DB_NAME);
    }

    public boolean checkDatabase(Context context, String DB_NAME) {
        String myPath = getDatabasePath(context, DB_NAME);
        File dbFile = new File(myPath);
        // Only checks that the file exists, not that it holds a database.
        return dbFile.exists();
    }

    private String getDatabasePath(String DB_NAME) {
        return getDatabasePath(context, DB_NAME);
    }

    private String getDatabasePath(Context context, String DB_NAME) {
        // For example, package com.example.app and name a.sqlite give
        // /data/data/com.example.app/databases/a.sqlite.
        String myPath = DB_PATH_PREFIX + context.getPackageName() + DB_PATH_SUFFIX + DB_NAME;
        return myPath;
    }
} //DatabaseHelper eof
