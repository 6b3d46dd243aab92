/*
 * Wraps one Pullable data child together with an empty-data view and an error view, and shows
 * exactly one of the three at a time. The state views are inflated by resource name through
 * ReflectResource and appended on the first layout pass, so the show methods and pull checks rely
 * on fields that exist only after that pass. Pull checks go to the data child while it is visible.
 * The setters only store icon names and hint text, which the matching show method applies each
 * time it runs.
 */
package com.norlatro.layout.widget.refresh;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pudding.resloader.ProxyContextImpl;
import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.constant.GlobalConfig;
import com.norlatro.layout.util.ScreenUtils2;

public class PullableRelativeLayout extends RelativeLayout implements Pullable {

    /**
     * Guards initView so it runs once; without it every layout pass would append another pair of
     * state views.
     */
    private boolean isLayout = false;

    private Pullable mDataView;         //要展示的数据视图

    private View mNoDataView;           //空数据布局

    private View mErrView;              //错误布局

    private TextView mTvError;          //错误提示文本

    private TextView mTvNoData;         //空数据提示文本

    private ImageView mIvError;         //错误icon

    private ImageView mIvNoData;        //空数据icon

    private String mErrorHintMsg;       //错误提示文本

    private String mHintMsg;            //空数据提示文本

    private String mErrorImgName;       //错误icon资源名称

    private String mImgName;            //空数据icon资源名称


    public ImageView getErrorImageView(){
        return mIvError;
    }
    public ImageView getNoDataImageView(){
        return mIvNoData;
    }

    /**
     * Set in initView and used later for drawable lookups and dip-to-pixel conversion.
     */
    private Context mContext;

