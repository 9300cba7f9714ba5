/*
 * Holds the settings for opening a web page: its URL, whether a title bar is shown, and the
 * starting screen orientation, defaulting to about:blank, a title bar and portrait; copy
 * duplicates all three fields.
 */
package com.quaralia.ejs.bean;

import java.io.Serializable;

public class EJSBean implements Serializable
{
	/**
	 * 页面地址
	 */
	public String pageUrl = "about:blank";

	/**
	 * 标题显示控制
	 * 2：全屏无标题栏（隐藏按钮默认全屏）；
	 * 1：显示标题栏；
	 */
	public int pageStyle = 1;

	/**
	 * 打开页面默认横竖屏配置；
	 * android 为 1（竖正） or 2（横正）
	 */
	public int orientation = 1;

	public EJSBean()
	{

	}

	public EJSBean(String pageUrl)
	{
		this.pageUrl = pageUrl;
	}

	public EJSBean copy()
	{
		EJSBean bean = new EJSBean();
		bean.orientation = this.orientation;
		bean.pageStyle = this.pageStyle;
		bean.pageUrl = this.pageUrl;
		return bean;
	}
}
