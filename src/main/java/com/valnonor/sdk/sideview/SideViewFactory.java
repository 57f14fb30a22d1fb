/*
 * Builds side-view panels. Each layout is inflated by name and its sum_lin part slides in; its
 * back view slides it out and then notifies the caller through HamePageMessage.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.MResource;

public class SideViewFactory {

	/**
	 * 加载面板布局：sum_lin 带进出动画，back 关闭后通知 message
	 */
	public static LinearLayout createPanel(final Context context, String layout, final HamePageMessage message) {
		// No parent is passed, so the root's XML layout attributes are not applied here. The
		// layout root must be a LinearLayout or the cast throws.
		final LinearLayout rootView = (LinearLayout) LayoutInflater.from(context).inflate(
				MResource.getIdByName(context, "layout", layout), null);
		// Portrait uses the homepage_in2 and homepage_out2 variants. SideHomeView.isPortrait is
		// read when the panel is built, not when it animates.
		final Animation inAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", SideHomeView.isPortrait ? "homepage_in2" : "homepage_in"));
		final Animation outAnimation = AnimationUtils.loadAnimation(context, MResource.getIdByName(context, "anim", SideHomeView.isPortrait ? "homepage_out2" : "homepage_out"));
		inAnimation.setFillAfter(true);
		outAnimation.setFillAfter(true);
		final View sum_lin = rootView.findViewById(MResource.getIdByName(context, "id", "sum_lin"));
		sum_lin.setAnimation(inAnimation);
		sum_lin.setVisibility(View.VISIBLE);
		rootView.findViewById(MResource.getIdByName(context, "id", "back")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once so repeated taps cannot schedule more than one sendMessage.
				v.setClickable(false);
				sum_lin.setAnimation(outAnimation);
				sum_lin.setVisibility(View.INVISIBLE);
				// The listener fires 500 ms later, after the out animation has started playing.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						message.sendMessage(false);
					}
				}, 500);
			}
		});
		return rootView;
	}

	public static LinearLayout createMyCouponView(Context context) {
		return createPanel(context, "window_my_coupon", new HamePageMessage() {
			@Override
			public void sendMessage(boolean bl) {
				// Back on the coupon view calls SideHomeView.removeLastView instead of a
				// caller-supplied listener.
				SideHomeView.removeLastView();
			}
		});
	}
}
