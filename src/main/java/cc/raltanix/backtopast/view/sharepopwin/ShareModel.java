package cc.raltanix.backtopast.view.sharepopwin;

/**
 * 底部弹出分享菜单项的数据model
 * 
 * 
 */
public class ShareModel{
    /** 按钮图标的资源id */
    private int iconRes;

    /** 按钮的名字 */
    private String name;
    
    /** 标识分享平台的id*/
    private int platformId;

    /**
     * 获取按钮的名字
     * 
     * @return 按钮的名字
     */
    public String getName() {
        return name;
    }
    
    /**
     * 设置按钮图标的资源id
     * @param iconRes 图标资源id
     */
    public void setIconRes(int iconRes){
        this.iconRes = iconRes;
    }
    
    /**
     * 设置菜单项的名称
     * @param name 菜单项的名字
     */
    public void setName(String name){
        this.name = name;
    }
    
    /**
     * 获取菜单项的图标资源id
     */
    public int getIconRes() {
        return iconRes;
    }

    /**
     * 设置平台id
     * 
     * @param platformFlag
     *            用来标识平台的常量
     */
    public void setPlatformId(int platformFlag) {
        // SharePopwin.onItemClick dispatches on this value, so it should be one of the
        // ShareFinal.Platform constants. With 0 a click does nothing.
        this.platformId = platformFlag;
    }
    
    /**
     * 获取平台id
     * 
     * @return 用来标识分享平台的常量
     */
    public int getPlatformId(){
        return platformId;
    }
}
