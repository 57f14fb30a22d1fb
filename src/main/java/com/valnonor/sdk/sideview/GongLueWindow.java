/*
 * Shows a paged, pull-to-refresh list of guide entries in a side panel; tapping an entry opens its
 * URL in a UrlPanel stacked on SideHomeView. loadPage fetches one page at a time, appends it to
 * items and notifies GongLueAdapter. The fields page, allLoaded and task are shared between the
 * fetch, the scroll listener and the refresh listener. task is non-null only while a request is
 * running, and the scroll listener relies on that to avoid overlapping requests. As in the other
 * side panels, show rebuilds the window, and the close button animates out before signalling the
 * parent through HamePageMessage.
 */
package com.valnonor.sdk.sideview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valnonor.sdk.domain.GongLueResult;
import com.valnonor.sdk.domain.HamePageMessage;
import com.valnonor.sdk.util.ApiClient;
import com.valnonor.sdk.util.ImageLoader;
import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

public class GongLueWindow implements View.OnClickListener{
	
	public static LinearLayout rootView;
	public ListView listView;
	public GongLueAdapter adapter;

	public static GongLueWindow instance = null;
	public SwipeRefreshLayout swipeRefreshLayout;



	/**
	 * Always builds a new window; the else branch only drops the old references first, so the
	 * returned rootView belongs to the newest instance.
	 */
	public static LinearLayout show(final Context context, final HamePageMessage handler){
		if (rootView == null) {
			instance = new GongLueWindow(context, handler);
		}else {
			instance = null;
			rootView = null;
			instance = new GongLueWindow(context, handler);
		}
		return rootView;
	}
	public final ImageView call_back_image;
	public final Context context;
	public final LayoutInflater inflater;
	public final HamePageMessage message;
	public final Handler handler = new Handler();
	public LinearLayout sum_lin;
	public List<GongLueResult.ListsBean> items;
	public Animation inAnimation;
	public Animation outAnimation;


	/**
	 * Loads the landscape or portrait animation pair; it must run before initSumLayout uses
	 * inAnimation.
	 */
	public final void initAnimations(){
		if(!SideHomeView.isPortrait){
			this.inAnimation = AnimationUtils.loadAnimation(this.context,MResource.getIdByName(context, "anim", "homepage_in"));
			this.outAnimation = AnimationUtils.loadAnimation(this.context,MResource.getIdByName(context, "anim", "homepage_out"));
		}else {
			this.inAnimation = AnimationUtils.loadAnimation(this.context, MResource.getIdByName(context, "anim", "homepage_in2"));
			this.outAnimation = AnimationUtils.loadAnimation(this.context,MResource.getIdByName(context, "anim", "homepage_out2"));
		}
		this.inAnimation.setFillEnabled(true);
		this.inAnimation.setFillAfter(true);
		this.outAnimation.setFillEnabled(true);
		this.outAnimation.setFillAfter(true);
	}
	public GongLueWindow(Context context, HamePageMessage message){
		this.message = message;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = (LinearLayout) inflater.inflate(
				MResource.getIdByName(context, "layout", "fragment_gong_lue"),
				null);
		// initList must come before loadPage, because the fetch result is added to items and to
		// the adapter that initList creates.
		initAnimations();
		initSumLayout();
		call_back_image = (ImageView) rootView.findViewById(MResource.getIdByName(context, "id", "fragment_gonglue_back"));
		call_back_image.setOnClickListener(this);
	    initList();
	    loadPage();
	}
	
	 
	/**
	 * Number of the last requested page, starting at 1; the scroll listener advances it and a
	 * failed fetch rolls it back.
	 */
	public int page = 1;
	/**
	 * Set once the server reports that the current page equals the total; it blocks further paging
	 * until a refresh resets it.
	 */
	public boolean allLoaded = false;
	public AsyncTask<Void,Void,GongLueResult> task; // 进行中的请求

