/*
 * Opens the app's ORMLite SQLite database and defines its schema as two tables: one for home page
 * list entries and one for cached articles. Android calls onCreate the first time the file is
 * created and onUpgrade when the stored version is lower than DATABASE_VERSION. The upgrade drops
 * both tables, discarding every stored row, and then rebuilds them through onCreate.
 */
package cc.raltanix.backtopast.ui.main.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cc.raltanix.backtopast.models.HomePageArticleDataBean.HomePageArticleData;
import cc.raltanix.backtopast.models.HomePageDataInfo;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 数据库创建辅助类
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper{

	private static final String DATABASE_NAME = "raltanix_backtopast.db";
	/**
	 * Raising this number makes onUpgrade run on existing installs, which empties both tables.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, HomePageDataInfo.class);
			TableUtils.createTable(connectionSource, HomePageArticleData.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
						  int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, HomePageDataInfo.class, true);
			TableUtils.dropTable(connectionSource, HomePageArticleData.class, true);
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
