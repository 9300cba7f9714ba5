/*
 * Resolves resource ids by type and name in the application package taken from AppContext.
 * getIdentifier returns 0 for names that do not exist, and the two shortcuts fix the type to
 * string or id.
 */
package com.quaralia.core.util.reflect;

import android.content.Context;

import com.quaralia.core.application.AppContext;

/**
 * 按名称查找资源id，不存在时为0
 */
public class ResManager {

    public static int getResourseIdByName(String type, String name) {
        Context context = AppContext.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getStringInt(String name) {
        return getResourseIdByName("string", name);
    }

    public static int getIdInt(String name) {
        return getResourseIdByName("id", name);
    }
}
