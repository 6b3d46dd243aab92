/*
 * Shows the exit-game prompt with an optional advert image, and on confirmation tears down the SDK
 * session before telling the game it has exited. initContent binds the views by resource name and
 * then requests an advert. The advert callback decides whether the ad image or the text message is
 * shown. onClick routes the three clickable views: exit clears user state and closes everything,
 * continue only dismisses, and the ad opens its link in an in-app web page. advertInfo is written
 * by the advert callback and read later by the ad click handler.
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
import com.norlatro.layout.helper.AccountHelper;
import com.norlatro.layout.base.BaseLoginView;
import com.norlatro.layout.bean.AdvertInfo;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.data.UserManager;
import com.norlatro.layout.launcher.ActivityStack;
import com.norlatro.layout.launcher.CacheManager;
import com.norlatro.layout.launcher.CallbackManager;
import com.norlatro.layout.launcher.DialogManager;
import com.norlatro.layout.launcher.FloatViewManager;
import com.norlatro.layout.launcher.MenuActivityLauncher;
import com.norlatro.layout.main.MixSDK;
import com.norlatro.layout.task.AdvertLoader;
import com.norlatro.layout.request.report.EventReporter;
import com.norlatro.layout.widget.gif.GifView;

public class ExitGameDialog extends BaseLoginView implements View.OnClickListener {
	private TextView continueButton;
	private TextView exitButton;
	private GifView adImageView;
	private TextView messageView;
	/**
	 * Set only when the advert request reports 1; the ad view becomes visible only in that branch,
	 * so an ad click comes after this has been filled.
	 */
	private AdvertInfo advertInfo;
	/**
	 * Kept so a second initContent call can cancel the earlier request before starting a new one.
	 */
	AdvertLoader adLoader;
	private ImageLoader mImageLoader;

	public ExitGameDialog(Context context) {
		super(context);
		setCancelable(true);
	}

	@Override
	public void initContent() {
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		messageView = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_tv_msg_info");
		exitButton = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_tv_exit");
		continueButton = (TextView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_tv_continue");
		adImageView = (GifView) ReflectResource.getInstance(mContext).getWidgetView(mContentView, "mixsdk_iv_gif_logout_ad");

		exitButton.setOnClickListener(this);
		continueButton.setOnClickListener(this);
		adImageView.setOnClickListener(this);
		if (adLoader != null) {
			adLoader.cancel();
		}
		adLoader = new AdvertLoader(mContext);
		adLoader.requestAdvert(new ActionCallBack() {
			@Override
			public void onActionResult(int resultCode, Object data) {
				// Both views are hidden first so that the branches below decide which one ends up
				// visible.
				messageView.setVisibility(View.INVISIBLE);
				adImageView.setVisibility(View.INVISIBLE);
				if (resultCode == 1) {
					advertInfo = (AdvertInfo) data;
					if (advertInfo != null && !TextUtils.isEmpty(advertInfo.getCarouselImage())) {
						adImageView.setVisibility(View.VISIBLE);
						if (advertInfo.getCarouselImage() != null && advertInfo.getCarouselImage().startsWith("http") && advertInfo.getCarouselImage().length() > 20) {
							mImageLoader.loadImage(new ImageRequestListener() {
								@Override
								public boolean onLoadFailed(Drawable errorDrawable) {
									if (advertInfo.getCarouselLink() != null && advertInfo.getCarouselLink().startsWith("http") && advertInfo.getCarouselLink().length() > 20) {
										adImageView.setDefaultDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_default"));
									} else {
										adImageView.setVisibility(View.INVISIBLE);
										messageView.setVisibility(View.VISIBLE);
									}
									return true;
								}

								@Override
								public boolean onResourceReady(String imageUrl, Bitmap bitmap) {
									// The loaded URL is handed to the GifView so an animated image
									// can play, with the default drawable as fallback.
									adImageView.setGifImageByPath(imageUrl, 1, ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_default"));
									return true;
								}
							}, advertInfo.getCarouselImage(), adImageView, true, ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_default"), 1);
						} else {
							adImageView.setDefaultDrawable(ReflectResource.getInstance(mContext).getDrawable("mixsdk_ic_default"));
						}
						// Returning here keeps the message hidden whenever an ad image was chosen;
						// a failed request, a null advert or an empty image all fall through to
						// the message.
						return;
					}
				}
				messageView.setVisibility(View.VISIBLE);
			}
		}, 6);
	}

	@Override
	public View getContentView() {
		return ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_dialog_exit_game");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (exitButton.getId() == id) {
			// Exit dismisses first, then clears role, float, cache and user state, stops
			// AccountHelper, hides the float view and closes all activities. The game is told
			// through onExit only after the dialog manager is released, so it sees a fully
			// torn-down SDK.
			DialogManager.getInstance().dismissExitGameDialog();
			UserManager.setRoleInfo(null);
			UserManager.setFloatInfo(null);
			CacheManager.getInstance().cancelAll();
			MixSDK.setIsRequestFloatPermission(false);
			// AccountHelper is stopped only when MixSDK holds a context, and then with its
			// application context.
			if(MixSDK.getContext() != null){
				AccountHelper.clearCache(MixSDK.getContext().getApplicationContext());
			}
			UserManager.setUserInfo(null);
			UserManager.setLastUserInfo(null);
			// 隐藏浮标
			FloatViewManager.getInstance().removeAllFloatViews();
			ActivityStack.getInstance().closeAllActivity();
			FloatViewManager.getInstance().setStatus(-1);
			DialogManager.getInstance().dismissAllDialogs();
			CallbackManager.getInstance().getExitCallBack().onExit();
		} else if (continueButton.getId() == id) {
			DialogManager.getInstance().dismissExitGameDialog();
		} else if (adImageView.getId() == id) {
			// An ad click needs a link that starts with http and is longer than 7 characters, a
			// looser bound than the 20 used on load failure. Such a click reports event 10, opens
			// the link in an H5 page titled with the carousel name and closes the dialog; any
			// other link leaves the dialog open.
			if (advertInfo.getCarouselLink() != null && advertInfo.getCarouselLink().startsWith("http") && advertInfo.getCarouselLink().length() > 7) {
				new EventReporter(getBaseContext()).report(null, "10");
				MenuActivityLauncher.startH5Activity(mContext, advertInfo.getCarouselName(), advertInfo.getCarouselLink(), false, -1, false);
				DialogManager.getInstance().dismissDialog();
			}
		}
	}
}
