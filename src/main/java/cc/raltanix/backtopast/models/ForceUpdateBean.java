package cc.raltanix.backtopast.models;

import java.io.Serializable;

/**
 * Json bean class (version_list.upgrade)
 */
public class ForceUpdateBean implements Serializable {
}
