/*
 * Runs the app's start screen. It restores the device number and server settings from the
 * activity's private preferences and points MainClient at the saved server on port 7990. It then
 * shows either a form loaded through VirtualFormDateStore or the plain cover page; a configuration
 * page opens from the settings button or from three quick taps. From that page the user can save
 * settings, sync data through SyncManager, clear orders or all data, and switch language and
 * Bluetooth printing. When a sync finishes, onSyncCompleted posts to handler, which shows a server
 * message, opens MainActivity, or asks to exit. While Constants.ISLUNXUN is set, a Timer polls
 * getYiChuCai for the current desk, and handlerLunxun shows any results with a sound.
 */
package com.dalnolor.dishes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnolor.common.Update;
import com.dalnolor.dishes.abstracttool.LoginTool;
import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.datastore.IDishesDataStore;
import com.dalnolor.dishes.print.BlueToothService;
import com.dalnolor.dishes.proto.main.MainClient;
import com.dalnolor.dishes.proto.main.ServerMsgException;
import com.dalnolor.dishes.sync.syncadapter.SyncManager;
import com.dalnolor.dishes.util.FunctionUtil;
import com.dalnolor.dishes.vo.DeskInfo;
import com.dalnolor.dishes.vo.DishCategoryInfo;
import com.dalnolor.dishes.vo.YiChuCai;
import com.dalnolor.interfaces.datestore.ResovleXmlException;
import com.dalnolor.interfaces.datestore.VirtualFormDateStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Implements ISyncCompleteCallback so that syncData can register this activity with SyncManager
 * and receive onSyncCompleted when the download ends.
 */
public class CoverActivity extends Activity implements SyncManager.ISyncCompleteCallback {
	/**
	 * what codes for Bluetooth print messages; mhandler switches on MESSAGE_STATE_CHANGE.
	 */
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_WRITE = 3;
	/**
	 * Number of ACTION_UP events that have arrived within 1500 ms of each other; onTouchEvent sets
	 * it back to 0 once it passes 2.
	 */
	private int clickCount = 0;
	private long lastClickTime = 0;
	/**
	 * Set only by the check-update button. It makes handler end the app after a sync instead of
	 * opening MainActivity.
	 */
	private boolean bSyncAfterQuit = false;
	/**
	 * Text of the served-dish dialog. The timer task resets it to empty before each poll, and
	 * handlerLunxun appends one line per item.
	 */
	private String message = "";
	/**
	 * Created at the end of onCreate; turns Bluetooth print state messages into toasts.
	 */
	Handler mhandler = null;
	/**
	 * True after initInterfacePage has shown a form, false after showDefaultPage. It decides which
	 * page Return and Finish reveal and whether onStart shows the form again.
	 */
	private boolean isUseInter = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {

			// Worked example: taps at 0, 800 and 1600 ms give counts 1, 2 and 3, so the settings
			// login opens. A gap of 1500 ms or more resets the count to 0, and the tap that broke
			// the chain is not counted.
			if (clickCount == 0) {
				clickCount++;
				lastClickTime = event.getEventTime();
			} else if ((Math.abs(event.getEventTime() - lastClickTime)) < 1500) {
				clickCount++;
				lastClickTime = event.getEventTime();
			} else {
				clickCount = 0;
				lastClickTime = 0;
			}

			// 连续点击三次打开设置
			if (clickCount > 2) {
				clickCount = 0;
				showSetDlg();
			}
		}

