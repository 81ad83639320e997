/*
 * Models a home-page article reply whose data is a list of entries, each pairing a type and
 * typename with an infos article. HomePageArticleData carries both Gson @Expose and ORMLite
 * @DatabaseField annotations on every field, so one object can be read from JSON and written to
 * the database without copying. Its id is stored under the column named by ARTICLE_ID. Every
 * article value is a String, width and height included, and toString prints all thirteen fields.
 */
package cc.raltanix.backtopast.models;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.List;

public class HomePageArticleDataBean extends BaseBean implements Serializable {

    /**
     * Null when the reply has no data array; an empty array gives an empty list.
     */
    @Expose
    private List<HomePageArticleListData> data;

    public List<HomePageArticleListData> getData() {
        return data;
    }

    public void setData(List<HomePageArticleListData> data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be created without an enclosing instance.
     */
    public static class HomePageArticleListData implements Serializable {

        @Expose
        private String type;
        /**
         * The article itself. The article's own type field is separate from this entry's type.
         */
        @Expose
        private HomePageArticleData infos;
        @Expose
        private String typename;

        public HomePageArticleData getInfos() {
            return infos;
        }

        public String getType() {
            return type;
        }

        public String getTypename() {
            return typename;
        }

        public void setInfos(HomePageArticleData infos) {
            this.infos = infos;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }
    }

    public static class HomePageArticleData implements Serializable {

        /**
         * The same string serves as the id column name, so code that queries by id can refer to
         * this constant.
         */
        public static final String ARTICLE_ID="id";
        @Expose
        @DatabaseField(columnName=ARTICLE_ID)
        private String id;
        @Expose
        @DatabaseField
        private String content;
        @Expose
        @DatabaseField
        private String type;
        @Expose
        @DatabaseField
        private String title;
        @Expose
        @DatabaseField
        private String date;
        @Expose
        @DatabaseField
        private String author;
        @Expose
        @DatabaseField
        private String thumb;
        /**
         * Width and height arrive as text, and are null when the server omits them. Parse them
         * before using them in layout math.
         */
        @Expose
        @DatabaseField
        private String width;
        @Expose
        @DatabaseField
        private String height;
        @Expose
        @DatabaseField
        private String heart;
        @Expose
        @DatabaseField
        private String forward;
        /**
         * is_zan and is_fav are stored as strings as sent, not as booleans.
         */
        @Expose
        @DatabaseField
        private String is_zan;
        @Expose
        @DatabaseField
        private String is_fav;

        public String getAuthor() {
            return author;
        }

        public String getContent() {
            return content;
        }

        public String getDate() {
            return date;
        }

        public String getForward() {
            return forward;
        }

        public String getHeart() {
            return heart;
        }

        public String getHeight() {
            return height;
        }

        public String getId() {
            return id;
        }

        public String getIs_fav() {
            return is_fav;
        }

        public String getIs_zan() {
            return is_zan;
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

        public String getWidth() {
            return width;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setForward(String forward) {
            this.forward = forward;
        }

        public void setHeart(String heart) {
            this.heart = heart;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIs_fav(String is_fav) {
            this.is_fav = is_fav;
        }

        public void setIs_zan(String is_zan) {
            this.is_zan = is_zan;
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

        public void setWidth(String width) {
            this.width = width;
        }

        @Override
        public String toString() {
            // Prints content in full, so the output grows with the article length.
            return "HomePageArticleData [id=" + id + ", content=" + content + ", type=" + type
                    + ", title=" + title + ", date=" + date + ", author=" + author + ", thumb="
                    + thumb + ", width=" + width + ", height=" + height + ", heart=" + heart
                    + ", forward=" + forward + ", is_zan=" + is_zan + ", is_fav=" + is_fav + "]";
        }
        
        
    }
}
