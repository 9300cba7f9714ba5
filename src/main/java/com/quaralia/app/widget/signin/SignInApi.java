package com.quaralia.app.widget.signin;

import b.a.c;
import b.a.e;
import b.a.o;
import b.b_2;

import okhttp3.ad;

public interface SignInApi {

    @e
    @o(a = "user_getdatetime_v7")
    b_2<ad> getDatetime(
            @c(a = "params") String params
    );

    @e
    @o(a = "kq_getworkattendancerecord")
    b_2<ad> getAttendRecords(
            @c(a = "params") String params
    );

    @e
    @o(a = "kq_mobileworkattendanceinsertmulti")
    b_2<ad> insertAttendRecords(
            @c(a = "params") String params
    );
}