		// The tap is not consumed; the superclass still handles it.
		return super.onTouchEvent(event);
	}

	/**
	 * Stops syncData from starting a second sync while one is running; onSyncCompleted clears it.
	 */
	private boolean bSyncing = false;
	private SharedPreferences settings;
	private View mCoverPage;
	private View mConfigPage;
	private Button mSettingBtn;
	private Button mStartBtn;
	private Button mReturnBtn;
	private Button mClearOfflineBtn;
	private Button mClearAllBtn;
	private Button mFinishBtn;
	private Button mDownloadBtn;
	private Button mChkAppUpdateBtn;
	private Button mAboutBtn;

	private ProgressDialog mProgressDialog = null;
	private AlertDialog.Builder mMessageDialog = null;

	private EditText mServerAddress;
	private EditText mServerAddressBackup;
	private EditText mServerTimeOut;
	private EditText mDeviceNumber;
	private CheckBox mChkChangeLanguage;
	private CheckBox mUseBlueToothPrint;
	private TextView mLocalSetting = null;
	private IDishesDataStore dishesDataStore;
	/**
	 * Created from R.raw.clear in onCreate; handlerLunxun plays it whenever a poll returns items.
	 */
	private MediaPlayer musicPlayer;
	
	private TextView mServerAddressLabel;
	private TextView mServerAddressBackupLabel;
	private TextView mServerTimeOutLabel;
	private TextView mDeviceNumberLabel;
	private TextView mLanguageLabel;
	public boolean isUseInter() {
		return isUseInter;
	}

	public void setUseInter(boolean isUseInter) {
		this.isUseInter = isUseInter;
	}

	private View mInterfacePage;
	/**
	 * Filled from the same DataStore getter as dishesDataStore; checkDishData reads through
	 * dishesDataStore.
	 */
	private IDishesDataStore mDishesDataStore;
	
	/**
	 * Receives the empty message sent by onSyncCompleted and ignores its content. The checks run
	 * in order: exit after an update, then a non-empty server message in a dialog, then otherwise
	 * MainActivity.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SyncManager sm = SyncManager.getInstance();
			// 服务器返回信息
			if (bSyncAfterQuit) {
				exitDishesApp();
			} else if(sm.ServerMsg!=""){
				mMessageDialog.setTitle("提示!");
				mMessageDialog.setMessage(sm.ServerMsg);			
				mMessageDialog.setPositiveButton("确定", null);
				mMessageDialog.show();
			} else {
				Constants.getFormHeight(CoverActivity.this);
				Intent intent = new Intent(CoverActivity.this,
						MainActivity.class);
				startActivity(intent);
				
				// Finishing removes the cover from the back stack, so Back in MainActivity does
				// not return here.
				finish();
			}
		}
	};

	/**
	 * Replaced by the timer thread on each poll and read by handlerLunxun after the poll posts
	 * message 0.
	 */
	private ArrayList<YiChuCai> yichucais;
	/**
	 * Only what 0 is handled. The timer task posts it after each poll, and the handler runs it on
	 * the main thread so the dialog and sound come from there.
	 */
	private Handler handlerLunxun=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.e("CoverActivity", "CoverActivity111111111111111");
				// Example: two returned items give two lines, each with the desk number, dish,
				// quantity, unit and a fixed suffix. If getYiChuCai throws, the list the task just
				// created stays empty, so nothing is shown.
				if(yichucais.size()>0){
		  			for(int i=0;i<yichucais.size();i++){
		  				message=message+"桌台:"+yichucais.get(i).getTaihao()+"   "+yichucais.get(i).getCaipin()+yichucais.get(i).getQty()+yichucais.get(i).getDanwei()+"已出菜"+"\n";
		  			}
		  			
		  			musicPlayer.start();
		  			new AlertDialog.Builder(CoverActivity.this).setTitle("提示")    // 标题
		  			.setMessage(message)                             // 内容                       
		  			.setNegativeButton("确定", new DialogInterface.OnClickListener() {
		  				// 确定按键响应函数
		  				public void onClick(DialogInterface dialog, int which) {

		  				}
		  			}).show();                    // 显示
		  		}
				break;

			default:
				break;
			}
		
		}
	};
	/**
	 * Created lazily by lunxunTimer. startDish and onDestroy cancel it, and onRestart only creates
	 * a new one while the field is null.
	 */
	private Timer timer;
	
	
	private Button btConnectPrinterMac;
	private Button btConnectPrinterPaired;
	private Button btConnectPrinterSearched;
	private Button btPrintConnect;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DishesApp.getInstance().getActivityList().add(this);
		mDishesDataStore = DataStore.getInstance().getDishesDataStore();
		//获得音乐对象
		musicPlayer = MediaPlayer.create(this, R.raw.clear);
		//设置音乐类型
		musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
		Log.i(Constants.APP_TAG, "InitActivity:onCreate");
                // The layout must be inflated before any findViewById below.
                setContentView(R.layout.cover);
                btConnectPrinterMac = (Button) findViewById(R.id.btConnectPrinterMac);
                btConnectPrinterPaired = (Button) findViewById(R.id.btConnectPrinterPaired);
                btConnectPrinterSearched = (Button) findViewById(R.id.btConnectPrinterSearched);
                btPrintConnect = (Button) findViewById(R.id.btPrintConnect);
                
                // Each of the four printer buttons opens its own activity; none of them changes
                // state here.
                btConnectPrinterMac.setOnClickListener(new View.OnClickListener() {
                	public void onClick(View arg0) {
						startActivity(new Intent(CoverActivity.this, ConnectBTMacActivity.class));			
                	}
                });

                btConnectPrinterPaired.setOnClickListener(new View.OnClickListener() {
                	public void onClick(View arg0) {
						startActivity(new Intent(CoverActivity.this, ConnectBTPairedActivity.class));
                	}
                });

                btConnectPrinterSearched.setOnClickListener(new View.OnClickListener() {
                	public void onClick(View arg0) {
						startActivity(new Intent(CoverActivity.this, SearchBTActivity.class));			
                	}
                });
                
                btPrintConnect.setOnClickListener(new View.OnClickListener() {
                	public void onClick(View arg0) {
                		startActivity(new Intent(CoverActivity.this, PrintActivity.class));			
                	}
                });		

		// 保存设备号
		settings = this.getPreferences(Context.MODE_PRIVATE);
		// A UID of 20 or more characters is stored as "devicenumber"; a shorter one is replaced by
		// the stored value, or kept if none is stored. Example: an empty UID with nothing stored
		// stays empty and becomes "administrator" below.
		if (Constants.DEVICE_UID.length() >= 20) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("devicenumber", Constants.DEVICE_UID);
			editor.commit(); // 提交，请求完成
		} else {
			Constants.DEVICE_UID = settings.getString("devicenumber",
					Constants.DEVICE_UID);
		}
		if (Constants.DEVICE_UID.equals(""))
			Constants.DEVICE_UID = "administrator";

		// Both dialogs must exist before syncData or handler use them.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mMessageDialog = new AlertDialog.Builder(this);
		mCoverPage = findViewById(R.id.cover_page);
		mConfigPage = findViewById(R.id.config_page);
		mInterfacePage = findViewById(R.id.interface_page);
		initConfigPage();
		initPageButtons();
		// On success the form page is the only visible page. If loading throws, the trace is
		// printed and the page visibility stays as the layout inflated it.
		initInterfacePage();
		new Update(this, Constants.CONFIG_URL);
		// 初始化
		dishesDataStore = DataStore.getInstance().getDishesDataStore();
		
		// Uses the saved address, or an empty string when none is saved; unlike the edit box, this
		// does not fall back to the default address.
		MainClient.getInstance().init(Constants.DEVICE_UID, "pda",settings.getString("server_address", ""), 7990, null);
		mServerAddressLabel = (TextView) findViewById(R.id.server_address_label);
	    mServerAddressBackupLabel = (TextView) findViewById(R.id.server_address_label_backup);
	    mServerTimeOutLabel = (TextView) findViewById(R.id.connect_timeout);
		mDeviceNumberLabel = (TextView) findViewById(R.id.device_number);
	    mLanguageLabel=(TextView) findViewById(R.id.yuyan);
		
	   
	    mAboutBtn = (Button) findViewById(R.id.btn_about);
	    
	    // Applies the saved language choice, English when checked and simplified Chinese
	    // otherwise. flash then reloads the two cover button texts, which were set before the
	    // locale changed.
	    if (mChkChangeLanguage.isChecked()) {
			Resources resources = getResources();
			Configuration config = resources.getConfiguration();
			DisplayMetrics dm = resources.getDisplayMetrics();
			config.locale = Locale.ENGLISH;
			resources.updateConfiguration(config, dm);
			flash();
		} else {
			Resources resources = getResources();
			Configuration config = resources.getConfiguration();
			DisplayMetrics dm = resources.getDisplayMetrics();
			config.locale = Locale.SIMPLIFIED_CHINESE;
			resources.updateConfiguration(config, dm);
			flash();
		}
	    // Copies the saved Bluetooth choice into Constants.USEBLUETOOTH and shows or hides the
	    // print-connect button; the checkbox listener does not fire for the initial setChecked.
	    if (mUseBlueToothPrint.isChecked()) {
	     Constants.USEBLUETOOTH=true;
	    setBlueToothConnectVisible();
		} else {
			setBlueToothConnectInVisible();
			Constants.USEBLUETOOTH=false;
		}
	    mhandler=new Handler(){
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			switch (msg.what) {
    			// 蓝牙打印通讯
    			case MESSAGE_STATE_CHANGE: {
    				// arg1 values other than those handled, and arg2 values other than -1 under
    				// case 4, produce no toast.
    				switch (msg.arg1) {
    				// 连接成功
    				case 6: {

    					Toast
    							.makeText(CoverActivity.this, "连接成功", 2000)
    							.show();

    					break;
    				}
    				// 连接失败
    				case 5: {
    					Toast
    							.makeText(CoverActivity.this, "连接失败", 2000)
    							.show();

    					break;
    				}
    				case 4: {
    					switch (msg.arg2) {
    					// 连接中断
    					case -1: {

    							Toast.makeText(CoverActivity.this,
    									"连接中断", 2000).show();

    						
    						break;
    					}
    					}

    					break;
    				}

    				}
    			}
    				break;

    			}
    		}
    	};
	}

	/**
	 * Reloads the start and settings button texts from resources so they follow the current
	 * locale; mSettingBtn and mStartBtn must already be set.
	 */
	private void flash() {
		mSettingBtn.setText(R.string.btn_setting);
		mStartBtn.setText(R.string.btn_start_order);
	}
	
	/**
	 * setUseInter(true) comes after LoadForm but before showForm. If loading throws, the flag
	 * stays false; if showing throws, the flag is true but the pages keep their visibility.
	 */
	private void initInterfacePage() {
		try {
			VirtualFormDateStore formOp = VirtualFormDateStore.getInstance();
			formOp.setMainView(mInterfacePage);
			formOp.setActivity(this);
			formOp.LoadForm();
			setUseInter(true);
			formOp.showForm();
			mInterfacePage.setVisibility(View.VISIBLE);
			mCoverPage.setVisibility(View.GONE);
			mConfigPage.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the ordered-dishes list and then releases all forms; this activity stays open.
	 */
	public void showCheckListDlg() {
		Intent intent = new Intent(this, OrderedDishesActivity.class);
		startActivity(intent);
		try {
			VirtualFormDateStore.getInstance().releaseAllForm();
		} catch (ResovleXmlException e) {
			e.printStackTrace();
		}
	}

	public void showSetDlg() {
		LoginTool lt = new LoginTool(true) {

			@Override
			public void OnOk() {
				// Runs once LoginTool calls OnOk. The null checks let it work even if a page view
				// was not found.
				if (mInterfacePage != null)
					mInterfacePage.setVisibility(View.GONE);
				if (mCoverPage != null)
					mCoverPage.setVisibility(View.GONE);
				if (mConfigPage != null)
					mConfigPage.setVisibility(View.VISIBLE);
				// 没有最高权限时禁用设置项
				if (!DataStore.getInstance().isMostAccess()) {
					mServerAddress.setEnabled(false);
					mServerAddressBackup.setEnabled(false);
					mServerTimeOut.setEnabled(false);
					mDeviceNumber.setEnabled(false);
					mChkChangeLanguage.setEnabled(false);
					mUseBlueToothPrint.setEnabled(false);
					setBlueToothConnectInVisible();
					mClearAllBtn.setEnabled(false);
					mClearOfflineBtn.setEnabled(false);
					mChkAppUpdateBtn.setEnabled(false);
					mAboutBtn.setEnabled(false);
				} else {
					// With full access, the print-connect button follows the Bluetooth checkbox
					// again, since the no-access branch may have hidden it. Download, Return and
					// Finish are never disabled in either branch.
					if (mUseBlueToothPrint.isChecked()) {
					    setBlueToothConnectVisible();
						} else {
							setBlueToothConnectInVisible();
						}
					mServerAddress.setEnabled(true);
					mServerAddressBackup.setEnabled(true);
					mServerTimeOut.setEnabled(true);
					mDeviceNumber.setEnabled(true);
					mChkChangeLanguage.setEnabled(true);
					mUseBlueToothPrint.setEnabled(true);
					mClearAllBtn.setEnabled(true);
					mClearOfflineBtn.setEnabled(true);
					mChkAppUpdateBtn.setEnabled(true);
					mAboutBtn.setEnabled(true);
				}
			}

			@Override
			public void OnCancel() {

			}

		};

		lt.loginShow(this);
	}

	/**
	 * Example: startDish(null) opens MainActivity without extras; startDish("12") adds type "cate"
	 * and id "12". Polling is stopped, forms are released, and the cover finishes.
	 */
	public void startDish(String cateId) {
		Constants.getFormHeight(this);
		if (timer != null) {
		timer.cancel();
				
		}

		Intent intent = new Intent(this, MainActivity.class);

		if (cateId != null){
			intent.putExtra("type", "cate");
		intent.putExtra("id", cateId);
		}

		startActivity(intent);
		try {
			VirtualFormDateStore.getInstance().releaseAllForm();
		} catch (ResovleXmlException e) {
			e.printStackTrace();
		}
		finish();

	}

	private void initPageButtons() {
		mStartBtn = (Button) findViewById(R.id.btn_start);
		mStartBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The desk detail request runs on its own thread and is not waited for; startDish
				// opens MainActivity straight away. A ServerMsgException is only printed.
				new Thread(){
					public void run() {
						super.run();
						DeskInfo desk = DataStore
						.getInstance().getNowDesk();
						try {
							MainClient.getInstance().getDeskDetail(desk.getId(),desk.getDeskDetailInfo().getmConsumeId());
						} catch (ServerMsgException e) {
							e.printStackTrace();
						}
					}
				}.start();
				
				
				startDish(null);
			}

		});

		mSettingBtn = (Button) findViewById(R.id.btn_setting);
		mSettingBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The labels below are reloaded right away for the current locale, whether or not
				// the login succeeds.
				showSetDlg();
				mServerAddressLabel.setText(R.string.server_address_label);
			    mServerAddressBackupLabel.setText(R.string.server_address_label_backup);
			    mServerTimeOutLabel.setText(R.string.connect_timeout_label);
				mDeviceNumberLabel.setText(R.string.device_number_label);
			    mLanguageLabel.setText(R.string.tx_yuyan);
			    mDownloadBtn.setText(R.string.btn_setting_download);
				mClearOfflineBtn.setText(R.string.btn_setting_clean);
				mClearAllBtn.setText(R.string.btn_setting_reset);
				mChkAppUpdateBtn.setText(R.string.btn_setting_upgrade);
				mAboutBtn.setText(R.string.btn_setting_about);
			}

		});

		mReturnBtn = (Button) findViewById(R.id.btn_return);
		mFinishBtn = (Button) findViewById(R.id.btn_finish);

		// Return discards edits, while Finish saves them first; both go back to whichever page
		// isUseInter selects.
		mReturnBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (isUseInter()) {
					mInterfacePage.setVisibility(View.VISIBLE);
				} else {
					mCoverPage.setVisibility(View.VISIBLE);
				}
				mConfigPage.setVisibility(View.GONE);
			}

		});

		mFinishBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				saveConfigInfos();
				if (isUseInter()) {
					mInterfacePage.setVisibility(View.VISIBLE);
				} else {
					mCoverPage.setVisibility(View.VISIBLE);
				}
				mConfigPage.setVisibility(View.GONE);
			}

		});

		mDownloadBtn = (Button) findViewById(R.id.btn_download);
		mDownloadBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Uses the same 20-character UID threshold as onCreate. With a shorter UID, the
				// dialog lets the user kill the process or stay.
				if (Constants.DEVICE_UID.length() >= 20) {
					saveConfigInfos();				
					syncData(1);				
				}else{
					
					
					new AlertDialog.Builder(CoverActivity.this).setTitle("无线网络没有打开")    // 标题
					.setMessage("请确保启动无线网络后再开启程序！你要退出程序么？")                             // 内容                       
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						// 确定按键响应函数
						public void onClick(DialogInterface dialog, int which) {
							
							int pid = android.os.Process.myPid();
							android.os.Process.killProcess(pid);

						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							

						}
					}).show();                    // 显示
				}
			}

		});

		mClearOfflineBtn = (Button) findViewById(R.id.btn_clean_dishes);
		mClearOfflineBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Asks for confirmation before clearing the current desk's orders.
				new AlertDialog.Builder(CoverActivity.this)
						.setTitle("注意")
						.setMessage("确定要清空已点菜品？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									// 确定按键响应函数
									public void onClick(DialogInterface dialog,
											int which) {
										// Clears the dish list and the saved order of the current desk.
										DataStore
												.getInstance()
												.getNowDesk()
												.getDeskDetailInfo()
												.clearDeskOrders();
									}

								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();

			}

		});

		mClearAllBtn = (Button) findViewById(R.id.btn_reset);
		mClearAllBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				new AlertDialog.Builder(CoverActivity.this)
						.setTitle("注意")
						.setMessage("确定要清空所有数据？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									// 确定按键响应函数
									public void onClick(DialogInterface dialog,
											int which) {
										// Sync state and stored data are cleared first, then desk
										// orders and form data. The cover page shows only if
										// clearing forms succeeds, but checkDishData runs in every
										// case and prompts if no dish categories remain.
										SyncManager.getInstance()
												.clearAllDatas();
										DataStore.getInstance().clearAllData();
										try {
											DataStore
													.getInstance()
													.getNowDesk()
													.getDeskDetailInfo()
													.clearDeskOrders();
											VirtualFormDateStore.getInstance()
													.clearAllData();
											showDefaultPage();
										} catch (ResovleXmlException e) {
											e.printStackTrace();
										}
										checkDishData();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();

			}

		});

		mChkAppUpdateBtn = (Button) findViewById(R.id.btn_check_update);
		mChkAppUpdateBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				saveConfigInfos();
				// The flag is set after syncData returns. handler only acts on a queued message
				// processed on the main thread after this click, so it already sees the flag as
				// true.
				syncData(2);
				bSyncAfterQuit = true;

			}

		});
		// The button is wired above but hidden here.
		mChkAppUpdateBtn.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// The Bluetooth connection is dropped before the dialog appears, so it stays disconnected
		// even if the user answers no.
		BlueToothService mBTService = DataStore.getInstance().getmBTService();
		if (mBTService != null)
			mBTService.DisConnected();
		
		new AlertDialog.Builder(CoverActivity.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.alert_dialog_quit_title)
				.setMessage(R.string.alert_dialog_quit_msg)
				.setPositiveButton(R.string.alert_dialog_yes,
						new DialogInterface.OnClickListener() {

							// Yes clears all data and kills the process; the finish call follows
							// the kill.
							public void onClick(DialogInterface dialog,
									int whichButton) {
								DataStore.getInstance().clearAllData();
								android.os.Process
										.killProcess(android.os.Process.myPid());
								CoverActivity.this.finish();
							}

						}).setNegativeButton(R.string.alert_dialog_no,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
							}

						}).show();
	}

	public void showDefaultPage() {
		// Clearing isUseInter sends later Return, Finish and onStart handling to the cover page
		// instead of the form.
		setUseInter(false);
		if (mInterfacePage != null)
			mInterfacePage.setVisibility(View.GONE);
		if (mCoverPage != null)
			mCoverPage.setVisibility(View.VISIBLE);
		if (mConfigPage != null)
			mConfigPage.setVisibility(View.GONE);
	}

	/**
	 * Opens a dish as a new entry at position 0 and releases all forms; this activity is not
	 * finished.
	 */
	public void showDishDlg(String caipID) {
		Constants.getFormHeight(this);
		Intent intent = new Intent(this, DishDetailActivity.class);
		intent.putExtra("type", "new");
		intent.putExtra("dishId", caipID);
		intent.putExtra("position", 0);
		startActivity(intent);

		try {
			VirtualFormDateStore.getInstance().releaseAllForm();
		} catch (ResovleXmlException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
					
			}

		try {
			VirtualFormDateStore.getInstance().clearAllData();
		} catch (ResovleXmlException e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	private void saveConfigInfos() {
		String serverAddress = mServerAddress.getText().toString();

		SharedPreferences.Editor editor = settings.edit();
		// An empty address is not written, so the previously stored one stays. MainClient is still
		// initialised with the text as typed, even when it is empty.
		if (!TextUtils.isEmpty(serverAddress)) {
			editor.putString("server_address", serverAddress);
		}
		MainClient.getInstance().init(Constants.DEVICE_UID, "pda",serverAddress, 7990, null);
		editor.putString("server_adr_backup",
				mServerAddressBackup.getText().toString());
		// The timeout is stored as text; the number itself reaches DataStore through the watcher
		// in initConfigPage.
		editor.putString("timeout", mServerTimeOut.getText().toString());
		editor.putBoolean("yuyan", mChkChangeLanguage.isChecked());
		editor.putBoolean("bluetooth", mUseBlueToothPrint.isChecked());
		editor.commit();
	}

	public String getLocalIpAddress() {
		try {
			List<NetworkInterface> nilist = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface ni : nilist) {
				List<InetAddress> ialist = Collections.list(ni
						.getInetAddresses());
				for (InetAddress address : ialist) {
					if (!address.isLoopbackAddress()) {
						String ipv4 = address.getHostAddress();
						if (InetAddressUtils.isIPv4Address(ipv4))
							return ipv4;
					}
				}

			}
		} catch (SocketException ex) {
			Log.e("LOG_TAG", ex.toString());
		}
		return null;
	}

	private void initConfigPage() {

		// 服务器地址
		mServerAddress = (EditText) findViewById(R.id.server_address_edit);
		mServerAddressBackup = (EditText) findViewById(R.id.server_address_edit_backup);

		mServerAddress.setText(settings.getString("server_address",
				"192.168.0.1"));
		mServerAddressBackup.setText(settings.getString("server_adr_backup",
				""));

		// 连接超时
		mServerTimeOut = (EditText) findViewById(R.id.server_timeout_edit);
		// The text is set before the watcher is attached, so this initial value does not reach
		// setTimelimit.
		mServerTimeOut.setText(settings.getString("timeout", "10"));
		// Empty text sets the limit to 0; other text is parsed as a decimal integer, e.g. "15"
		// gives 15. A number too large for an int leaves the limit as it was.
		mServerTimeOut.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				if (mServerTimeOut.getText().toString().equals(""))
					DataStore.getInstance().setTimelimit(0);
				else
					try {
						DataStore.getInstance().setTimelimit(
								Integer.parseInt(mServerTimeOut.getText()
										.toString()));
					} catch (NumberFormatException e) {
					}
			}

		});

		// 设备号
		mDeviceNumber = (EditText) findViewById(R.id.device_number_edit);
		// Shows the UID as resolved in onCreate.
		mDeviceNumber.setText(Constants.DEVICE_UID);

		// 语言
		mChkChangeLanguage = (CheckBox) findViewById(R.id.yuyan_chkbox);
		mChkChangeLanguage.setChecked(settings.getBoolean("yuyan", false));

		// A language change takes effect at once, but it is only stored when Finish, Download or
		// check-update calls saveConfigInfos.
		mChkChangeLanguage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					Resources resources = getResources();
					Configuration config = resources.getConfiguration();
					DisplayMetrics dm = resources.getDisplayMetrics();
					config.locale = Locale.ENGLISH;
					resources.updateConfiguration(config, dm);
					flash();
				} else {
					Resources resources = getResources();
					Configuration config = resources.getConfiguration();
					DisplayMetrics dm = resources.getDisplayMetrics();
					config.locale = Locale.SIMPLIFIED_CHINESE;
					resources.updateConfiguration(config, dm);
					flash();
				}
			}

		});
		
		// 蓝牙打印
		mUseBlueToothPrint = (CheckBox) findViewById(R.id.bluetooth_chkbox);
		mUseBlueToothPrint.setChecked(settings.getBoolean("bluetooth", false));

		// Changes USEBLUETOOTH at once; as with language, the choice is only stored by
		// saveConfigInfos.
		mUseBlueToothPrint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
				     Constants.USEBLUETOOTH=true;
				    setBlueToothConnectVisible();
					} else {
						setBlueToothConnectInVisible();
						Constants.USEBLUETOOTH=false;
					}

			}

		});
		mLocalSetting = (TextView) findViewById(R.id.local_config_setting);
		// If no IPv4 address is found, getLocalIpAddress returns null and the string shows "null".
		String txt = "本设备地址：" + getLocalIpAddress();
		txt += "    屏幕：" + Constants.DISPLAY_METRICS.widthPixels + "X"
				+ Constants.DISPLAY_METRICS.heightPixels + " 密度:"
				+ Constants.DISPLAY_METRICS.densityDpi;
		mLocalSetting.setText(txt);

	}

        private void addShortCut() {    
                    if(FunctionUtil.hasShortcut(this)){    
                        return;    
                    }    
            //创建快捷方式的Intent    
            Intent shortcutIntent = new Intent(    
                          "com.android.launcher.action.INSTALL_SHORTCUT");    
            //不允许重复创建    
            shortcutIntent.putExtra("duplicate", false);     
            //需要现实的名称    
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));     
            //快捷图片    
			Parcelable icon = Intent.ShortcutIconResource.fromContext(this,R.drawable.icon);     
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);    
            Intent intent = new Intent(Intent.ACTION_MAIN);//启动程序    
            intent.addCategory(Intent.CATEGORY_LAUNCHER);     
            ComponentName comp = new ComponentName(this.getPackageName(), this.getPackageName()+ ".CoverActivity");     
            intent.setComponent(comp);     
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,intent);      
            //发送广播    
            sendBroadcast(shortcutIntent);     
    }  

    
	@Override
	public void onStart() {
		super.onStart();
		lunxunTimer();
		checkDishData();
		if (isUseInter()) {
			try {
				VirtualFormDateStore.getInstance().showForm();
			} catch (ResovleXmlException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		if (timer == null) {
			lunxunTimer();
					
			}
		checkDishData();
	}

	// 查检菜单必须的数据
	private void checkDishData() {
		List<DishCategoryInfo> dishCategoryInfos = dishesDataStore
				.getAllDishCategoryInfos();
		// 如果没有菜品种类信息，提示进行更新
		if (dishCategoryInfos.size() <= 0) {
			new AlertDialog.Builder(this)
					.setTitle(getText(R.string.no_dishes_dialog_title))
					.setMessage(getText(R.string.no_dishes_dialog_message))
					.setPositiveButton(getText(R.string.ok_button_label),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 拷贝数据库到指定位置
									CopyAssets("data", Constants.DISHES_DATA_PATH);
									CopyAssets("databases",
											Constants.DATABASE_PATH);
									CopyAssets("images",
											Constants.DISHES_IMAGE_PATH);
									CopyAssets("skins", Constants.SKINS_PATH);
									dialog.dismiss();
									exitDishesApp();
								}
							})
					.setNegativeButton(getText(R.string.cancel_button_label),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		}
	}

	void showToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	public void showToast(int id) {
		Toast.makeText(this, id, Toast.LENGTH_LONG).show();
	}

	/**
	 * 同步数据
	 */
	private void syncData(int downloadtype) {
		if (!bSyncing) {
			SyncManager smgr = SyncManager.getInstance();
			smgr.setSyncCompleteCallback(this);

			if (downloadtype == 2)
				mProgressDialog
						.setMessage(getText(R.string.progress_appupdate_message));
			else
				mProgressDialog
						.setMessage(getText(R.string.progress_dialog_message));

			mProgressDialog.show();
			bSyncing = true;
		
			MainClient.getInstance().init(Constants.DEVICE_UID, "pda",settings.getString("server_address", ""), 7990, null);
			try {
				MainClient.getInstance().xCheck("", "");
			} catch (ServerMsgException e1) {
				e1.printStackTrace();
			}
			smgr.syncDates("", "", downloadtype);
		}
	}

	// / 拷贝数据库到指定的文件夹
	private void CopyAssets(String assetDir, String dir) {
		String[] files;
		try {
			files = this.getResources().getAssets().list(assetDir);
		} catch (IOException e1) {
			// If the asset folder cannot be listed, nothing is copied and no directory is made.
			return;
		}
		File mWorkingPath = new File(dir);
		// if this directory does not exists, make one.
		if (!mWorkingPath.exists()) {
			mWorkingPath.mkdirs();
		}

		for (int i = 0; i < files.length; i++) {
			try {
				String fileName = files[i];
				// names containing '.' are treated as files, others as folders.
				if (fileName.contains(".")) {
					File outFile = new File(mWorkingPath, fileName);
					if (outFile.exists())
						outFile.delete();
					InputStream in = null;
					if (assetDir.length() != 0)
						in = getAssets().open(
								assetDir + "/" + fileName);
					else
						in = getAssets().open(fileName);
					OutputStream out = new FileOutputStream(outFile);
					try {
						// Transfer bytes from in to out
						byte[] buf = new byte[1024];
						int len;
						// read returns -1 at end of stream; the loop also stops on 0.
						while ((len = in.read(buf)) > 0) {
							out.write(buf, 0, len);
						}
					} finally {
						in.close();
						out.close();
					}
				} else {
					/*
					 * if it is folder give a recursive call of copy
					 */
					if (assetDir.length() == 0)
						CopyAssets(fileName, dir + fileName + "/");
					else
						CopyAssets(assetDir + "/" + fileName, dir + fileName
								+ "/");
				}
			} catch (FileNotFoundException e2) {
				// A failure on one entry is printed and the loop goes on to the next entry.
				e2.printStackTrace();
			} catch (IOException e3) {
				e3.printStackTrace();
			}
		}
	}

	/**
	 * Reloads dish data, clears the busy flag and closes the progress dialog. The page choice is
	 * then left to handler, which runs on the main thread where the activity built it.
	 */
	public void onSyncCompleted() {
		// 重新初始化
		DataStore.getInstance().initDishesData();
		bSyncing = false;
		mProgressDialog.dismiss();

		handler.sendEmptyMessage(0);
	}

	public void exitDishesApp() {
		// The dialog offers only a confirm button, and pressing it kills the process.
		new AlertDialog.Builder(this).setTitle("注意")
				.setMessage("更新程序后需要重新启动应用！\n按确定关闭程序！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					// 确定按键响应函数
					public void onClick(DialogInterface dialog, int which) {
						
						int pid = android.os.Process.myPid();
						android.os.Process.killProcess(pid);

					}
				}).show();// 显示

	}

        /**
         * Only btPrintConnect is toggled; the other three printer buttons keep their visibility.
         */
        private void setBlueToothConnectVisible(){
        	
        	btPrintConnect.setVisibility(View.VISIBLE);
        }
        private void setBlueToothConnectInVisible(){
        	
        	btPrintConnect.setVisibility(View.GONE);
        }

        private String getRealPathFromURI(Uri contentUri) { 
            String[] proj = { MediaStore.Images.Media.DATA }; 
            CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null); 
            Cursor cursor = loader.loadInBackground(); 
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
            cursor.moveToFirst(); 
            return cursor.getString(column_index); 
        } 
        /**
         * Does nothing unless Constants.ISLUNXUN is set and no timer exists. The first poll runs
         * at once and then repeats every IDLE seconds; for example, IDLE 30 gives a 30000 ms
         * period.
         */
        private void lunxunTimer() {
        	if(Constants.ISLUNXUN){
        	if (timer == null) {
        		timer = new Timer();
        		timer.schedule(new TimerTask() {
					// Runs on the Timer's thread. The list and message are reset before the
					// request, so a failed call leaves an empty list and handlerLunxun shows
					// nothing.
					public void run() {
						yichucais = new ArrayList<YiChuCai>();
		        		message="";
		        		try {
		        			yichucais = MainClient.getInstance().getYiChuCai(DataStore.getInstance().getNowDesk().getDeskDetailInfo().getId(), DataStore.getInstance().getNowDesk().getDeskDetailInfo().getmConsumeId());
						} catch (ServerMsgException e) {
							e.printStackTrace();
						}
						
						handlerLunxun.sendEmptyMessage(0);
					}
				}, 0,Constants.IDLE*1000);
        	}
        	}
        		
		}
	}
