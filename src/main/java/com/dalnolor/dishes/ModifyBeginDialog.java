/*
 * A fullscreen dialog for changing an opened table. onCreate fills the guest count from the passed
 * DeskDetailInfo, the waiter field with the current user's name and the title with the desk name,
 * so both deskDetailInfo and selectDesk must be set before the dialog is shown. Tapping the waiter
 * field opens a picker of all users that writes the chosen id into the field and the
 * DeskDetailInfo. Confirm calls the abstract ModifyClose for a subclass to carry out, while cancel
 * only dismisses.
 */
package com.dalnolor.dishes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.datastore.IUserDataStore;
import com.dalnolor.dishes.vo.DeskDetailInfo;
import com.dalnolor.dishes.vo.DeskInfo;
import com.dalnolor.dishes.vo.UserInfo;

import java.util.List;

public abstract class ModifyBeginDialog extends Dialog
{
	Context context;
	EditText number;
	EditText beizhu;
	EditText renshu;
	private TextView title;
	public Button queding;
	public Button quxiao;
	DeskInfo selectDesk;
	DeskDetailInfo deskDetailInfo;
	private IUserDataStore userDataStore = DataStore.getInstance().getUserDataStore();

	public ModifyBeginDialog(Context context) {
		super(context, R.style.dialog_fullscreen);
		this.context = context;
	}

	public ModifyBeginDialog(Context context, DeskDetailInfo deskDetailInfo,
			DeskInfo selectDesk) {
		super(context, R.style.dialog_fullscreen);
		this.context = context;
		this.deskDetailInfo = deskDetailInfo;
		this.selectDesk = selectDesk;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_dialog);
		number = (EditText) findViewById(R.id.modify_number_ex);
		beizhu = (EditText) findViewById(R.id.modify_beizhu_ex);
		title = (TextView) findViewById(R.id.modify_tx);
		renshu = (EditText) findViewById(R.id.modify_renshu_ex);
		queding = (Button) findViewById(R.id.modify_queding);
		quxiao = (Button) findViewById(R.id.modify_quexiao);

		// The guest count is a number on the detail object, turned into text for the field.
		renshu.setText(String.valueOf(deskDetailInfo.getmClientNum()));
		// The field starts with the current user's name, though a pick from the list replaces it
		// with an id.
		number.setText(DataStore.getInstance().getmNowUser().getName());

		title.setText("修改开台,桌台[" + selectDesk.getName() + "]");

		queding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is not dismissed here, so closing after confirm is up to the
				// ModifyClose implementation.
				ModifyClose();
			}
		});
		quxiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ModifyBeginDialog.this.dismiss();
			}
		});

		number.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list is fetched again on every tap and kept final, so the picker's listener
				// indexes the same list the labels were built from.
				final List<UserInfo> userInfos = userDataStore
						.getAllUserInfo();
				String[] fuwuyuanName = new String[userInfos.size()];
				for (int i = 0; i < userInfos.size(); i++) {
					// Labels are "id   name" in list order, so the picker's which index points
					// straight back into userInfos.
					fuwuyuanName[i] = userInfos.get(i).getId() + "   "
							+ userInfos.get(i).getName();
				}

				// The negative button has no listener, so it just closes the picker and leaves the
				// field and detail unchanged.
				new AlertDialog.Builder(context)
						.setTitle("请选择服务员")
						.setItems(fuwuyuanName,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										number.setText(userInfos.get(which).getId());
                                        // The waiter goes on the deskDetailInfo passed in, the
                                        // one that ModifyClose sends.
                                        deskDetailInfo.setmWaiterID(userInfos.get(which).getId());
									}
								}).setNegativeButton("取消", null).show();

			}
		});
	}

	public abstract void ModifyClose();
}
