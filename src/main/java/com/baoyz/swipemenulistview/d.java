/*
 * Plain value holder: the constructor stores only the context, the three a(...) overloads set the
 * title, one drawable and one int, and each getter returns its field as stored.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Swipe menu entry holding a title, two drawables and three int values.
 */
public class d {

    private String b;
    private Drawable c;
    private Drawable d;
    private int e;
    private int f;
    private int g;
    private Context a;


    public d(Context context) {
        this.a = context;
    }

    public int a() {
        return e;
    }

    public int b() {
        return f;
    }

    public String c() {
        return b;
    }
    public void a(String title) {
        this.b = title;
    }



    public Drawable d() {
        return c;
    }

    public Drawable e() {
        return d;
    }

    /**
     * The drawable stored here is the one e() returns, not d().
     */
    public void a(Drawable drawable) {
        this.d = drawable;
    }

    public int f() {
        return g;
    }

    public void a(int value) {
        this.g = value;
    }



}
