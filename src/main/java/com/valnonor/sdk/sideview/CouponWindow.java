/*
 * Builds the coupon side panel: it inflates the layout, plays an entry animation, fills a list
 * from a background coupon request and lets a tap on a row claim that coupon. The static show
 * method rebuilds the window each time and returns the static rootView that the new constructor
 * has just inflated, so the statics only ever reach the latest window's view. The constructor's
 * order matters: the animations are loaded before the panel body takes its entry animation, and
 * the list and adapter exist before the fetch fills them. Closing plays the exit animation and,
 * after a short delay, tells the parent through the HamePageMessage callback.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnonor.sdk.adapter.CouponAdapter;
import com.valnonor.sdk.domain.ABCResult;
import com.valnonor.sdk.domain.CouponListResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class CouponWindow implements View.OnClickListener {

	/**
	 * Shared by all instances; each constructor overwrites it with its own freshly inflated
	 * layout.
	 */
	public static LinearLayout rootView;
	public ListView couponList;
	public CouponAdapter adapter;
	public LinearLayout sum_lin;
	public TextView my_coupon;
	

	public static CouponWindow instance = null;

	/**
	 * Both branches build a new window; the else branch only clears the old references first.
	 * Either way the returned rootView is the one set by the new constructor, never an older one.
	 */
	public static LinearLayout show(final Context context, final HamePageMessage handler){
		if (rootView == null) {
			instance = new CouponWindow(context, handler);
		}else {
			instance = null;
			rootView = null;
			instance = new CouponWindow(context, handler);
		}
		return rootView;
	}
	public final ImageView call_back_image;
	public final Context context;
	public final LayoutInflater inflater;
	public final HamePageMessage message;
	public final Handler handler = new Handler();
	public Animation inAnimation;
	public Animation outAnimation;



	public CouponWindow(Context context, HamePageMessage message){
		this.message = message;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = (LinearLayout) inflater.inflate(
				MResource.getIdByName(context, "layout", "window_coupon"),
				null);

		// Must run before initSumLayout, which attaches inAnimation to the panel body; in the
		// other order the entry animation would be missing.
		initAnimations();
		initSumLayout();
		
		call_back_image = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "close"));
		call_back_image.setOnClickListener(this);
		//给优惠券页面赋值
	    initList();
		
		
	}
	public final List<CouponListResult.CBean.DataBean> couponsList = new ArrayList<CouponListResult.CBean.DataBean>();

	 /**
	  * Connects the list to a new adapter and a row-click handler, then starts the fetch last, so
	  * the adapter is ready by the time the result arrives.
	  */
	 public void initList(){
		 my_coupon = (TextView) rootView.findViewById(MResource.getIdByName(context, "id", "my_coupon"));
		 my_coupon.setOnClickListener(this);
	   couponList = (ListView) rootView.findViewById(MResource.getIdByName(context, "id", "coupon_list"));
	   adapter = new CouponAdapter();


	   couponList.setAdapter(adapter);

	   couponList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		   @Override
		   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			   // Passes the row's cid as a string together with its position; redeemCoupon reads
			   // the row object again from that position.
			   redeemCoupon( (adapter.getItem(position).getCid())+"",position);
		   }
	   });
	   adapter.setListView(couponList);
		 loadCoupons();
	}

	public final void initAnimations(){
		// Landscape and portrait use different animation resources, chosen from the SideHomeView
		// orientation flag when the window is built.
		if(!SideHomeView.isPortrait){
			this.inAnimation = AnimationUtils.loadAnimation(this.context,MResource.getIdByName(context, "anim", "homepage_in"));
			this.outAnimation = AnimationUtils.loadAnimation(this.context,MResource.getIdByName(context, "anim", "homepage_out"));
		}else {
			this.inAnimation = AnimationUtils.loadAnimation(this.context, MResource.getIdByName(context, "anim", "homepage_in2"));
			this.outAnimation = AnimationUtils.loadAnimation(this.context,MResource.getIdByName(context, "anim", "homepage_out2"));
		}
		// Fill-after keeps the view at the animation's last frame instead of snapping back when
		// the animation ends.
		this.inAnimation.setFillEnabled(true);
		this.inAnimation.setFillAfter(true);
		this.outAnimation.setFillEnabled(true);
		this.outAnimation.setFillAfter(true);
	}

	public final void loadCoupons(){
      new AsyncTask<Void,Void,CouponListResult>(){

		@Override
		protected CouponListResult doInBackground(Void... voids) {
			return ApiClient.getInstance(context).getCouponList();
		}

		@Override
		protected void onPostExecute(CouponListResult couponListResult) {
			super.onPostExecute(couponListResult);
			// A null result, null inner parts or an empty list leave the adapter untouched, so a
			// failed or empty fetch keeps whatever the adapter already held.
			if(couponListResult!=null&&couponListResult.getC()!=null
					&&couponListResult.getC().getData()!=null&&couponListResult.getC().getData().size()>0){
				adapter.setData(couponListResult.getC().getData());
			}
		}
	}.execute();
	}

	public final void redeemCoupon(final String couponId,final int index){
		// The row object is captured now, before the request, so the later removal targets the
		// tapped coupon even if positions shift while the request runs.
		final CouponListResult.CBean.DataBean coupon = adapter.getItem(index);
		new AsyncTask<Void,Void,ABCResult>(){

			@Override
			protected ABCResult doInBackground(Void... voids) {
				return ApiClient.getInstance(context).receiveCoupon(couponId);
			}

			@Override
			protected void onPostExecute(ABCResult result) {
				super.onPostExecute(result);
				// Only a result whose A field equals "1" removes the row and shows B as a toast;
				// any other outcome leaves the list unchanged and shows nothing.
				if(result!=null&&result.getA().equals("1")){
					adapter.removeItem(coupon);
					Toast.makeText(context,result.getB(),Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	   public void initSumLayout(){
		   sum_lin = (LinearLayout) rootView.findViewById(MResource.getIdByName(context, "id", "sum_lin"));
		   sum_lin.setAnimation(this.inAnimation);
		   sum_lin.setVisibility(View.VISIBLE);
		}
	
	@Override
	public void onClick(View view){
		if(view.getId() == call_back_image.getId()){
			// Disabling the button stops repeated taps from queuing several close messages during
			// the delay.
			call_back_image.setClickable(false);
			sum_lin.setAnimation(this.outAnimation);
			sum_lin.setVisibility(View.INVISIBLE);
			// The 500 ms delay gives the exit animation time to play before the parent is told to
			// close the panel.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					message.sendMessage(false);
				}
			}, 500);

		}
		if (view.getId() == my_coupon.getId()){
			// Pushes the my-coupon view onto SideHomeView, built with the same context as this
			// panel.
			SideHomeView.addView(SideViewFactory.createMyCouponView(context));
		}
		
	}
	
	
}
