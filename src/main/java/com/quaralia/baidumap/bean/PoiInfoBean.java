/*
 * A plain holder pairing one nearby place with whether the user has selected it in the list.
 */
package com.quaralia.baidumap.bean;

import com.baidu.mapapi.search.core.PoiInfo;

public class PoiInfoBean {
    public PoiInfo poiInfo;
    public boolean isSelect = false;
}
