package com.quaralia.ejs.jsbridge;

/**
 * 所有API接口的父接口
 */
public interface IBridgeImpl {


}
