/*
 * Provides the app's SQLite database. On first use it copies a bundled raw resource to a file
 * under the app's data directory, then opens that file and keeps the handle for getDatabase.
 * openDatabase must be called before getDatabase or closeDatabase, and if opening fails the handle
 * stays null.
 */
package com.jalvenor.dbmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.jalvenor.HunanForestBotanicalGarden.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DBManager {
    private SQLiteDatabase database;
    private Context context;

    public static final String PACKAGE_NAME = "com.jalvenor.HunanForestBotanicalGarden";
    /**
     * If the data directory is /data, the result is /data/data/ followed by the package name.
     */
    public static final String DB_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath()
                                         + "/" + PACKAGE_NAME;//存放的路径
    public static final String DB_NAME = "hunansenlin.db";//数据库的名字

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }

    public DBManager(Context context) {
        this.context = context;
    }

    /**
     * 打开默认路径下的数据库，必要时先从资源中导入
     */
    public void openDatabase() {
    	Log.v("myTag","数据库存放的路径"+DB_PATH+ "/" + DB_NAME);
        this.database = this.openDatabase(DB_PATH + "/" + DB_NAME);
    }

    /**指定某一个路径，该路径下若有数据库，则直接打开
     *        */
    private SQLiteDatabase openDatabase(String dbfile) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
        	File file = new File(dbfile);
            // An existing file is never overwritten, so changes to the bundled database reach a
            // device only after its old file is removed.
            if (!(file.exists())) {
            	Log.v("myTag","数据库不存在，执行导入数据库操作");
                // 若dbfile文件不存在才执行复制拷贝
                is = this.context.getResources().openRawResource(
                        R.raw.hunansenlin); // 欲导入的数据库
                fos = new FileOutputStream(dbfile);
                 Log.v("myTag", "提取数据库的路径" + fos);
                // The copy runs in chunks of up to 400000 bytes; each pass writes only the count
                // actually read, so the last short chunk is not padded.
                byte[] buffer = new byte[400000];
                int count = 0;
                while ((count = is.read(buffer)) > 0) {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                is.close();
            }
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile,
                    null);//返回的是一个SQLiteDatabase对象。
            Log.v("myTag", "数据库已存在，直接打开数据库");
            return db;
        } catch (FileNotFoundException e) {
            Log.v("myTag", "File not found(DBManager)");
            e.printStackTrace();
        } catch (IOException e) {
            Log.v("myTag", "IO exception(DBManager)");
            e.printStackTrace();
            // A copy cut short is deleted, so the next start copies the database again.
            new File(dbfile).delete();
        } finally {
            try {
                if (fos != null) fos.close();
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after a caught exception, so openDatabase stores null as the handle.
        return null;
    }

    /**
     * Requires a successful openDatabase first, since it calls close on the stored handle.
     */
    public void closeDatabase() {
        this.database.close();
    }


}
