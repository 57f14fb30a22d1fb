/*
 * Builds the window_shop panel with SideViewFactory's shared animation and back handling; nothing
 * else is filled in.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.widget.LinearLayout;

import com.valnonor.sdk.domain.HamePageMessage;

public class ShopPanel {

	public static LinearLayout show(Context context, HamePageMessage message) {
		return SideViewFactory.createPanel(context, "window_shop", message);
	}
}
