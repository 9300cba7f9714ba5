package com.quaralia.app.route;

/**
 * H5页面地址常量
 */

public class PageUrls {

    /**
     * 我的名片地址
     */
    public static String businessCardUrl = "/ejs.m7.emp7.h5/pages/brand/business_card.html";
    /**
     * 意见反馈
     */
    public static String feedbackUrl = "/ejs.m7.emp7.h5/pages/feedback/feedback_form.html";
    /**
     * 版本更新
     */
    public static String versionUpdateUrl = "/ejs.m7.emp7.h5/pages/versionupdate/version_update.html";
    /**
     * 设备操作指南
     */
    public static String equipmentsGuideUrl = "/ejs.m7.emp7.h5/pages/equipments/equipments_operation_guide.html";
    /**
     * 全文检索的key
     */
    public static String fullTextSearchKey = "ejs_fulltextsearch-url";
}
