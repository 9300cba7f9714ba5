package com.quaralia.app.api;

import b.a.c;
import b.a.e;
import b.a.o;

import okhttp3.ad;

/**
 * @description 通用接口
 */
public interface AppService {
    /**
     * @description 获取模块列表
     */
    @o(a = "modulelist")
    @e
    b.b_2<ad> getModuleList(
            @c(a = "params") String params
    );

    /**
     * @description 意见反馈
     */
    @o(a = "feedback")
    @e
    b.b_2<ad> feedback(
            @c(a = "params") String params
    );

    /**
     * @description 上传错误日志
     *
     */
    @o(a = "uploaderrorlog")
    @e
    b.b_2<ad> uploadErrorLog(
            @c(a = "params") String params
    );

    /**
     * @description 获取参数
     *
     */
    @o(a = "getAppParams")
    @e
    b.b_2<ad> getAppParams(
            @c(a = "params") String params
    );

    @o(a = "update")
    @e
    b.b_2<ad> update(
            @c(a = "params") String params
    );
    /**
     * @description 添加常用设备
     *
     */
    @o(a = "addReliableDevice")
    @e
    b.b_2<ad> addReliableDevice(
            @c(a = "params") String params
    );
    @o(a = "checkUser")
    @e
    b.b_2<ad> checkUser(
            @c(a = "params") String params
    );
}
