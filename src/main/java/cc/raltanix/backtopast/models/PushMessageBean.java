/*
 * Holds a push payload's type, id and content_type as strings. TYPE_HOME_DATA is the type value
 * that marks home-page data.
 */
package cc.raltanix.backtopast.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PushMessageBean implements Serializable {
    
    /**
     * Compare with getType() using equals, since type is a string.
     */
    public static final String TYPE_HOME_DATA = "homeData";
    
    @Expose
    private String type;
    @Expose
    private String id;
    @Expose
    private String content_type;

    public String getContent_type() {
        return content_type;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }
}
