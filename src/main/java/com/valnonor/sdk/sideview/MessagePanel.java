/*
 * Builds the message panel through SideViewFactory.createPanel and fills message_text from sdkmsg
 * in the side view's loaded user info. When there is no side view instance or no user info, the
 * layout's own text stays.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.MResource;

/**
 * 消息面板：显示服务器下发的消息
 */
public class MessagePanel {

	public static LinearLayout show(Context context, HamePageMessage message) {
		LinearLayout rootView = SideViewFactory.createPanel(context, "window_message", message);
		if (SideHomeView.instance != null && SideHomeView.instance.userInfo != null) {
			((TextView) rootView.findViewById(MResource.getIdByName(context, "id", "message_text"))).setText(SideHomeView.instance.userInfo.getC().getSdkmsg());
		}
		return rootView;
	}
}
