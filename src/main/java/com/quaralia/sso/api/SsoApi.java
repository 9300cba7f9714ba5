package com.quaralia.sso.api;

import b.a.d;
import b.a.e;
import b.a.k;
import b.a.o;
import b.b_2;

import java.util.Map;

import okhttp3.ad;

public interface SsoApi {

    @e
    @k(a = "Content-Type:application/x-www-form-urlencoded;charset=UTF-8")
    @o(a = "oauth2/token")
    b_2<ad> requestToken(@d Map<String, String> map);

    @e
    @o(a = "oauth2/cancelauthorize")
    b_2<ad> cancelAuthorize(@d Map<String, String> map);

    @e
    @o(a = "common/getOneTimePassword")
    b_2<ad> getOneTimePassword(@d Map<String, String> map);

}
