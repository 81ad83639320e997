/*
 * Stores the list of home page entries. loadAll reads every row, insert and insertAll add rows
 * without checking for duplicates, and clearAll empties the table but keeps it. Each instance owns
 * a DatabaseHelper, which close releases.
 */
package cc.raltanix.backtopast.ui.main.db;

import android.content.Context;

import cc.raltanix.backtopast.models.HomePageDataInfo;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * 首页数据列表Dao
 * 
 */
public class HomePageDataInfoDao {

	private DatabaseHelper dbHelper;
	private Dao<HomePageDataInfo, Integer> dao;

	public HomePageDataInfoDao(Context context) {
		try {
			dbHelper = new DatabaseHelper(context);
			dao = dbHelper.getDao(HomePageDataInfo.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取出所有
	 */
	public List<HomePageDataInfo> loadAll() {

		List<HomePageDataInfo> list = null;

		try {
			// On a SQL error the result is null rather than an empty list, so callers must check
			// for both.
			list = dao.queryForAll();
		} catch (SQLException e) {
		}

		return list;
	}

	/**
	 * 插入数据
	 */
	public void insert(HomePageDataInfo info) {
		if (info == null) {
			return;
		}

		try {
			dao.create(info);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 插入所有数据
	 */
	public void insertAll(List<HomePageDataInfo> list) {
		if (list == null || list.size() == 0) {
			return;
		}

		// Each entry is inserted separately, so a failure partway through leaves the earlier rows
		// stored; insert skips null entries.
		for (HomePageDataInfo info : list) {
			insert(info);
		}
	}

	public void clearAll() {
		try {
			TableUtils.clearTable(dbHelper.getConnectionSource(),
					HomePageDataInfo.class);
		} catch (SQLException e) {
		}
	}

	public void close() {
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

}
