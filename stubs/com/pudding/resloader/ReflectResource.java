// A small stand-in for the com.pudding library, written for this project:
// looks up the app's own resources by name.
package com.pudding.resloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

public class ReflectResource {

    private final Context context;

    private ReflectResource(Context context) {
        this.context = context;
    }

    public static ReflectResource getInstance(Context context) {
        return new ReflectResource(context);
    }

    private int id(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    // inflated against a list it is not added to: the root keeps its layout's size, in params that
    // any parent takes, a list's header or footer too
    public View getLayoutView(String name) {
        return LayoutInflater.from(context).inflate(getLayoutId(name), new ListView(context), false);
    }

    public int getLayoutId(String name) {
        return id(name, "layout");
    }

    public <T extends View> T getWidgetView(View parent, String idName) {
        return (T) parent.findViewById(id(idName, "id"));
    }

    public Drawable getDrawable(String name) {
        return context.getResources().getDrawable(getDrawableId(name));
    }

    public int getDrawableId(String name) {
        return id(name, "drawable");
    }

    public Animation getAnim(Context ctx, String name) {
        return AnimationUtils.loadAnimation(ctx, getAnimId(name));
    }

    public int getAnimId(String name) {
        return id(name, "anim");
    }

    public int getColor(String name) {
        return context.getResources().getColor(id(name, "color"));
    }

    public String getString(String name) {
        return context.getResources().getString(id(name, "string"));
    }

    public String getAssetsFilePath(String name) {
        return "file:///android_asset/" + name;
    }
}
