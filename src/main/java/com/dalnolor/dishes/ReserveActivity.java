/*
 * Shows a desk's reservation and, on confirmation, opens it as a consumption. The "isYuDingDaoru"
 * extra picks one of two paths throughout. When it is true, the reservation is fetched and opened
 * through the current desk held in DataStore (xYudinfo2, xYudOpen2). When it is false, both go
 * through the desk looked up by the "deskName" extra (xYudinfo, xYudOpen), after a dialog. A
 * failed fetch finishes the screen before any view is filled, and a successful open stores the
 * returned consume id and leaves this screen.
 */
package com.dalnolor.dishes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnolor.dishes.adapter.ReserveAdapter;
import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.proto.main.MainClient;
import com.dalnolor.dishes.proto.main.ServerMsgException;
import com.dalnolor.dishes.vo.DeskDetailInfo;
import com.dalnolor.dishes.vo.DeskDishInfo;
import com.dalnolor.dishes.vo.DeskInfo;

import java.util.ArrayList;

public class ReserveActivity extends Activity {

	private TextView message, danwei, jiucantime, renshu, id, yudingtime, tle;
	private ListView reserveListView;
	private Button fanhui, wancheng;
	private ReserveAdapter mAdapter;
	private DeskDetailInfo deskDetailInfo;
	private String deskName;
	/**
	 * Defaults to false and stays so unless the starting intent carries the extra.
	 */
	private boolean isYuDingDaoru = false;
	private DeskInfo selectDesk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DishesApp.getInstance().getActivityList().add(this);
		setContentView(R.layout.reserve);
		message = (TextView) this.findViewById(R.id.reserve_message);
		danwei = (TextView) this.findViewById(R.id.reserve_danwei);
		jiucantime = (TextView) this.findViewById(R.id.reserve_jiucantime);
		renshu = (TextView) this.findViewById(R.id.reserve_renshu);
		id = (TextView) this.findViewById(R.id.reserve_id);
		yudingtime = (TextView) this.findViewById(R.id.reserve_yudingtime);
		tle = (TextView) this.findViewById(R.id.reserve_tle);
		Intent intent = this.getIntent();
		deskName = intent.getStringExtra("deskName");
		isYuDingDaoru = intent.getBooleanExtra("isYuDingDaoru",isYuDingDaoru);
		// Looked up on both paths, but only the false path reads it.
		selectDesk = DataStore.getInstance().getDesksDataStore().getDeskInfoByName(deskName);
		fanhui = (Button) this.findViewById(R.id.reserve_fanhui);
		wancheng = (Button) this.findViewById(R.id.reserve_wancheng);
		if (isYuDingDaoru) {
			// The server call runs inside onCreate; on failure the message is toasted and
			// deskDetailInfo stays null, which ends the screen just below.
			try {
				deskDetailInfo = MainClient.getInstance().xYudinfo2(
						DataStore.getInstance().getNowDesk());
			} catch (ServerMsgException e1) {
				e1.printStackTrace();
				Toast.makeText(this, e1.getMessage(), Toast.LENGTH_LONG).show();
			}
		}else{
			try {
				deskDetailInfo = MainClient.getInstance().xYudinfo(selectDesk);
			} catch (ServerMsgException e1) {
				e1.printStackTrace();
				Toast.makeText(this, e1.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		// Without the reservation there is nothing to show or open.
		if (deskDetailInfo == null) {
			finish();
			return;
		}
		reserveListView = (ListView) findViewById(R.id.reserve_listview);
		// All three screen-size branches inflate the same header layout, so every device gets the
		// header row above the list.
		if (Constants.DISPLAY_METRICS.widthPixels >= 1279) {
			reserveListView.addHeaderView(getLayoutInflater().inflate(
					R.layout.reserve_header, reserveListView, false));
		} else if (Constants.DISPLAY_METRICS.widthPixels >= 1000
				&& Constants.DISPLAY_METRICS.heightPixels <= 600
				&& Constants.DISPLAY_METRICS.densityDpi <= 170) {
			reserveListView.addHeaderView(getLayoutInflater().inflate(
					R.layout.reserve_header, reserveListView, false));
		} else {
			reserveListView.addHeaderView(getLayoutInflater().inflate(
					R.layout.reserve_header, reserveListView, false));
		}
		mAdapter = new ReserveAdapter(this, deskName,isYuDingDaoru);
		reserveListView.setAdapter(mAdapter);
		reserveListView.setCacheColorHint(Color.TRANSPARENT);
		if (isYuDingDaoru) {
			// The title names the current desk on the import path and the looked-up desk
			// otherwise.
			message.setText("桌台"+DataStore.getInstance().getNowDesk().getName()+":预定信息");
		}else{
			message.setText("桌台"+selectDesk.getName()+":预定信息");
		}
		id.setText("客户名称:" + deskDetailInfo.getmResName());
		renshu.setText("人数:" + deskDetailInfo.getmClientNum());
		yudingtime.setText("预定时间:" + deskDetailInfo.getmOrderTime());
		jiucantime.setText("就餐时间:" + deskDetailInfo.getmBeginTime());
		tle.setText("电话:" + deskDetailInfo.getmTel());
		fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		wancheng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isYuDingDaoru) {
					try {
						// Opens the reservation on the current desk with the reserved head count,
						// waiter and reservation id, and an empty remark.
						String id = MainClient.getInstance().xYudOpen2(DataStore.getInstance().getNowDesk()
										,String.valueOf(deskDetailInfo.getmClientNum())
										, deskDetailInfo.getmWaiterID(),
										deskDetailInfo.getId(), "");
						// Only a non-empty id moves on; otherwise the screen stays as it is and
						// shows no message.
						if (!id.equals("")) {
							deskDetailInfo.setmConsumeId(id);
							// Appends the reservation's dishes after those already on the current
							// desk's detail, keeping their order, then sets the list and the
							// consume id back on that detail.
							ArrayList<DeskDishInfo> m1,m2;
							m1=DataStore.getInstance().getNowDesk().getDeskDetailInfo().getmDeskDishInfos();
							m2=deskDetailInfo.getmDeskDishInfos();
							for (int i = 0; i < m2.size(); i++) {
								m1.add(m2.get(i));
							}
							DataStore.getInstance().getNowDesk().getDeskDetailInfo().setmDeskDishInfos(m1);
							DataStore.getInstance().getNowDesk().getDeskDetailInfo().setmConsumeId(id);
							// Goes on to the ordered dishes screen; the reservation detail is
							// saved to disk after this screen is told to finish.
							Intent intent=new Intent(ReserveActivity.this,OrderedDishesActivity.class);
							startActivity(intent);
							finish();
							deskDetailInfo.saveOrders2disk();
						}
					} catch (ServerMsgException e) {
						e.printStackTrace();
						new AlertDialog.Builder(ReserveActivity.this).setTitle("失败").setMessage(e.getMessage())
								.setPositiveButton("确定", null).show();
					}
				}else{
					// The dialog edits the reservation; its ModifyClose hook opens it with the
					// remark typed in the dialog's beizhu field.
					new ModifyBeginDialog(ReserveActivity.this, deskDetailInfo,selectDesk) {

						@Override
						public void ModifyClose() {
							deskDetailInfo.setmClientNum(Integer.parseInt(renshu.getText().toString()));
							try {
								String id = MainClient.getInstance().xYudOpen(selectDesk,
											String.valueOf(deskDetailInfo.getmClientNum()),
											deskDetailInfo.getmWaiterID(),
											deskDetailInfo.getId(),
											beizhu.getText().toString());
								if (!id.equals("")) {
									deskDetailInfo.setmConsumeId(id);
									// The order matters: the detail is attached to the desk and
									// saved before the desk reloads its orders from disk, the
									// consume id is set on the desk's detail after that reload,
									// and only then does the desk become the current one.
									selectDesk.setDeskDetailInfo(deskDetailInfo);
									deskDetailInfo.saveOrders2disk();
									this.dismiss();
									selectDesk.loadOrdersfromDisk();
									selectDesk.getDeskDetailInfo().setmConsumeId(id);
									DataStore.getInstance().setmNowDesk(selectDesk);
									ReserveActivity.this.finish();
								}
							} catch (ServerMsgException e) {
								e.printStackTrace();
								new AlertDialog.Builder(ReserveActivity.this).setTitle("失败").setMessage(e.getMessage())
										.setPositiveButton("确定", null).show();
							}
						}
					}.show();
				}
			}
		});
	}
	/**
	 * Only logs the destruction before the usual teardown.
	 */
	@Override
	public void onDestroy() {
		Log.i(Constants.APP_TAG, "ReserveActivity: onDestroy");
		super.onDestroy();
	}
}
