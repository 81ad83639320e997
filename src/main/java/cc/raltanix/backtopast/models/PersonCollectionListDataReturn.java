/*
 * Models the reply for a person's collection list. data holds a total count and a list of entries,
 * each with a type, a typename, an infos object reused from HomePageDataBean.ItemData.Info and its
 * own total. Each entry also carries musicListIndex, which has no @Expose and stays -1 until code
 * sets it.
 */
package cc.raltanix.backtopast.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class PersonCollectionListDataReturn extends BaseBean implements Serializable {
    /**
     * Fixes the serial version, so Java serialization keeps reading stored objects after
     * compatible edits.
     */
    private static final long serialVersionUID = 1L;
    
    @Expose
    private PersonColletionList data;

    public PersonColletionList getData() {
        return data;
    }

    public void setData(PersonColletionList data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "HomePageDataReturn [error_code=" + error_code + ", error_msg=" + error_msg
                + ", data=" + data + "]";
    }

    public static class PersonColletionList implements Serializable {
        
        /**
         * Boxed, so it is null when the reply omits total.
         */
        @Expose
        private Integer total;
        @Expose
        private List<PersonColletionListData> list;

        public List<PersonColletionListData> getList() {
            return list;
        }

        public Integer getTotal() {
            return total;
        }

        public void setList(List<PersonColletionListData> list) {
            this.list = list;
        }

        public void setTotal(Integer total) {
            this.total = total;
        }
    }
    
    /**
     * data.list
     *
     */
    public static class PersonColletionListData implements Serializable {

        @Expose
        private String type;
        @Expose
        private HomePageDataBean.ItemData.Info infos;
        @Expose
        private String typename;
        
        /**
         * -1 means no index has been assigned yet.
         */
        private int musicListIndex = -1;
        /**
         * Per-entry total, separate from the list-level total in PersonColletionList.
         */
        @Expose
        private Integer total;
        
        public HomePageDataBean.ItemData.Info getInfos() {
            return infos;
        }

        public int getMusicListIndex() {
            return musicListIndex;
        }

        public Integer getTotal() {
            return total;
        }

        public String getType() {
            return type;
        }

        public String getTypename() {
            return typename;
        }

        public void setInfos(HomePageDataBean.ItemData.Info data) {
            this.infos = data;
        }

        public void setMusicListIndex(int musicListIndex) {
            this.musicListIndex = musicListIndex;
        }

        public void setTotal(Integer total) {
            this.total = total;
        }
        public void setType(String type) {
            this.type = type;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }
        
        @Override
        public String toString() {
            return "ItemData [type=" + type + ", infos=" + infos + ", typename="
                    + typename + "]";
        }
    }
}
