/*
 * Models the reply fetched at application start. Its data bundles version details reused from
 * CheckVersionReturn.VersionData, a start-page promotion in ApplicationInitStartAd, and an integer
 * con_merge. ApplicationInitStartAd decides through its own equals whether two promotions count as
 * the same one.
 */
package cc.raltanix.backtopast.models;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Json bean class
 * 
 *
 */
public class ApplicationInitReturn extends BaseBean implements Serializable {

    @Expose
    private ApplicationInitData data;

    public ApplicationInitData getData() {
        return data;
    }

    public void setData(ApplicationInitData data) {
        this.data = data;
    }
    
    public class ApplicationInitData implements Serializable {
        
        @Expose
        private CheckVersionReturn.VersionData version_list;
        @Expose
        private ApplicationInitStartAd start_list;
        /**
         * Boxed, so a missing value stays null rather than 0.
         */
        @Expose
        private Integer con_merge;

        public Integer getCon_merge() {
            return con_merge;
        }
        
        public ApplicationInitStartAd getStart_list() {
            return start_list;
        }
        
        public CheckVersionReturn.VersionData getVersion_list() {
            return version_list;
        }
        
        public void setCon_merge(Integer con_merge) {
            this.con_merge = con_merge;
        }
        public void setStart_list(ApplicationInitStartAd start_list) {
            this.start_list = start_list;
        }
        public void setVersion_list(CheckVersionReturn.VersionData version_list) {
            this.version_list = version_list;
        }
    }
    
    public class ApplicationInitStartAd implements Serializable {
        @Expose
        private String type;//宣传类型（图片等）
        @Expose
        private String thumb;//宣传图或者宣传影片地址
        @Expose
        private String title;//宣传的文本
        @Expose
        private String end_time;
        /**
         * Kept as text, so callers must parse it to a number before using it as a duration.
         */
        @Expose
        private String millisecond;//在此页面停留的毫秒数
        
        /**
         * Overloads rather than overrides Object.equals, so collections and calls typed as Object
         * do not use it. It returns true only if this ad has a non-empty type, thumb, end_time and
         * millisecond, and other has the same type exactly plus the same thumb and end_time
         * ignoring case. Title and millisecond are not compared. Example: type "1", thumb "A.jpg"
         * against "a.jpg", with equal end_time, gives true.
         */
        public boolean equals(ApplicationInitStartAd other) {
            return
                other != null &&
                !TextUtils.isEmpty(getType()) &&
                !TextUtils.isEmpty(getThumb()) &&
                !TextUtils.isEmpty(getEnd_time()) &&
                !TextUtils.isEmpty(getMillisecond()) &&
                getType().equals(other.getType()) &&
                getThumb().equalsIgnoreCase(other.getThumb()) &&
                getEnd_time().equalsIgnoreCase(other.getEnd_time());
        }


        public String getEnd_time() {
            return end_time;
        }


        public String getMillisecond() {
            return millisecond;
        }


        public String getThumb() {
            return thumb;
        }


        public String getTitle() {
            return title;
        }


        public String getType() {
            return type;
        }


        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }


        public void setMillisecond(String millisecond) {
            this.millisecond = millisecond;
        }


        public void setThumb(String thumb) {
            this.thumb = thumb;
        }


        public void setTitle(String title) {
            this.title = title;
        }


        public void setType(String type) {
            this.type = type;
        }

       
    }
}
