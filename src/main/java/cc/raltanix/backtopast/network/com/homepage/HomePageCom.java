/*
 * Fetches the home page data from /fei/index/index with no extra parameters. Gson parses it into
 * HomePageDataBean, and the result goes to the caller's listeners.
 */
package cc.raltanix.backtopast.network.com.homepage;

import cc.raltanix.backtopast.models.HomePageDataBean;
import cc.raltanix.backtopast.network.RequestParams;
import cc.raltanix.backtopast.network.com.BaseCom;

import com.android.volley.Response;

public class HomePageCom extends BaseCom{

    public static void getHomePage(Object tag, Response.Listener listener, Response.ErrorListener errorListener){
        sendRequest(tag, "/fei/index/index", new RequestParams(), HomePageDataBean.class, listener, errorListener);
    }

}
