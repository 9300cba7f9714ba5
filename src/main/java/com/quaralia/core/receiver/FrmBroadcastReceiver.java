/*
 * Receives broadcasts and passes each one to an optional OnReceiveListener supplied at
 * construction. When built with the no-argument constructor, it does nothing unless a subclass
 * overrides onReceive.
 */
package com.quaralia.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 *广播接受者
 * 可以继承本类，或者使用内部接口在匿名函数中实现
 */
public class FrmBroadcastReceiver extends BroadcastReceiver{

    private OnReceiveListener listener;

    public FrmBroadcastReceiver() {}

    public FrmBroadcastReceiver(OnReceiveListener listener) {
        this.listener = listener;
    }

    /**
     * 广播接收回调
     * @param context 上下文
     * @param intent 接收到的广播
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != listener) {
            listener.onReceive(context, intent);
        }
    }

    /**
     * 广播接收回调接口
     */
    public interface OnReceiveListener {
        void onReceive(Context context, Intent intent);
    }
}
