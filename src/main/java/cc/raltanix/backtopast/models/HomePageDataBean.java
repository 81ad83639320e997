/*
 * Carries the feed answer as Gson decodes it: a list of entries, each with a type, a type name and
 * an Info record that holds the item itself. Info is also an ORMLite table description, so the
 * object read from JSON can be stored in the local database and read back, with the field names as
 * columns. getFirstDataInfo gives the head of the list without the caller checking for null or
 * empty.
 */
package cc.raltanix.backtopast.models;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.List;

/**
 * Json bean class of /fei/index/index: a list of feed entries.
 */
public class HomePageDataBean extends BaseBean implements Serializable {

    @Expose
    private List<ItemData> data;

    public List<ItemData> getData() {
        return data;
    }

    public void setData(List<ItemData> data) {
        this.data = data;
    }

    /**
     * The first entry, or null when there is none.
     */
    public ItemData getFirstDataInfo() {
        // Returns the whole first entry (type, type name and infos), not its Info. For a list of
        // three entries it is element 0; for a null or empty list it is null.
        return data == null || data.isEmpty() ? null : data.get(0);
    }

    /**
     * One feed entry: type and typename classify it, and infos holds its content, which is null
     * when the JSON member is missing.
     */
    public static class ItemData implements Serializable {

        /**
         * type is kept as the raw string the server sends, so compare it as a string, not as a
         * number.
         */
        @Expose
        private String type;
        @Expose
        private String typename;
        @Expose
        private Info infos;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTypename() {
            return typename;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }

        public Info getInfos() {
            return infos;
        }

        public void setInfos(Info infos) {
            this.infos = infos;
        }

        /**
         * One feed item. The fields are also the columns of HomePageDataInfo; id is its key.
         */
        public static class Info implements Serializable {

            /**
             * Primary key: ORMLite does not generate it, so an Info needs a non-null id before it
             * is stored, and two Infos with the same id are the same row.
             */
            @Expose
            @DatabaseField(id = true)
            private String id;
            /**
             * Every value from here to username is a string, including numeric-looking ones such
             * as heart, forward, view, width and height, so parse them where numbers are needed.
             */
            @Expose
            @DatabaseField
            private String name;
            @Expose
            @DatabaseField
            private String title;
            @Expose
            @DatabaseField
            private String author;
            @Expose
            @DatabaseField
            private String thumb;
            @Expose
            @DatabaseField
            private String mp3;
            @Expose
            @DatabaseField
            private String heart;
            @Expose
            @DatabaseField
            private String forward;
            /**
             * The item's own type; it is a separate value from ItemData.type, which classifies the
             * entry.
             */
            @Expose
            @DatabaseField
            private String type;
            @Expose
            @DatabaseField
            private String date;
            @Expose
            @DatabaseField
            private String content;
            @Expose
            @DatabaseField
            private String subname;
            @Expose
            @DatabaseField
            private String url;
            @Expose
            @DatabaseField
            private String from;
            @Expose
            @DatabaseField
            private String mp4;
            @Expose
            @DatabaseField
            private String view;
            @Expose
            @DatabaseField
            private String intro;
            /**
             * width and height are strings, and ArticleShareBean passes them on unchanged.
             */
            @Expose
            @DatabaseField
            private String width;
            @Expose
            @DatabaseField
            private String height;
            @Expose
            @DatabaseField
            private String topic_type;
            @Expose
            @DatabaseField
            private String avatar;
            @Expose
            @DatabaseField
            private String username;
            /**
             * is_zan and is_fav are ints that stay 0 when the JSON member is absent, because Gson
             * leaves unset primitives at their default.
             */
            @Expose
            @DatabaseField
            private int is_zan;
            @Expose
            @DatabaseField
            private int is_fav;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getAuthor() {
                return author;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public String getThumb() {
                return thumb;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
            }

            public String getMp3() {
                return mp3;
            }

            public void setMp3(String mp3) {
                this.mp3 = mp3;
            }

            public String getHeart() {
                return heart;
            }

            public void setHeart(String heart) {
                this.heart = heart;
            }

            public String getForward() {
                return forward;
            }

            public void setForward(String forward) {
                this.forward = forward;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getDate() {
                return date;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getSubname() {
                return subname;
            }

            public void setSubname(String subname) {
                this.subname = subname;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getFrom() {
                return from;
            }

            public void setFrom(String from) {
                this.from = from;
            }

            public String getMp4() {
                return mp4;
            }

            public void setMp4(String mp4) {
                this.mp4 = mp4;
            }

            public String getView() {
                return view;
            }

            public void setView(String view) {
                this.view = view;
            }

            public String getIntro() {
                return intro;
            }

            public void setIntro(String intro) {
                this.intro = intro;
            }

            public String getWidth() {
                return width;
            }

            public void setWidth(String width) {
                this.width = width;
            }

            public String getHeight() {
                return height;
            }

            public void setHeight(String height) {
                this.height = height;
            }

            public String getTopic_type() {
                return topic_type;
            }

            public void setTopic_type(String topic_type) {
                this.topic_type = topic_type;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public int getIs_zan() {
                return is_zan;
            }

            public void setIs_zan(int is_zan) {
                this.is_zan = is_zan;
            }

            public int getIs_fav() {
                return is_fav;
            }

            public void setIs_fav(int is_fav) {
                this.is_fav = is_fav;
            }
        }
    }
}
