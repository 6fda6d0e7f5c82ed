/*
 * Shows a login dialog and reports the outcome through the ITool callbacks: OnOk on success,
 * OnCancel when the user cancels. A waiter working in OrderedDishesActivity skips the dialog
 * entirely. When the shortcut flag is on and the entered password matches the literal in the code,
 * OnOk runs at once without a server call. Otherwise the server login runs through
 * ProgressDialogHelper. Its action() stores the result in the bRet and errmsg fields, and Done()
 * reads them, sets the current user in DataStore and saves the username to the Activity's
 * preferences for prefilling next time.
 */
package com.dalnolor.dishes.abstracttool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dalnolor.dishes.OrderedDishesActivity;
import com.dalnolor.dishes.ProgressDialogHelper;
import com.dalnolor.dishes.R;
import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.datastore.IUserDataStore;
import com.dalnolor.dishes.proto.main.MainClient;
import com.dalnolor.dishes.proto.main.ServerMsgException;
import com.dalnolor.dishes.vo.UserInfo;

public abstract class LoginTool  implements ITool{
	/**
	 * Message shown on failure: the ServerMsgException text, or empty when the server gave none;
	 * written in action() and read in Done().
	 */
	private String errmsg;
	private IUserDataStore userDataStore = DataStore.getInstance().getUserDataStore();
	/**
	 * Login outcome, passed from action() to Done() through this field.
	 */
	private Boolean bRet;
	/**
	 * Set only by the Boolean constructor; enables the password shortcut in the OK handler.
	 */
	private boolean Useryunxukong;

        // 构造函数
        public LoginTool(IUserDataStore userDataStore) {
            // This constructor leaves Useryunxukong false, so the password shortcut never applies.
            this.userDataStore = userDataStore;
        }
    
        /**
         * Resets the DataStore most-access flag to false, so it becomes true again only through
         * the shortcut branch of the OK handler.
         */
        public LoginTool(Boolean yunxukong)
        {
        	// Unboxing here throws NullPointerException if null is passed.
        	Useryunxukong=yunxukong;
        
        	DataStore.getInstance().setMostAccess(false);
        }
        /**
         * The context must be an Activity, because it is cast to read and write preferences.
         */
        public void loginShow(final Context context) {

             /* 如果是服务员,直接登陆 */
	   if (context instanceof OrderedDishesActivity
                    && DataStore.getInstance().ismIsfuwuyuan()) {
                   // No user is read or changed on this path; the current user in DataStore stays
                   // as it was.
                   OnOk();
             } else { 
                    // Holds the id and password typed in; the name is filled in only when no
                    // stored user matches the id.
                    final UserInfo selectUser = new UserInfo("", "","");
                    LayoutInflater factory = LayoutInflater.from(context);
                    final View textEntryView = factory.inflate(R.layout.alert_dialog_text_entry, null);

                    EditText edit = (EditText) textEntryView.findViewById(R.id.name);
                    // Prefills the name field from the "username" key saved by the last successful
                    // login in this Activity's private preferences, or leaves it empty.
                    edit.setText(((Activity) context).getPreferences(Activity.MODE_PRIVATE)
                            .getString("username", ""));

                    new AlertDialog.Builder(context).setTitle(R.string.ui_activity_title)
                            .setView(textEntryView)
                            .setPositiveButton(R.string.ok_button_label, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The fields are read when OK is clicked, so the user's final
                                    // edits are used.
                                    selectUser.setId(((EditText) textEntryView.findViewById(R.id.name))
                                            .getText().toString());
                                    selectUser.setmPassword(((EditText) textEntryView
                                            .findViewById(R.id.password_edit)).getText().toString());

                                    /* 如果是允许控, 密码是1188, 直接登陆 */
                                    if (Useryunxukong   && selectUser.getmPassword().equals("1188")) { 
                                           
                                   
					 // This branch is reached only when the password equals the literal, so most
					 // access is set true. The current user is not changed.
					 if(selectUser.getmPassword().equals("1188"))
					 	DataStore.getInstance().setMostAccess(true);
					 else
					 	DataStore.getInstance().setMostAccess(false);	
					 OnOk();
				    }
                                    else
                                        new ProgressDialogHelper(context).showProgressDialog("提示", "登陆中...请稍后...",
                                                new ProgressDialogHelper.ProgressCallBack() {
                                                    @Override
                                                    public void action() {		
                                                        try {
                                                            // Clearing errmsg on success keeps a message from an
                                                            // earlier failed attempt on this instance from being
                                                            // reused.
                                                            bRet = MainClient.getInstance().login(selectUser.getId(),
                                                                            selectUser.getmPassword());
                                                            errmsg = "";
                                                        } catch (ServerMsgException e) {
                                                            // The server's own error text is kept so Done() can
                                                            // show it instead of the default message.
                                                            bRet = false;
                                                            errmsg = e.getMessage();
                                                        }
							
                                                    }
                                                    @Override
                                                    public void Done() {
                                                        // Done() decides only from the bRet and errmsg
                                                        // values that action() wrote.
                                                        if (bRet == true) {
							    // 保存用户信息
                                                            UserInfo user;
                                                            // Prefers the user record stored locally under the
                                                            // entered id. If there is none, the typed-in user is
                                                            // used with its name set to its id, so id "08"
                                                            // becomes name "08".
                                                            user = DataStore.getInstance().getUserDataStore()
                                                                    .getUserInfo(selectUser.getId());
                                                            if (user == null) {
                                                                selectUser.setName(selectUser.getId());
                                                                user = selectUser;
                                                            }
                                                            DataStore.getInstance().setmNowUser(user);
							   // 保存最后一次使用的账号
                                                            SharedPreferences uiState = ((Activity) context)
                                                                    .getPreferences(Activity.MODE_PRIVATE);
							
                                                            // commit() writes synchronously, so the next
                                                            // loginShow call prefills this id.
                                                            SharedPreferences.Editor editor = uiState.edit();
                                                            editor.putString("username", selectUser.getId());
							
                                                           
                                                            editor.commit();
                                                            // OnOk runs only after the current user and the
                                                            // saved username are both in place.
                                                            OnOk();
                                                        } else {
                                                            // An empty message means login returned false
                                                            // without an exception, so the default
                                                            // wrong-credentials text is shown.
                                                            if(errmsg.equals(""))
                                                                 errmsg="登录失败,用户名或密码错误";
                                                            new AlertDialog.Builder(context).setTitle("失败")
                                                                    .setMessage(errmsg)
                                                                    .setPositiveButton("确定",
                                                                            new DialogInterface.OnClickListener() {
                                                                                public void onClick(DialogInterface dialog,
                                                                                        int which) {
                                                                                    // Closes only the error dialog; the login dialog is
                                                                                    // already gone, so trying again needs a new
                                                                                    // loginShow call.
                                                                                    dialog.cancel();
                                                                                }
                                                                            }).show();
                                                        }
                                                    }
                                                });
                                }
                            }).setNegativeButton(R.string.cancel_button_label, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Nothing in DataStore is changed on cancel.
                                    OnCancel();

                                }
                            }).show();

                }



        }
}
