/*
 * Requests one page of the favourites list from /fei/fav/list, parsed into
 * PersonCollectionListDataReturn.
 */
package cc.raltanix.backtopast.network.com.collection;

import cc.raltanix.backtopast.models.PersonCollectionListDataReturn;
import cc.raltanix.backtopast.network.RequestParams;
import cc.raltanix.backtopast.network.com.BaseCom;

import com.android.volley.Response;

public class CollecitionCom extends BaseCom
{
	public static void getCollectionList(Object tag, String page, Response.Listener listener, Response.ErrorListener errorListener)
	{
		RequestParams params = new RequestParams();
		params.put("page", page);
		// The page size is fixed at 20 items, and the caller's page string is sent unchanged.
		params.put("size", 20);
		sendRequest(tag, "/fei/fav/list", params, PersonCollectionListDataReturn.class, listener, errorListener);
	}
}
