/*
 * Flattens one HomePageDataBean.ItemData into a single ORMLite row in table db_homePageDataInfo.
 * It inherits every field of ItemData.Info and adds the item's own type, as typeInfo, and its
 * typename. The copying constructor moves the item-level values and each Info field across through
 * the inherited setters.
 */
package cc.raltanix.backtopast.models;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "db_homePageDataInfo")
public class HomePageDataInfo extends HomePageDataBean.ItemData.Info {

    @Expose
    @DatabaseField
    private String typeInfo;
    @Expose
    @DatabaseField
    private String typename;

    /**
     * ORMLite uses a no-argument constructor to build objects when reading rows.
     */
    public HomePageDataInfo() {
    }

    public HomePageDataInfo(HomePageDataBean.ItemData data) {
        // Kept in typeInfo because the inherited type field receives info.getType() below, and the
        // two values may differ.
        typeInfo = data.getType();
        typename = data.getTypename();
        // infos must be non-null, or the first getter call on it fails.
        HomePageDataBean.ItemData.Info info = data.getInfos();
        this.setId(info.getId());
        this.setName(info.getName());
        this.setAuthor(info.getAuthor());
        this.setThumb(info.getThumb());
        this.setMp3(info.getMp3());
        this.setHeart(info.getHeart());
        this.setForward(info.getForward());

        this.setTitle(info.getTitle());
        this.setType(info.getType());
        this.setDate(info.getDate());
        this.setContent(info.getContent());
        this.setSubname(info.getSubname());
        this.setUrl(info.getUrl());
        this.setFrom(info.getFrom());
        this.setMp4(info.getMp4());
        this.setIs_zan(info.getIs_zan());
        this.setIs_fav(info.getIs_fav());
        this.setView(info.getView());
        this.setIntro(info.getIntro());
        this.setWidth(info.getWidth());
        this.setHeight(info.getHeight());
    }

    public String getTypeInfo() {
        return typeInfo;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypeInfo(String typeInfo) {
        this.typeInfo = typeInfo;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }
}
