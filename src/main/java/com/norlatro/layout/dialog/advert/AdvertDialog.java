/*
 * Advert popup that receives its AdvertInfo through showAdvert and then renders the name and image
 * in onPrepare. Tapping the image opens the link in an in-app web page, but only when the link
 * starts with http, and the popup is closed first. The close view only dismisses.
 */
package com.norlatro.layout.dialog.advert;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlatro.layout.base.BaseLoginView;
import com.norlatro.layout.bean.AdvertInfo;
import com.norlatro.layout.launcher.MenuActivityLauncher;
import com.pudding.imageloader.ImageLoader;
import com.pudding.resloader.ReflectResource;

/*
 *  登录广告：取到广告后弹出（名称与图片），点图片打开链接
 */
public class AdvertDialog extends BaseLoginView {
    /**
     * onPrepare reads this, so showAdvert must set it before the dialog is prepared.
     */
    private AdvertInfo advertInfo;

    public AdvertDialog(Context context) {
        super(context);
    }

    public void showAdvert(AdvertInfo info) {
        advertInfo = info;
        show();
    }

    @Override
    public void onPrepare() {
        ReflectResource res = ReflectResource.getInstance(mContext);
        ((TextView) res.getWidgetView(mContentView, "mixsdk_advert_tv_name")).setText(advertInfo.getCarouselName());
        ImageView image = (ImageView) res.getWidgetView(mContentView, "mixsdk_advert_iv_image");
        // A null or empty image URL skips loading and leaves the image view as laid out.
        if (!TextUtils.isEmpty(advertInfo.getCarouselImage())) {
            // The loader is fetched with 3 and LIFO, so the most recently queued image request is
            // served first.
            ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(advertInfo.getCarouselImage(), image, true);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null link, or one not starting with http, is ignored: the tap does nothing and
                // the popup stays open. https links also pass this check.
                if (advertInfo.getCarouselLink() != null && advertInfo.getCarouselLink().startsWith("http")) {
                    dismiss();
                    MenuActivityLauncher.startH5Activity(mContext, advertInfo.getCarouselName(), advertInfo.getCarouselLink(), false, -1, false);
                }
            }
        });
        res.getWidgetView(mContentView, "mixsdk_advert_iv_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public View getContentView() {
        return ReflectResource.getInstance(mContext).getLayoutView("mixsdk_dialog_advert");
    }
}