    public PullableRelativeLayout(Context context) {
        // A ProxyContextImpl is replaced by its base context before reaching RelativeLayout; the
        // other constructors do the same.
        super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context);
    }

    public PullableRelativeLayout(Context context, AttributeSet attrs) {
        super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context, attrs);
    }

    public PullableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context, attrs, defStyleAttr);
    }

    public PullableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context instanceof ProxyContextImpl ? ((ProxyContextImpl) context).getBaseContext() : context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Initialization waits for the first layout, when the data child is already attached, and
        // runs before the superclass lays out the children.
        if(!isLayout){
            isLayout = true;
            initView(getContext());
        }
        super.onLayout(changed, l, t, r, b);
    }

    private void initView(Context context){
        try {
            // Index 0 is read before the state views are appended, so the data view must be the
            // first child; a non-Pullable child fails the cast and becomes
            // IllegalArgumentException.
            mDataView = (Pullable) this.getChildAt(0);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("The child control (mDataView) of PullableRelativeLayout must inherit from Pullable!!!");
        }
        mContext = context;
        mNoDataView = ReflectResource.getInstance(context).getLayoutView("mixsdk_view_no_data");         //無数据
        mIvNoData = (ImageView) ReflectResource.getInstance(context).getWidgetView(mNoDataView,"mixsdk_iv_nodata");
        mTvNoData = (TextView) ReflectResource.getInstance(context).getWidgetView(mNoDataView,"mixsdk_tv_nodata");

        mErrView = ReflectResource.getInstance(context).getLayoutView("mixsdk_view_err_data");            //有错误
        mIvError = (ImageView) ReflectResource.getInstance(context).getWidgetView(mErrView,"mixsdk_iv_error_logo");
        mTvError = (TextView) ReflectResource.getInstance(context).getWidgetView(mErrView,"mixsdk_tv_error_hint");

        LayoutParams noDataParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams errParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mNoDataView, noDataParams);
        addView(mErrView, errParams);

        ((View) mDataView).setVisibility(VISIBLE);
        mNoDataView.setVisibility(GONE);
        mErrView.setVisibility(GONE);
    }

    /**
     * 条件允许向下拉,显示数据时，进行控制
     */
    @Override
    public boolean canPullDown() {
        // While the data view is showing, its own scroll position decides; on the empty or error
        // screen pulling down is always allowed.
        if(((View)mDataView).getVisibility() == VISIBLE)
           return mDataView.canPullDown();
        return true;
    }

    /**
     * 数据页没有上拉，不进行控制
     */
    @Override
    public boolean canPullUp() {
        // Pull-up is only possible through a visible data view that allows it; the state screens
        // never allow it.
        if(((View)mDataView).getVisibility() == VISIBLE)
            return  mDataView.canPullUp();
        return false;
    }

    /**
     * 设置空数据时的提示,以及图片,如果只有文本提示,imgName传null即可
     */
    public void setNoDataViewData(String imgName,String msg){
        // Only stored here; nothing changes on screen until showNoDataView runs.
        mImgName = imgName;
        mHintMsg = msg;
    }

    /**
     * 显示没有数据界面
     */
    public void showNoDataView(){
        showNoDataView(false);
    }
    /**
     * 显示没有数据界面
     */
    public void showNoDataView(boolean isSetLayoutParams){
        // The icon is resized only when the caller asks for it and GlobalConfig reports landscape;
        // otherwise the flag has no effect.
        if(isSetLayoutParams && GlobalConfig.screenType == ScreenType.SCREEN_LAND){
            setLayoutParams(mIvNoData);
        }

        ((View) mDataView).setVisibility(GONE);

        // A null, empty or non-"mixsdk" name leaves the icon with whatever image it already has.
        if (!TextUtils.isEmpty(mImgName) && mImgName.startsWith("mixsdk")){
            mIvNoData.setImageResource(ReflectResource.getInstance(mContext).getDrawableId(mImgName));
        }

        // Only null falls back to the default text; an empty string is shown as an empty label.
        mTvNoData.setText(mHintMsg == null ? "暂无数据" : mHintMsg);
        mNoDataView.setVisibility(VISIBLE);
        mErrView.setVisibility(GONE);
    }
    /**
     * 设置加载错误时的提示,以及图片,如果只有文本提示,imgName传null即可
     */
    public void setErrorViewData(String imgName,String msg){
        mErrorImgName = imgName;
        mErrorHintMsg = msg;
    }

    /**
     * 显示加载错误界面
     */
    public void showErrDataView(){
        showErrDataView(false);
    }
    /**
     * 显示加载错误界面
     */
    public void showErrDataView(boolean isSetLayoutParams){
        if(isSetLayoutParams && GlobalConfig.screenType == ScreenType.SCREEN_LAND){
            setLayoutParams(mIvError);
        }
        ((View)mDataView).setVisibility(GONE);
        mNoDataView.setVisibility(GONE);

        if (!TextUtils.isEmpty(mErrorImgName) && mErrorImgName.startsWith("mixsdk")){
            mIvError.setImageResource(ReflectResource.getInstance(mContext).getDrawableId(mErrorImgName));
        }

        // A null message falls back to the default error text; any other string, even empty, is
        // shown as given.
        mTvError.setText(mErrorHintMsg == null ? "获取数据失败" : mErrorHintMsg);
        mErrView.setVisibility(VISIBLE);
    }

    /**
     * 显示数据试图
     */
    public void showDataView(){
        ((View) mDataView).setVisibility(VISIBLE);
        mNoDataView.setVisibility(GONE);
        mErrView.setVisibility(GONE);
    }

    /**
     * 为图片布局参数重新设置
     */
    private void setLayoutParams(ImageView iv){
        // The cast requires the icon's parent in both inflated state layouts to be a LinearLayout;
        // the icon then becomes 110 dp wide by 105 dp high, converted to pixels.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv.getLayoutParams();
        layoutParams.height = ScreenUtils2.dip2px(mContext,105.0F);
        layoutParams.width = ScreenUtils2.dip2px(mContext,110.0F);
        iv.setLayoutParams(layoutParams);
    }
}
