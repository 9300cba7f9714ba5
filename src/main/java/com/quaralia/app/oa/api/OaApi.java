package com.quaralia.app.oa.api;

import b.a.c;
import b.a.e;
import b.a.o;

import okhttp3.ad;

public interface OaApi {
    // 获取移动版本信息
    @e
    @o(a = "getversion")
    b.b_2<ad> getVersion(@c(a = "params") String params);

    //ios上报deviceNum
    @e
    @o(a = "updateiosdevicenum_v7")
    b.b_2<ad> updateIosDeviceNum(@c(a = "params") String params);
}
