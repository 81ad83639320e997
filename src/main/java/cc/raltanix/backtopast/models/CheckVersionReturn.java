/*
 * Models the version-check reply as three nested levels. data holds a VersionList, whose
 * version_list holds the VersionData with version, info, url, code and an upgrade object.
 * ApplicationInitReturn also uses VersionData for the version details in the start-up reply.
 */
package cc.raltanix.backtopast.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Json bean class
 *
 */
public class CheckVersionReturn extends BaseBean implements Serializable {

    @Expose
    private VersionList data;
    
    public VersionList getData() {
        return data;
    }

    public void setData(VersionList data) {
        this.data = data;
    }
    
    /**
     * Inner, non-static class that only wraps the VersionData under the key version_list.
     */
    public class VersionList implements Serializable {
        
        @Expose
        private VersionData version_list;

        public VersionData getVersion_list() {
            return version_list;
        }

        public void setVersion_list(VersionData version_list) {
            this.version_list = version_list;
        }
    }
    
    public class VersionData implements Serializable {
        
        /**
         * Every version field is a string as sent; parse it before any numeric comparison.
         */
        @Expose
        private String version;
        @Expose
        private String info;
        @Expose
        private String url;
        @Expose
        private String code;
        /**
         * Nested ForceUpdateBean, null when the reply has no upgrade object.
         */
        @Expose
        private ForceUpdateBean upgrade;

        public String getCode() {
            return code;
        }

        public String getInfo() {
            return info;
        }

        public ForceUpdateBean getUpgrade() {
            return upgrade;
        }

        public String getUrl() {
            return url;
        }

        public String getVersion() {
            return version;
        }

        public void setCode(String code) {
            this.code = code;
        }
        public void setInfo(String info) {
            this.info = info;
        }
        public void setUpgrade(ForceUpdateBean upgrade) {
            this.upgrade = upgrade;
        }
        public void setUrl(String url) {
            this.url = url;
        }
        public void setVersion(String version) {
            this.version = version;
        }
    }
}
