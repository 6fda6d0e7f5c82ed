/*
 * Shows a row of recipe buttons beside a WebView; each entry from the dishes data store becomes a
 * button that loads that entry's URL into the WebView. Back and forward buttons step through the
 * WebView history, and the return button finishes the activity. The activity adds itself to
 * DishesApp's activity list so that DishesApp.exit can finish it.
 */
package com.dalnolor.dishes;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.datastore.IDishesDataStore;
import com.dalnolor.dishes.vo.CaiPu;

import java.util.List;

public class CaipuActivity extends Activity {

	WebView webView = null;
	private LinearLayout mLayout;
	private Button back;
	private Button forward;
	private Button fanhui;
	private List<CaiPu> caipuInfos;
	private Button[] caipuBts;
	private IDishesDataStore mDishesDataStore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DishesApp.getInstance().getActivityList().add(this);
		setContentView(R.layout.caipu);
		mLayout = (LinearLayout) findViewById(R.id.caipu_linearLayout);
		webView = (WebView) findViewById(R.id.caipu_webview);

		back = (Button) findViewById(R.id.caipu_back);
		forward = (Button) findViewById(R.id.caipu_go);
		fanhui = (Button) findViewById(R.id.caipu_fanhui);
		// 加载WebView数据
		mDishesDataStore = DataStore.getInstance().getDishesDataStore();
		caipuInfos = mDishesDataStore.getCaipuInfos();
		// One button per entry, at the same index as in caipuInfos, so each click listener can
		// look up its URL by index.
		caipuBts = new Button[caipuInfos.size()];
		for (int i = 0; i < caipuBts.length; i++) {
			final Button button = new Button(this);
			button.setWidth(170);
			button.setHeight(50);
			button.setText(caipuInfos.get(i).getTextContent());
			button.setBackgroundResource(R.drawable.chose_dialog_yellow);
			LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mLayout.addView(button, mLayoutParams);
			caipuBts[i] = button;
		}
		// 设置按钮的点击事件
		for (int i = 0; i < caipuBts.length; i++) {
			// A final copy of the loop index is made for the anonymous listener to capture.
			final int index = i;
			caipuBts[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Installs the client on every click, so links followed from the loaded page
					// stay inside this WebView.
					webView.setWebViewClient(new MyWebViewClient());
					webView.loadUrl(caipuInfos.get(index).getUrl());
				}
			});
		}
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.goBack();
			}
		});
		forward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.goForward();
			}
		});
		fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CaipuActivity.this.finish();
			}
		});

	}

	@Override
	public void onDestroy() {
		Log.i(Constants.APP_TAG, "CaipuActivity: onDestroy");
		super.onDestroy();
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
