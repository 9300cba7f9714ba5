package com.quaralia.app.api;

import b.a.c;
import b.a.e;
import b.a.o;

import okhttp3.ad;

public interface CornerCountService {

    @o(a = "getcornercountlist_v7")
    @e
    b.b_2<ad> getCornerCountList(@c(a = "params") String params);
}
