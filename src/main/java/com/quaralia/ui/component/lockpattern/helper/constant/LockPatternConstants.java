package com.quaralia.ui.component.lockpattern.helper.constant;

/**
 * 手势密码、指纹解锁页面的请求码
 */
public class LockPatternConstants {
    /**
     * 设置手势密码
     */
    public static final int CREATE_GESTURE = 0x101;
    /**
     * 修改手势密码（先验证原手势）
     */
    public static final int CHANGE_GESTURE = 0x102;
    /**
     * 关闭手势密码（先验证原手势）
     */
    public static final int CLOSE_GESTURE = 0x103;
    /**
     * 开关指纹解锁（先验证指纹）
     */
    public static final int FINGER_LOCK = 0x104;
    /**
     * 验证指纹，与FINGER_LOCK为同一请求
     */
    public static final int REQUEST_VERIFY = FINGER_LOCK;
    /**
     * 启动或回到前台时解锁
     */
    public static final int REQUEST_UNLOCK = 0x100;
}
