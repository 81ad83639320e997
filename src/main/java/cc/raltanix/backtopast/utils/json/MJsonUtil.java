package cc.raltanix.backtopast.utils.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description: JSON工具类
 * @FileName: MJsonUtil.java
 */
public class MJsonUtil {

	/**
	 * Two worker threads are created when the class loads.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(2);
	public static GsonBuilder gsonBuilder = new GsonBuilder();
	/**
	 * Built once from gsonBuilder, so settings added to the builder later do not reach this
	 * instance.
	 */
	public static Gson gson = gsonBuilder.create();

	/**
	 * @Description: JSON字符串 转 POJO
	 * @Param clazz: 解析的对象类名
	 * @Return: Object
	 */
	public static Object fromJson(String json, Class<?> clazz) {
		// Gson returns null for null input and throws on malformed JSON.
		return gson.fromJson(json, clazz);
	}

	/**
	 * @Description: POJO 转 JSON字符串，失败时返回空字符串
	 * @param  object: 目标对象
	 * @return: String
	 */
	public static String toJson(Object object) {
		// On any serialization failure the caller gets "" rather than null or an exception.
		String json = "";
		try {
			json = gson.toJson(object);
		} catch (Exception e) {
		}

		return json;
	}

}
