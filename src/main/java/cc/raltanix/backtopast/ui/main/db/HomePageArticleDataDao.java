/*
 * Caches article records by id. findById looks one up, and save inserts a record only when no row
 * with that id exists, so an article that is already cached is never overwritten. Each instance
 * opens its own DatabaseHelper, so callers must call close when they are done.
 */
package cc.raltanix.backtopast.ui.main.db;

import android.content.Context;

import cc.raltanix.backtopast.models.HomePageArticleDataBean.HomePageArticleData;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * 首页文章数据Dao
 * 
 */
public class HomePageArticleDataDao {

	private DatabaseHelper dbHelper;
	private Dao<HomePageArticleData, Integer> dao;

	public HomePageArticleDataDao(Context context) {
		try {
			dbHelper = new DatabaseHelper(context);
			dao = dbHelper.getDao(HomePageArticleData.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据Id查找文章
	 */
	public HomePageArticleData findById(String id) {

		HomePageArticleData data = null;

		try {
			// A SQL error is swallowed and reported as null, the same result as a missing row.
			data = dao.queryBuilder().where().eq("id", id).queryForFirst();
		} catch (SQLException e) {
		}

		return data;
	}

	public void close() {
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	/**
	 * 保存文章
	 * 
	 * <p>
	 * 先按Id查询，若没有则存入
	 */
	public void save(HomePageArticleData data) {
		if (data == null) {
			return;
		}

		// 查询数据库
		HomePageArticleData queryData = findById(data.getId());

		// 若没有则存入
		if (queryData == null) {
			try {
				dao.create(data);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
