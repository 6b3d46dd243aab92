/*
 * Shows the logout confirmation with an optional advert, and on confirmation turns off auto-login
 * and logs the account out. initContent binds the views by resource name, hides both the ad and
 * the message, and requests an advert whose callback reveals one of them. onClick handles exit,
 * continue and the ad, with one shared dismiss at the end. onDetachedFromWindow cancels any advert
 * request that is still pending.
 */
package com.norlatro.layout.dialog.afterlogin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pudding.imageloader.ImageLoader;
import com.pudding.imageloader.ImageRequestListener;
import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.base.BaseLoginView;
import com.norlatro.layout.bean.AdvertInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.data.PreferenceHelper;
import com.norlatro.layout.launcher.DialogManager;
import com.norlatro.layout.launcher.MenuActivityLauncher;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.task.AdvertLoader;
import com.norlatro.layout.request.report.EventReporter;
import com.norlatro.layout.widget.gif.GifView;

public class LogoutDialog extends BaseLoginView implements View.OnClickListener {
	private TextView logoutMessageView;
	private TextView continueButton;
	private TextView exitButton;
	private GifView adImageView;
	private AdvertInfo advertInfo;
	private ImageLoader mImageLoader;
	/**
	 * Kept so a repeated initContent, or detaching from the window, can cancel an earlier request.
	 */
	AdvertLoader adLoader;

	public LogoutDialog(Context context) {
		super(context);
		setCancelable(true);
	}

	@Override
	public void initContent() {
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		exitButton = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_tv_exit");
		continueButton = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_tv_continue");
		logoutMessageView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_tv_lable_logout");
		adImageView = (GifView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_iv_gif_logout_ad");

		exitButton.setOnClickListener(this);
		continueButton.setOnClickListener(this);
		adImageView.setOnClickListener(this);
		// Both views start hidden so that neither shows while the request is pending; the advert
		// callback picks which one to reveal.
		logoutMessageView.setVisibility(View.INVISIBLE);
		adImageView.setVisibility(View.INVISIBLE);
		if (adLoader != null) {
			adLoader.cancel();
		}
		adLoader = new AdvertLoader(mContext);
		adLoader.requestAdvert(new ActionCallBack() {
			@Override
			public void onActionResult(int resultCode, Object data) {
				// Only result 1 with a non-empty image shows the ad; every other result ends at
				// the message below.
				if (resultCode == 1) {
					advertInfo = (AdvertInfo) data;
					if (advertInfo != null && !TextUtils.isEmpty(advertInfo.getCarouselImage())) {
						adImageView.setVisibility(View.VISIBLE);
						// Images are fetched only for http URLs longer than 20 characters; a
						// shorter or non-http value shows the default drawable instead.
						if (advertInfo.getCarouselImage() != null && advertInfo.getCarouselImage().startsWith("http") && advertInfo.getCarouselImage().length() > 20) {
							mImageLoader.loadImage(new ImageRequestListener() {
								@Override
								public boolean onLoadFailed(Drawable errorDrawable) {
									// On a failed download the ad stays with the default drawable
									// only if its link passes the same check; otherwise the
									// message replaces the ad.
									if (advertInfo.getCarouselLink() != null && advertInfo.getCarouselLink().startsWith("http") && advertInfo.getCarouselLink().length() > 20) {
										adImageView.setDefaultDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_default"));
									} else {
										adImageView.setVisibility(View.INVISIBLE);
										logoutMessageView.setVisibility(View.VISIBLE);
									}
									return true;
								}

								@Override
								public boolean onResourceReady(String imageUrl, Bitmap bitmap) {
									adImageView.setGifImageByPath(imageUrl, 1, ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_default"));
									return true;
								}
							}, advertInfo.getCarouselImage(), adImageView, true, ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_default"), 1);
						} else {
							adImageView.setDefaultDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_default"));
						}
						return;
					}
				}
				logoutMessageView.setVisibility(View.VISIBLE);
			}
		}, 0);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A request still pending when the dialog leaves the window is cancelled and the loader is
		// dropped.
		if (adLoader != null) {
			adLoader.cancel();
			adLoader = null;
		}
	}

	@Override
	public View getContentView() {
		return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_dialog_logout");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (exitButton.getId() == id) {
			// Auto-login is switched off before logging out.
			PreferenceHelper.getInstance(getContext()).saveBooleanKey(PreferenceHelper.KEY_AUTO_LOGIN, false);
			MixSDK.logoutAccount();
		} else if (continueButton.getId() == id) {
			// 继续游戏，仅关闭弹窗
		} else if (adImageView.getId() == id) { // 跳转
			// An ad whose link starts with http and is longer than 7 characters reports event 9
			// and opens the link in an H5 page. Any other link returns early, and the dialog stays
			// open.
			if (advertInfo.getCarouselLink() != null && advertInfo.getCarouselLink().startsWith("http") && advertInfo.getCarouselLink().length() > 7) {
				new EventReporter(getBaseContext()).report(null, "9");
				MenuActivityLauncher.startH5Activity(mContext, advertInfo.getCarouselName(), advertInfo.getCarouselLink(), false, -1, false);
			} else {
				return;
			}
		} else {
			// Clicks from any other view return without dismissing.
			return;
		}
		// Reached by exit, by continue and by a followed ad link.
		DialogManager.getInstance().dismissDialog();
	}
}
