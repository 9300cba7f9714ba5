package com.quaralia.core.util.shake;

/**
 * 摇动手机监听接口
 *
 */
public interface OnShakeListener {
	// 摇动手机时回调此方法
	public void onShake();
}