	 public void initList(){
		 listView = (ListView) rootView.findViewById(MResource.getIdByName(context, "id", "fragment_gonglue_list"));
		 items = new ArrayList<>();
		 adapter = new GongLueAdapter();
		 listView.setAdapter(adapter);
		 swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(
		 		MResource.getIdByName(context, "id", "swipeRefreshLayout"));
		 swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				 android.R.color.holo_green_light, android.R.color.holo_orange_light);
		 // Refresh empties the list and resets paging to the first page. It also cancels any
		 // running request, so that request's stale page cannot append afterwards, and then starts
		 // a fresh load.
		 swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			 public void onRefresh() {
				 items.clear();
				 allLoaded = false;
				 page = 1;
				 adapter.notifyDataSetChanged();
				 if (task != null) task.cancel(true);
				 loadPage();
				 // The spinner is stopped right away rather than after the fetch completes.
				 swipeRefreshLayout.setRefreshing(false);
			 }
		 });
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 // The UrlPanel's close callback removes the last view from SideHomeView; the
				 // entry's URL and a localized title are passed in.
				 SideHomeView.addView(UrlPanel.show(context, new HamePageMessage() {
					 @Override
					 public void sendMessage(boolean flag) {
						 SideHomeView.removeLastView();
					 }
				 },items.get(position).getUrl(), ImageLoader.getString(context,
						 "window_text11")));
			 }
		 });
		 listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			 // Records that the last row has become visible, so the load can wait until scrolling
			 // stops.
			 public boolean atBottom = false;
			 @Override
			 public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				 // Example: with first visible row 7, 3 rows visible and a total of 10, 7 + 3 =
				 // 10, so the end has been reached; the total > 0 check keeps an empty list from
				 // counting as the bottom.
				 if(firstVisibleItem+visibleItemCount==totalItemCount&&totalItemCount>0){
					 atBottom= true;
				 }
			 }

			 @Override
			 public void onScrollStateChanged(AbsListView view, int scrollState) {
				 // Loads only once scrolling stops at the bottom and no request is running;
				 // without the task check, a fling could start two fetches for successive pages.
				 if(atBottom&&scrollState==SCROLL_STATE_IDLE&&task==null){
					 if(!allLoaded){
						 page++;
						 loadPage();
					 }else{
						 Toast.makeText(context,
								 ImageLoader.getString(context,"window_text32"),Toast.LENGTH_SHORT).show();
					 }
					 // Reset so that the next load needs another scroll to the bottom.
					 atBottom = false;
				 }
			 }
		 });

	}


	public void initSumLayout(){
		sum_lin = (LinearLayout) rootView.findViewById(MResource.getIdByName(context, "id", "sum_lin"));
		sum_lin.setAnimation(this.inAnimation);
		sum_lin.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view){
		if(view.getId() == call_back_image.getId()){
			sum_lin.setAnimation(this.outAnimation);
			call_back_image.setClickable(false);
			sum_lin.setVisibility(View.INVISIBLE);
			// The 500 ms delay lets the exit animation play before the parent is told to close the
			// panel.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					message.sendMessage(false);
				}
			}, 500);

		}

	}

	/**
	 * Requests the current value of page; the server call runs off the main thread, and any
	 * exception there becomes a null result that takes the failure branch.
	 */
	public void loadPage(){
		task = new AsyncTask<Void,Void,GongLueResult>(){
			@Override
			protected GongLueResult doInBackground(Void... voids) {
				try {
					return ApiClient.getInstance(context).getGongLueList("6",page+"");
				}catch (Exception e){
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(GongLueResult gongLueResult) {
				super.onPostExecute(gongLueResult);
				// Cleared first so the scroll listener can start the next page whatever this
				// result turns out to be.
				task = null;
				if(gongLueResult!=null&&gongLueResult.getLists()!=null){
					items.addAll(gongLueResult.getLists());
					adapter.notifyDataSetChanged();
					// Paging ends when now_page equals total_page, for example page 3 of 3; until
					// then, each scroll to the bottom asks for the next page.
					if(gongLueResult.getTotal_page()==gongLueResult.getNow_page()){
						allLoaded = true;
					}
				}else{
					// Rolling back makes the next scroll to the bottom request the same page
					// again: a failed page 2 sets page to 1, and the next page++ brings it back to
					// 2. A failed first page leaves page at 0, so the next scroll asks for page 1.
					page--; // 失败的页下次重新加载
					Toast.makeText(context, ImageLoader.getString(context, "net_error"), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
	
	
	/**
	 * Reads items directly, so getCount and getView follow the shared list after each
	 * notifyDataSetChanged.
	 */
	public class GongLueAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not reused.
			View view = View.inflate(context,
					MResource.getIdByName(context, "layout", "item_gong_lue"), null);
			TextView item_gonglue = (TextView) view.findViewById(
					MResource.getIdByName(context, "id", "item_gonglue")
			);
			
			
			item_gonglue.setText(items.get(position).getPost_title());
			ImageView item_gonglue_img = (ImageView) view.findViewById(
					MResource.getIdByName(context, "id", "item_gonglue_img")
			);
			ImageLoader.loadImage(items.get(position).
					getPic(),item_gonglue_img,2);

			// The same variable is reused for the time label of the same row.
			item_gonglue = (TextView) view.findViewById(
					MResource.getIdByName(context, "id", "item_gonglue_time")
			);
			
			item_gonglue.setText(items.get(position).getTime());
			return view;
		}

		
	
	}
	
	
}
