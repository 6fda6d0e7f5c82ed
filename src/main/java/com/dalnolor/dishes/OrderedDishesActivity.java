/*
 * Drives the screen that shows the current desk's ordered dishes and lets a logged-in worker send,
 * pay, print and rework that order. Every action reads and changes the shared current desk held by
 * DataStore, whose detail list of DeskDishInfo entries is what OrderedDishesAdapter draws, and
 * most actions end with flashDish so the list, total and desk lines redraw. Server work goes
 * through MainClient; after most server changes the desk detail is fetched again and keepUnsent
 * carries the entries not yet sent into it. Sending runs sendOrder, which makes sure of a login
 * and a desk, then sendOrderData, which places either a plain order or, when the pay flag is set,
 * a paid one. A timer started from onStart polls for dishes that have left the kitchen and hands
 * the result to a Handler that shows them with a sound.
 */
package com.dalnolor.dishes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnolor.dishes.abstracttool.LoginTool;
import com.dalnolor.dishes.abstracttool.NumberWriteTool;
import com.dalnolor.dishes.abstracttool.SelectAllKouwTool;
import com.dalnolor.dishes.adapter.OrderedDishesAdapter;
import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.datastore.IDishesDataStore;
import com.dalnolor.dishes.print.BlueToothService;
import com.dalnolor.dishes.proto.main.MainClient;
import com.dalnolor.dishes.proto.main.ServerMsgException;
import com.dalnolor.dishes.vo.DeskDetailInfo;
import com.dalnolor.dishes.vo.DeskDishInfo;
import com.dalnolor.dishes.vo.DeskInfo;
import com.dalnolor.dishes.vo.DishInfo;
import com.dalnolor.dishes.vo.FaSetMealInfo;
import com.dalnolor.dishes.vo.FlavorInfo;
import com.dalnolor.dishes.vo.ReasonInfo;
import com.dalnolor.dishes.vo.SelloutInfo;
import com.dalnolor.dishes.vo.YiChuCai;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 点菜界面
 */
public class OrderedDishesActivity extends Activity {

    /** 打印参数 **/
    private static int nTextAlign = 0;
    /**
     * The print parameters are static, so every instance shares them. blueToothPrint copies them
     * into its command bundles, and nothing in this class assigns them after their start values.
     */
    private static int nRightSpace = 0;
    /**
     * nLineHeight is the only print parameter with a non-zero start value, and it goes to the
     * line-height command unchanged.
     */
    private static int nLineHeight = 32;
    private static int nScaleTimesWidth = 0;
    private static int nScaleTimesHeight = 0;
    private static int nFontSize = 0;
    private static int nFontStyle = 0;

    private ListView orderedDishesListView;
    private OrderedDishesAdapter mAdapter;
    private TextView totalPriceText;
    private Button etDesk;
    private TextView fuWuYuanName;
    private Button etkefu;

    private Button mOrderBtn;
    private Button mSendBtn;
    /**
     * Dish catalogue store, taken once in onCreate; the sellout list, the copied dishes and the
     * catalogue lookups in the sellout dialog all go through it.
     */
    private IDishesDataStore mDishesDataStore;
    /**
     * Read in onCreate and read again from the store each time the sellout list is opened, so that
     * dialog shows the store's latest list.
     */
    private List<SelloutInfo> sellOutInfos;
    private Button mOtherFunction;

    /**
     * Polling timer, created at most once by lunxunTimer and cancelled by the continue button and
     * by onDestroy.
     */
    private Timer timer;
    /**
     * Replaced on the timer thread at each poll and read by handlerLunxun when message 0 arrives.
     */
    private ArrayList<YiChuCai> yichucais;
    /**
     * Sound played by handlerLunxun each time a poll finds served dishes.
     */
    private MediaPlayer musicPlayer;

    /**
     * msg and errmsg carry the server's success text and the failure text from sendOrderData's
     * action step to its Done step; each send empties both before its requests.
     */
    private String msg = "";
    private String errmsg = "";
    /**
     * Set only by the pay dialog's confirm button. While it is true, the next sendOrderData makes
     * a paid order instead of a plain one.
     */
    private boolean payOrder = false;
    /**
     * Amount typed into the pay dialog, parsed again on every edit of the box.
     */
    private float payPrice = 0;
    /**
     * Amount due, worked out once when the pay dialog opens and passed with payPrice to the
     * paid-order request; showTotalPrice has a separate local of the same name.
     */
    private float tPrice = 0;
    /**
     * Text of the served-dish notice; the poll empties it and handlerLunxun builds it up line by
     * line.
     */
    private String message = "";

    /**
     * Registers the activity in the app's list, picks the small or full layout by screen width,
     * wires every button and fills the first status lines. The list stays bound to one adapter for
     * the life of the activity, so later changes only need notifyDataSetChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DishesApp.getInstance().getActivityList().add(this);

        // The player is made here, before onStart can start any poll, since handlerLunxun starts
        // it whenever served dishes arrive.
        musicPlayer = MediaPlayer.create(this, R.raw.clear);
        musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Screens narrower than 720 pixels get the 320p layouts. The same width test below picks
        // the matching header, so the two tests must stay in step or the header will not match the
        // rows.
        if (Constants.DISPLAY_METRICS.widthPixels < 720)
            setContentView(R.layout.ordered_dishes320p);
        else
            setContentView(R.layout.ordered_dishes);

        // The catalogue store and the sellout list are read once here; the sellout dialog reads
        // the list again when opened.
        mDishesDataStore = DataStore.getInstance().getDishesDataStore();
        sellOutInfos = mDishesDataStore.getAllSelloutInfos();

        orderedDishesListView = (ListView) findViewById(R.id.ordered_dishes_listview);

        View header = null;
        if (Constants.DISPLAY_METRICS.widthPixels < 720)
            header = getLayoutInflater().inflate(R.layout.ordered_dish_header320p,
                    orderedDishesListView, false);
        else
            header = getLayoutInflater().inflate(R.layout.ordered_dish_header,
                    orderedDishesListView, false);
        // The header is added before setAdapter, which older Android versions require for ListView
        // headers, and it takes list position 0 ahead of the dish rows.
        orderedDishesListView.addHeaderView(header);

        // The adapter gets only the activity; the list redraws when flashDish or another
        // notifyDataSetChanged call asks for it, not on its own.
        mAdapter = new OrderedDishesAdapter(this);
        orderedDishesListView.setAdapter(mAdapter);
        // A transparent cache color hint stops a solid background being drawn while scrolling.
        orderedDishesListView.setCacheColorHint(Color.TRANSPARENT);

        totalPriceText = (TextView) findViewById(R.id.ordered_dishes_total_price_text);
        etDesk = (Button) findViewById(R.id.ordered_dishes_desk_number_text);
        etkefu = (Button) findViewById(R.id.ordered_kefu);
        mOrderBtn = (Button) findViewById(R.id.btn_continue);
        mSendBtn = (Button) findViewById(R.id.btn_send);
        fuWuYuanName = (TextView) findViewById(R.id.ordered_dishes_fuwuyuan_name);

        mOtherFunction = (Button) findViewById(R.id.btn_otherfunction);

        // The login button toggles the worker session. When logged in it logs out at once;
        // otherwise it asks for a login through LoginTool. Either way showKefu then redraws the
        // button text, the name line and the other-functions button.
        etkefu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (DataStore.getInstance().ismIsfuwuyuan()) {
                    DataStore.getInstance().setmIsfuwuyuan(false);
                    new AlertDialog.Builder(OrderedDishesActivity.this)
                            .setTitle("注销成功")
                            .setMessage("已成功注销")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                int which) {
                                            dialog.cancel();
                                        }
                                    }).show();
                    // Runs right after the notice is shown, not after it is closed, so the button
                    // and menu change while the notice is still on screen.
                    showKefu();
                } else {

                    // The login flag is set only inside OnOk, so cancelling the login prompt
                    // leaves the worker logged out and the menu hidden.
                    new LoginTool(false) {
                        @Override
                        public void OnOk() {
                            DataStore.getInstance().setmIsfuwuyuan(true);
                            new AlertDialog.Builder(OrderedDishesActivity.this)
                                    .setTitle("登录成功")
                                    .setMessage("已成功登录")
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which) {
                                                    dialog.cancel();
                                                }
                                            }).show();
                            showKefu();
                        }

                        public void OnCancel() {
                        }
                    }.loginShow(OrderedDishesActivity.this);
                }
            }
        });

        // Going back to the dish menu clears every flavor's selected mark and the whole-table
        // requirement text, stops polling and finishes this screen, so MainActivity starts with no
        // leftover selections.
        mOrderBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                List<FlavorInfo> mFlavorInfos = DataStore.getInstance().getDishesDataStore().getAllFlavorInfos();
                for (FlavorInfo flavorInfo : mFlavorInfos) {
                    flavorInfo.setSelected(false);
                }
                Constants.ZHENGZHUOYAOQIU = "";
                // The poll is stopped here, before finish, rather than left to onDestroy.
                if (timer != null) {
                    timer.cancel();
                }
                Intent intent = new Intent(OrderedDishesActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Sending first looks for variable-price dishes with no price and asks for confirmation
        // before calling sendOrder; with none found, it sends straight away.
        mSendBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A plain send is never a payment, even after a payment that was cancelled or
                // failed.
                payOrder = false;
                boolean isHaveShiJia = false;
                // An entry counts only when both hold: a price of 0 or less and the variable-price
                // flag. A variable-price dish priced at 12, or a fixed dish at 0, passes without
                // the prompt.
                for (DeskDishInfo ddi : DataStore.getInstance().getNowDesk().getDeskDetailInfo().getmDeskDishInfos()) {
                    if(ddi.getmPrice() <= 0 && ddi.ismIsVariablePrice()) {
                        isHaveShiJia = true;
                    }
                }
                if(isHaveShiJia) {
                    new AlertDialog.Builder(OrderedDishesActivity.this)
                        .setTitle("提示")
                        .setMessage("有时价菜未填写价格，您确定要下单吗?")
                        .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                    sendOrder();
                                }

                            })
                        .setNegativeButton("取消", null).show();
                } else {
                    sendOrder();
                }
            }
        });

        // The desk button asks for a login, then opens the desk picker with its third argument
        // true. Picking a desk runs recoverOrders on it, either way of closing the picker redraws
        // the screen, and a reservation opens ReserveActivity for the picked desk.
        etDesk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                new LoginTool(false) {
                    @Override
                    public void OnOk() {
                        IRoomDeskDialogListener listener = new IRoomDeskDialogListener() {

                            @Override
                            public void onOkClick(String data) {
                            }

                            @Override
                            public void onCancelClick() {
                            }
                        };

                        new RoomDeskDialog(OrderedDishesActivity.this, listener, true) {
                            @Override
                            public void OnOk() {
                                // selectDesk and context are members of RoomDeskDialog itself,
                                // filled by the picker.
                                recoverOrders(selectDesk, context);
                            }

                            @Override
                            public void finishSelectDeskOk() {
                                flashDish();
                            }

                            @Override
                            public void finishSelectDeskCancel() {
                                flashDish();
                            }

                            @Override
                            public void startReserve() {
                                Intent intent = new Intent();
                                intent.setClass(context, ReserveActivity.class);
                                // The reservation screen gets the picked desk's name and
                                // isYuDingDaoru set to false.
                                intent.putExtra("deskName", selectDesk.getName());
                                intent.putExtra("isYuDingDaoru", false);
                                context.startActivity(intent);
                                flashDish();
                            }

                        }.show();
                        // showDialog(0) runs right after the picker is shown, through the
                        // activity's managed-dialog mechanism with id 0.
                        showDialog(0);
                    }

                    @Override
                    public void OnCancel() {
                    }
                }.loginShow(OrderedDishesActivity.this);
            }
        });

        // The other-functions button, visible only while a worker is logged in, opens a list whose
        // position decides the action below. Both label arrays must keep the same order, since the
        // handler tests which from 0 to 15.
        mOtherFunction.setOnClickListener(new OnClickListener() {
            // Rebuilt on every click so the restore label carries the current deleted count.
            String[] str = null;

            @Override
            public void onClick(View v) {
                // Both lists are read once per click and captured by the handlers below, so
                // restore, copy and paste act on the desk that was current when the menu opened,
                // even if a later action changes the current desk.
                final List<DeskDishInfo> mOrderedDishInfos = DataStore.getInstance().getNowDesk()
                        .getDeskDetailInfo().getmDeskDishInfos(); // 存放已点菜
                final List<DeskDishInfo> mDeletedDishInfo = DataStore.getInstance().getNowDesk()
                        .getDeskDetailInfo().getmDeletedDishInfos();
                // With no deleted list the restore label shows 0; otherwise it shows the list's
                // size, e.g. 3 deleted entries give a label with [3].
                if (mDeletedDishInfo == null) {
                    str = new String[] {
                            "结账付款",
                            "打印账单",
                            "还原已删除列表0道菜",
                            "复制菜单",
                            "黏贴菜单",
                            "划菜",
                            "并台",
                            "全部删除",
                            "全部叫起",
                            "全部即起",
                            "整桌要求",
                            "清空桌台",
                            "换台",
                            "赠送菜肴",
                            "查看沽清列表",
                            "扫一扫"
                    };
                } else {
                    str = new String[] { "结账付款", "打印账单",
                            "还原已删除列表[" + mDeletedDishInfo.size() + "]道菜", "复制菜单", "黏贴菜单", "划菜", "并台",
                            "全部删除", "全部叫起", "全部即起", "整桌要求", "清空桌台", "换台", "赠送菜肴", "查看沽清列表", "扫一扫"
                    };
                }
                new AlertDialog.Builder(OrderedDishesActivity.this)
                        .setTitle("请选择您需要的功能")
                        .setItems(str, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Pay: the amount due is fixed when the dialog opens and stays
                                // fixed while it is up; typing only updates the due and change
                                // lines, and the confirm button compares against that fixed
                                // amount.
                                if (which == 0) {
                                    LayoutInflater factory = LayoutInflater.from(OrderedDishesActivity.this);
                                    View view = factory.inflate(R.layout.pay, null);
                                    final EditText et = (EditText) view.findViewById(R.id.pay_et);
                                    final TextView yingfu = (TextView) view.findViewById(R.id.pay_yingfu);
                                    final TextView zhaoling = (TextView) view.findViewById(R.id.pay_zhaoling);

                                    DeskInfo desk = DataStore.getInstance().getNowDesk();
                                    tPrice = desk.getDeskDetailInfo().getPayFor();
                                    for (DeskDishInfo dish : desk.getDeskDetailInfo().getmDeskDishInfos()) {
                                        // The amount due is the server's payable figure plus
                                        // getAllPrice of every state 101 entry, the entries the
                                        // delete-all prompt calls not yet ordered. Each entry adds
                                        // its whole amount. Example: a payable 120 with unsent
                                        // entries of 2 at 9 and 1 at 12 gives 150.
                                        if (dish.getmState() == DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED) {
                                            tPrice += dish.getAllPrice();
                                        }
                                    }
                                    // The DecimalFormat pattern drops trailing zeros and prints at
                                    // most four decimal places, so 150.0 shows as 150 and 12.5 as
                                    // 12.5.
                                    yingfu.setText("应付金额:"
                                            + new DecimalFormat("####.####").format(tPrice)
                                            + "元");

                                    et.addTextChangedListener(new TextWatcher() {

                                        @Override
                                        public void onTextChanged(CharSequence s, int start,
                                                int before, int count) {
                                        }

                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start,
                                                int count, int after) {
                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {
                                            String payStr = et.getText().toString();
                                            // An empty box hides the change line and leaves
                                            // payPrice at its last value; the confirm check tests
                                            // for empty text itself, so that old value cannot pass
                                            // it.
                                            if (payStr.equals("")) {
                                                zhaoling.setVisibility(View.GONE);
                                            } else {
                                                // With tPrice at 150 and input "200", the change
                                                // line shows 50. Any input below 150 hides the
                                                // change line.
                                                // Text that is not yet a number, such as ".", counts
                                                // as 0.
                                                try {
                                                    payPrice = Float.parseFloat(payStr);
                                                } catch (NumberFormatException e) {
                                                    payPrice = 0;
                                                }
                                                // An amount equal to the due takes the else branch
                                                // and shows change 0.
                                                if (payPrice < tPrice) {
                                                    yingfu.setVisibility(View.VISIBLE);
                                                    zhaoling.setVisibility(View.GONE);
                                                    yingfu.setText("应付金额:"
                                                            + new DecimalFormat("####.####").format(tPrice)
                                                            + "元");
                                                } else {
                                                    yingfu.setVisibility(View.VISIBLE);
                                                    yingfu.setText("应付金额:"
                                                            + new DecimalFormat("####.####").format(tPrice)
                                                            + "元");
                                                    zhaoling.setVisibility(View.VISIBLE);
                                                    zhaoling.setText("找零:"
                                                            + new DecimalFormat("####.####").format(payPrice - tPrice)
                                                            + "元");
                                                }
                                            }
                                        }
                                    });
                                    // The confirm button either refuses an amount below the due or
                                    // starts the send; the reflection steps in both buttons decide
                                    // whether the dialog closes after the click.
                                    new AlertDialog.Builder(OrderedDishesActivity.this)
                                            .setTitle("请输入付款金额(元)。")
                                            .setView(view)
                                            .setPositiveButton(
                                                    R.string.ok_button_label,
                                                    new DialogInterface.OnClickListener() {

                                                        public void onClick(
                                                                DialogInterface dialog, int whichButton) {

                                                            // Refused when the box is empty or payPrice is below
                                                            // tPrice; e.g. with 150 due, 149.5 is refused and
                                                            // 150 is accepted.
                                                            if (et.getText().toString().equals("")
                                                                    || payPrice < tPrice) {
                                                                // The error mark appears on the amount box, which
                                                                // stays visible because of the step below.
                                                                et.setError("支付金额不足！");
                                                                try {
                                                                    // Looks up mShowing on the dialog's superclass by
                                                                    // reflection. Any failure, such as the field not
                                                                    // being found, is only printed, and the dialog then
                                                                    // closes after the click as an AlertDialog button
                                                                    // normally does.
                                                                    Field field = dialog.getClass()
                                                                            .getSuperclass()
                                                                            .getDeclaredField(
                                                                                    "mShowing");
                                                                    field.setAccessible(true);
                                                                    // 将mShowing变量设为false，使对话框保持显示
                                                                    field.set(dialog, false);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            } else {
                                                                // This makes sendOrderData call newPayOrder with
                                                                // payPrice and tPrice instead of newOrder.
                                                                // sendOrderData sets the flag back to false once its
                                                                // requests succeed, and the send button clears it.
                                                                payOrder = true;

                                                                // Same variable-price check as the send button, made
                                                                // after the pay flag is set, so the sendOrder it
                                                                // leads to places a paid order.
                                                                boolean isHaveShiJia = false;
                                                                for (DeskDishInfo ddi : DataStore
                                                                        .getInstance().getNowDesk()
                                                                        .getDeskDetailInfo()
                                                                        .getmDeskDishInfos()) {
                                                                    if (ddi.getmPrice() <= 0
                                                                            && ddi.ismIsVariablePrice()) {
                                                                        isHaveShiJia = true;
                                                                    }
                                                                }
                                                                if (isHaveShiJia) {
                                                                    new AlertDialog.Builder(
                                                                            OrderedDishesActivity.this)
                                                                            .setTitle("提示")
                                                                            .setMessage(
                                                                                    "有时价菜未填写价格，您确定要下单吗?")
                                                                            .setPositiveButton(
                                                                                    "确定",
                                                                                    new DialogInterface.OnClickListener() {
                                                                                        @SuppressWarnings("deprecation")
                                                                                        @Override
                                                                                        public void onClick(
                                                                                                DialogInterface dialog,
                                                                                                int which) {
                                                                                            sendOrder();
                                                                                        }
                                                                                    })
                                                                            .setNegativeButton(
                                                                                    "取消", null)
                                                                            .show();
                                                                } else {
                                                                    sendOrder();
                                                                }

                                                                // Puts mShowing back to true so the dialog closes
                                                                // after this click, undoing any earlier refusal that
                                                                // set it to false.
                                                                try {
                                                                    Field field = dialog.getClass()
                                                                            .getSuperclass()
                                                                            .getDeclaredField(
                                                                                    "mShowing");
                                                                    field.setAccessible(true);
                                                                    // 将mShowing变量设为true，使对话框可以关闭
                                                                    field.set(dialog, true);
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }

                                                                // Hides the soft keyboard left open by the amount
                                                                // box, using InputMethodManager's toggle with
                                                                // HIDE_IMPLICIT_ONLY.
                                                                closeKeyboard(OrderedDishesActivity.this);
                                                            }
                                                        }
                                                    })
                                            .setNegativeButton(
                                                    R.string.cancel_button_label,
                                                    new DialogInterface.OnClickListener() {

                                                        public void onClick(
                                                                DialogInterface dialog, int whichButton) {
                                                            // Cancel restores mShowing too, so a dialog held
                                                            // open by an earlier refusal can still be closed
                                                            // with this button.
                                                            try {
                                                                Field field = dialog.getClass()
                                                                        .getSuperclass()
                                                                        .getDeclaredField(
                                                                                "mShowing");
                                                                field.setAccessible(true);
                                                                // 将mShowing变量设为true，使对话框可以关闭
                                                                field.set(dialog, true);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    })
                                            .show();
                                } else if (which == 1) {
                                    // Print bill: a desk with an empty id does nothing. Without
                                    // the Bluetooth setting the server prints the bill after a
                                    // login; with it the bill text goes to the local printer
                                    // through print, with no login.
                                    final DeskInfo desk = DataStore.getInstance().getNowDesk();
                                    if (desk.getId().equals("")) {
                                        return;
                                    }
                                    if (!Constants.USEBLUETOOTH) {
                                        new LoginTool(false) {
                                            @Override
                                            public void OnOk() {
                                                try {
                                                    // The server gets the whole desk detail; a server
                                                    // error is shown in a dialog with its message and
                                                    // nothing is retried.
                                                    MainClient.getInstance().xPrintBill(desk.getDeskDetailInfo());
                                                } catch (ServerMsgException e) {
                                                    new AlertDialog.Builder(OrderedDishesActivity.this)
                                                            .setTitle("提示")
                                                            .setMessage(e.getMessage())
                                                            .setPositiveButton("确定",
                                                                    new DialogInterface.OnClickListener() {

                                                                        @Override
                                                                        public void onClick(DialogInterface dialog,
                                                                                            int which) {
                                                                            dialog.cancel();
                                                                        }
                                                                    }).show();
                                                }
                                            }

                                            @Override
                                            public void OnCancel() {

                                            }
                                        }.loginShow(OrderedDishesActivity.this);
                                    } else {
                                        print(desk);
                                    }
                                } else if (which == 2) {

                                    // Restored entries go to the end of the ordered list in their
                                    // deleted order. The deleted list is then emptied, so a second
                                    // restore adds nothing. Without a deleted list there is nothing
                                    // to restore.
                                    if (mDeletedDishInfo == null) {
                                        return;
                                    }
                                    for (DeskDishInfo desk : mDeletedDishInfo) {
                                        mOrderedDishInfos.add(desk);
                                    }
                                    flashDish();
                                    // The list is emptied after the refresh, which only redraws;
                                    // removeAll with the list itself as argument clears every
                                    // entry.
                                    mDeletedDishInfo.removeAll(mDeletedDishInfo);

                                } else if (which == 3) {
                                    // Copy: every entry of the current desk, sent or not, becomes
                                    // a new entry in state DISHSTATE_UNCONFIRMED, and the store
                                    // keeps the result until the next copy, so it can be pasted on
                                    // another desk.
                                    final List<DeskDishInfo> deskdishInfos = new ArrayList<DeskDishInfo>();

                                    for (DeskDishInfo ddi : mOrderedDishInfos) {
                                        final DeskDishInfo deskdishInfo = new DeskDishInfo(ddi);
                                        deskdishInfo.setmState(DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED);
                                        deskdishInfos.add(deskdishInfo);
                                    }
                                    // Each copy replaces the list the store held before.
                                    mDishesDataStore.setmFuZhiDishInfos(deskdishInfos);
                                } else if (which == 4) {

                                    // Paste adds a new DeskDishInfo for each stored entry in state
                                    // DISHSTATE_UNCONFIRMED, in stored order. The stored list
                                    // itself is not changed, so the same copy can be pasted more
                                    // than once.
                                    for (DeskDishInfo ddi : DataStore.getInstance()
                                            .getDishesDataStore()
                                            .getmFuZhiDishInfos()) {
                                        if (ddi.getmState() == DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED) {
                                            final DeskDishInfo deskdishInfo = new DeskDishInfo(ddi);
                                            mOrderedDishInfos.add(deskdishInfo);
                                        }
                                    }

                                    flashDish();
                                } else if (which == 5) {

                                    // Mark served lists only sent entries: states other than
                                    // DISHSTATE_UNCONFIRMED, DISHSTATE_FORSEND and DISHSTATE_VOID,
                                    // and a count above 0.
                                    List<DeskDishInfo> desk = DataStore.getInstance().getNowDesk()
                                            .getDeskDetailInfo()
                                            .getmDeskDishInfos();
                                    final List<DeskDishInfo> desks = new ArrayList<DeskDishInfo>();
                                    for (final DeskDishInfo d : desk) {
                                        if (d.getmState() != DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED
                                                && d.getmState() != DeskDishInfo.DishState.DISHSTATE_FORSEND
                                                && d.getmState() != DeskDishInfo.DishState.DISHSTATE_VOID
                                                && d.getmCount() > 0)
                                            desks.add(d);
                                    }
                                    // names and desks share indices, so the row picked in the
                                    // dialog maps straight to its entry.
                                    final String[] names = new String[desks.size()];

                                    for (int i = 0; i < desks.size(); i++) {
                                        // Each row joins name, flavors, count with 份 and total
                                        // price with 元, split by tabs; the count is a float, so a
                                        // count of 2 shows as 2.0份.
                                        names[i] = desks.get(i).getmDishInfoName()
                                                + "\t\t\t"
                                                + desks.get(i).getmFlavorNames()
                                                + "\t\t\t\t\t"
                                                + desks.get(i).getmCount()
                                                + "份\t\t\t"
                                                + desks.get(i).getAllPrice()
                                                + "元";

                                    }
                                    new AlertDialog.Builder(OrderedDishesActivity.this)
                                            .setTitle("请选择划单菜品")
                                            .setItems(
                                                    names,
                                                    new DialogInterface.OnClickListener() {

                                                        public void onClick(
                                                                DialogInterface dialog, int which) {
                                                            try {
                                                                // The request gets the entry, the desk id, a null
                                                                // and the 划菜 label. A server error is only printed,
                                                                // and the refetch and refresh below still run.
                                                                MainClient.getInstance()
                                                                        .XHastenDish(
                                                                                desks.get(which),
                                                                                DataStore.getInstance()
                                                                                        .getNowDesk()
                                                                                        .getId(),
                                                                                null,
                                                                                "划菜");
                                                            } catch (ServerMsgException e) {
                                                                e.printStackTrace();
                                                            }
                                                            DeskInfo desk = DataStore
                                                                    .getInstance().getNowDesk();
                                                            try {
                                                                // The server's detail replaces the local one, with
                                                                // the unsent entries carried over.
                                                                keepUnsent(desk, MainClient
                                                                        .getInstance()
                                                                        .getDeskDetail(
                                                                                desk.getId(),
                                                                                desk.getDeskDetailInfo().getmConsumeId()));
                                                            } catch (ServerMsgException e) {
                                                                e.printStackTrace();
                                                            }

                                                            flashDish();

                                                        }
                                                    })
                                            .setNegativeButton(R.string.cancel_button_label, null)
                                            .show();

                                } else if (which == 6) {
                                    // Merge desks needs a desk with an id and a login; the picker
                                    // opens with its third argument false.
                                    final DeskInfo desk = DataStore.getInstance().getNowDesk();
                                    if (desk.getId().equals("")) {
                                        return;
                                    }
                                    new LoginTool(false) {
                                        @Override
                                        public void OnOk() {
                                            IRoomDeskDialogListener listener = new IRoomDeskDialogListener() {

                                                @Override
                                                public void onOkClick(String data) {
                                                }

                                                @Override
                                                public void onCancelClick() {
                                                }
                                            };

                                            new RoomDeskDialog(OrderedDishesActivity.this, listener, false) {
                                                @Override
                                                public void OnOk() {

                                                    DeskInfo nowDesk = DataStore.getInstance().getNowDesk();
                                                    // Picking a desk with no id, or the current desk
                                                    // itself, does nothing and makes no server call.
                                                    if (selectDesk.getId().equals("") ||
                                                            nowDesk.getId().equals(selectDesk.getId())) {
                                                        return;
                                                    }
                                                    try {
                                                        // The server merge runs first; if it throws, none of
                                                        // the local swaps below happen and only the error
                                                        // message is shown.
                                                        MainClient.getInstance().xUnionDesk(nowDesk, selectDesk);

                                                        // The two desks swap detail objects, then each
                                                        // detail takes its new owner's id. Example: desk A
                                                        // with detail dA and desk B with dB end as A holding
                                                        // dB under id A and B holding dA under id B, and B
                                                        // becomes the current desk.
                                                        DeskDetailInfo nowDeskD = nowDesk.getDeskDetailInfo();
                                                        nowDesk.setDeskDetailInfo(selectDesk
                                                                .getDeskDetailInfo());
                                                        nowDesk.getDeskDetailInfo().setId(nowDesk.getId());
                                                        selectDesk.setDeskDetailInfo(nowDeskD);
                                                        selectDesk.getDeskDetailInfo().setId(selectDesk.getId());

                                                        // From here the picked desk is current, so the fetch
                                                        // below uses its id and consume id.
                                                        DataStore.getInstance().setmNowDesk(selectDesk);
                                                        new AlertDialog.Builder(OrderedDishesActivity.this)
                                                                .setTitle("提示")
                                                                .setMessage(
                                                                        "桌台[" + nowDesk.getName() + "]与["
                                                                                + selectDesk.getName() + "]并台成功。")
                                                                .setPositiveButton(
                                                                        R.string.ok_button_label,
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(
                                                                                    DialogInterface dialog,
                                                                                    int whichButton) {
                                                                                dialog.cancel();
                                                                            }
                                                                        }).show();
                                                        // selectDesk now holds the former current desk's
                                                        // detail, so that desk's unsent entries are carried
                                                        // into the freshly fetched detail of the merged
                                                        // desk.
                                                        keepUnsent(selectDesk, MainClient
                                                                .getInstance()
                                                                .getDeskDetail(
                                                                        DataStore.getInstance()
                                                                                .getNowDesk()
                                                                                .getId(),
                                                                        DataStore.getInstance()
                                                                                .getNowDesk()
                                                                                .getDeskDetailInfo()
                                                                                .getmConsumeId()));
                                                        flashDish();
                                                    } catch (ServerMsgException e) {
                                                        new AlertDialog.Builder(
                                                                OrderedDishesActivity.this)
                                                                .setTitle("提示")
                                                                .setMessage(e.getMessage())
                                                                .setPositiveButton(
                                                                        R.string.ok_button_label,
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(
                                                                                    DialogInterface dialog,
                                                                                    int whichButton) {
                                                                                dialog.cancel();
                                                                            }
                                                                        }).show();
                                                    }
                                                }

                                                @Override
                                                public void finishSelectDeskOk() {

                                                }

                                                @Override
                                                public void finishSelectDeskCancel() {

                                                }

                                                @Override
                                                public void startReserve() {

                                                }

                                            }.show();
                                        }

                                        @Override
                                        public void OnCancel() {
                                        }
                                    }.loginShow(OrderedDishesActivity.this);
                                } else if (which == 7) {
                                    // Delete all removes every DISHSTATE_UNCONFIRMED entry and
                                    // lowers the desk's dish count by one per removed entry,
                                    // whatever quantity that entry has.
                                    new AlertDialog.Builder(OrderedDishesActivity.this)
                                            .setTitle("是否确定")
                                            .setMessage("您确定要删除所有未下单菜品？")
                                            .setPositiveButton(
                                                    "确定",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog, int which) {
                                                            List<DeskDishInfo> mOrderedDishInfos = DataStore.getInstance().getNowDesk()
                                                                    .getDeskDetailInfo().getmDeskDishInfos();
                                                            for (int i = 0; i < mOrderedDishInfos.size(); i++) {
                                                                DeskDishInfo dish = mOrderedDishInfos.get(i);
                                                                if (dish.getmState() == DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED) {
                                                                    // After a removal the next entry shifts into index
                                                                    // i, so i steps back to test it. Example: [sent,
                                                                    // new, new] removes index 1, then the new entry now
                                                                    // at index 1, leaving [sent] with the count lowered
                                                                    // by 2.
                                                                    mOrderedDishInfos.remove(i);
                                                                    DataStore.getInstance()
                                                                            .getNowDesk().getDeskDetailInfo().setmDishCount(
                                                                            DataStore.getInstance()
                                                                                    .getNowDesk()
                                                                                    .getDeskDetailInfo()
                                                                                    .getmDishCount() - 1);
                                                                    i--;
                                                                }
                                                            }
                                                            flashDish();
                                                        }
                                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                                } else if (which == 8) {
                                    // Hold all sets serving mode 1 on every unsent entry, and the
                                    // immediate option below sets 0; sent entries keep their mode.
                                    new AlertDialog.Builder(OrderedDishesActivity.this)
                                            .setTitle("是否确定")
                                            .setMessage("您确定要将所有未下单菜品叫起？")
                                            .setPositiveButton(
                                                    "确定",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog, int which) {
                                                            List<DeskDishInfo> mOrderedDishInfos = DataStore.getInstance().getNowDesk()
                                                                    .getDeskDetailInfo().getmDeskDishInfos();
                                                            for (int i = 0; i < mOrderedDishInfos.size(); i++) {
                                                                DeskDishInfo dish = mOrderedDishInfos.get(i);
                                                                if (dish.getmState() == DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED) {
                                                                    dish.setmServingMode(1);
                                                                }
                                                            }
                                                            flashDish();
                                                        }
                                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                                } else if (which == 9) {
                                    new AlertDialog.Builder(OrderedDishesActivity.this)
                                            .setTitle("是否确定")
                                            .setMessage("您确定要将所有未下单菜品即起？")
                                            .setPositiveButton(
                                                    "确定",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                DialogInterface dialog, int which) {
                                                            List<DeskDishInfo> mOrderedDishInfos = DataStore.getInstance().getNowDesk()
                                                                    .getDeskDetailInfo().getmDeskDishInfos();
                                                            for (int i = 0; i < mOrderedDishInfos.size(); i++) {
                                                                DeskDishInfo dish = mOrderedDishInfos.get(i);
                                                                if (dish.getmState() == DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED) {
                                                                    dish.setmServingMode(0);
                                                                }
                                                            }
                                                            flashDish();
                                                        }
                                                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                                } else if (which == 10) {
                                    // Whole-table requirement goes through SelectAllKouwTool; on
                                    // OK only the list is redrawn, not the total or desk lines.
                                    new SelectAllKouwTool() {
                                        @Override
                                        public void OnOk() {
                                            mAdapter.notifyDataSetChanged();
                                        }

                                        @Override
                                        public void OnCancel() {
                                        }
                                    }.selectKouwShow(OrderedDishesActivity.this);
                                } else if (which == 11) {

                                    // Clear desk: after a login the server clears the desk's
                                    // detail, the current desk becomes an empty DeskInfo and
                                    // showDialog(0) runs. A server error leaves the desk as it was
                                    // and shows the message.
                                    final DeskInfo desk = DataStore.getInstance().getNowDesk();
                                    if (desk.getId().equals("")) {
                                        return;
                                    }
                                    new LoginTool(false) {

                                        @Override
                                        public void OnOk() {
                                            try {
                                                MainClient.getInstance().xClearDesk(desk.getDeskDetailInfo());
                                                DataStore.getInstance().setmNowDesk(new DeskInfo());
                                                flashDish();
                                                showDialog(0);
                                            } catch (ServerMsgException e) {
                                                new AlertDialog.Builder(OrderedDishesActivity.this)
                                                        .setTitle("失败")
                                                        .setMessage(e.getMessage())
                                                        .setPositiveButton("确定",
                                                                new DialogInterface.OnClickListener() {

                                                                    @Override
                                                                    public void onClick(
                                                                            DialogInterface dialog,
                                                                            int which) {
                                                                        dialog.cancel();
                                                                    }
                                                                }).show();
                                            }
                                        }

                                        @Override
                                        public void OnCancel() {

                                        }
                                    }.loginShow(OrderedDishesActivity.this);
                                } else if (which == 12) {

                                    // Change desk: same checks and detail swap as merging, but
                                    // with the change-desk request and no fresh detail fetched
                                    // afterwards, so the swapped local detail is what the list
                                    // shows.
                                    final DeskInfo desk = DataStore.getInstance().getNowDesk();

                                    if (desk.getId().equals("")) {
                                        return;
                                    }
                                    new LoginTool(false) {
                                        @Override
                                        public void OnOk() {

                                            IRoomDeskDialogListener listener = new IRoomDeskDialogListener() {

                                                @Override
                                                public void onOkClick(String data) {
                                                }

                                                @Override
                                                public void onCancelClick() {
                                                }
                                            };

                                            new RoomDeskDialog(OrderedDishesActivity.this, listener, false) {
                                                @Override
                                                public void OnOk() {
                                                    DeskInfo nowDesk = DataStore.getInstance().getNowDesk();
                                                    if (selectDesk.getId().equals("") ||
                                                            nowDesk.getId().equals(selectDesk.getId())) {
                                                        return;
                                                    }
                                                    try {
                                                        MainClient.getInstance().xChangeDesk(nowDesk, selectDesk);

                                                        DeskDetailInfo nowDeskD = nowDesk.getDeskDetailInfo();
                                                        nowDesk.setDeskDetailInfo(selectDesk
                                                                .getDeskDetailInfo());
                                                        nowDesk.getDeskDetailInfo().setId(nowDesk.getId());
                                                        selectDesk.setDeskDetailInfo(nowDeskD);
                                                        selectDesk.getDeskDetailInfo().setId(selectDesk.getId());

                                                        DataStore.getInstance().setmNowDesk(selectDesk);
                                                        new AlertDialog.Builder(OrderedDishesActivity.this)
                                                                .setTitle("提示")
                                                                .setMessage(
                                                                        "从桌台["
                                                                                + nowDesk.getName() + "]到桌台["
                                                                                + selectDesk.getName() + "]换台成功。")
                                                                .setPositiveButton(
                                                                        R.string.ok_button_label,
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(
                                                                                    DialogInterface dialog,
                                                                                    int whichButton) {
                                                                                dialog.cancel();
                                                                            }
                                                                        }).show();
                                                        flashDish();
                                                    } catch (ServerMsgException e) {
                                                        new AlertDialog.Builder(
                                                                OrderedDishesActivity.this)
                                                                .setTitle("提示")
                                                                .setMessage(e.getMessage())
                                                                .setPositiveButton(
                                                                        R.string.ok_button_label,
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(
                                                                                    DialogInterface dialog,
                                                                                    int whichButton) {
                                                                                dialog.cancel();
                                                                            }
                                                                        }).show();
                                                    }
                                                }

                                                @Override
                                                public void finishSelectDeskOk() {

                                                }

                                                @Override
                                                public void finishSelectDeskCancel() {

                                                }

                                                @Override
                                                public void startReserve() {

                                                }

                                            }.show();

                                        }

                                        @Override
                                        public void OnCancel() {

                                        }
                                    }.loginShow(OrderedDishesActivity.this);

                                } else if (which == 13) {

                                    // Gift: only sent entries with a count above 0 are listed,
                                    // numbered from 1. Package members get a -- prefix and no
                                    // number but still advance the counter, so row number n always
                                    // picks finalOrderedDishInfos at n - 1. Example: X, member Y,
                                    // Z show as 1、X, -- Y and 3、Z, and picking 3 gives Z at index
                                    // 2.
                                    final DeskInfo desk = DataStore.getInstance().getNowDesk();

                                    if (desk.getId().equals("")) {

                                        return;
                                    }
                                    new LoginTool(false) {

                                        @Override
                                        public void OnOk() {
                                            final List<DeskDishInfo> mOrderedDishInfos = DataStore
                                                    .getInstance().getNowDesk()
                                                    .getDeskDetailInfo()
                                                    .getmDeskDishInfos();
                                            final ArrayList<String> caiNs = new ArrayList<String>();
                                            final List<DeskDishInfo> finalOrderedDishInfos = new ArrayList<DeskDishInfo>();
                                            int i = 0;
                                            for (final DeskDishInfo deskDishInfo : mOrderedDishInfos) {
                                                if (deskDishInfo.getmState() != DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED
                                                        && deskDishInfo.getmState() != DeskDishInfo.DishState.DISHSTATE_FORSEND
                                                        && deskDishInfo.getmState() != DeskDishInfo.DishState.DISHSTATE_VOID
                                                        && deskDishInfo.getmCount() > 0) {
                                                    i++;
                                                    if (deskDishInfo.ismIsPackageDish()) {
                                                        finalOrderedDishInfos.add(deskDishInfo);
                                                        caiNs.add(
                                                                "-- " + deskDishInfo.getmDishInfoName()
                                                                        + "\t\t\t"
                                                                        + deskDishInfo.getmFlavorNames()
                                                                        + "\t\t\t\t\t"
                                                                        + deskDishInfo.getmCount()
                                                                        + "份\t\t\t"
                                                                        + deskDishInfo.getAllPrice()
                                                                        + "元"
                                                        );
                                                    } else {
                                                        finalOrderedDishInfos.add(deskDishInfo);
                                                        caiNs.add(
                                                                i
                                                                        + "、"
                                                                        + deskDishInfo
                                                                        .getmDishInfoName()
                                                                        + "\t\t\t"
                                                                        + deskDishInfo
                                                                        .getmFlavorNames()
                                                                        + "\t\t\t\t\t"
                                                                        + deskDishInfo
                                                                        .getmCount()
                                                                        + "份\t\t\t"
                                                                        + deskDishInfo
                                                                        .getAllPrice()
                                                                        + "元"
                                                        );
                                                    }
                                                }
                                            }

                                            new AlertDialog.Builder(OrderedDishesActivity.this)
                                                    .setTitle("请选择菜品")
                                                    .setItems(
                                                            caiNs
                                                                    .toArray(new String[caiNs.size()]),
                                                            new DialogInterface.OnClickListener() {

                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int which) {

                                                                    final String caiN = caiNs
                                                                            .get(which);
                                                                    // A package member shows the refusal notice, then
                                                                    // stops below, because its label has no number
                                                                    // before a 、 and parsing fails.
                                                                    if (caiN.startsWith("--")) {
                                                                        new AlertDialog.Builder(OrderedDishesActivity.this)
                                                                                .setTitle("提示")
                                                                                .setMessage("此菜是套餐中的项，不能赠送。")
                                                                                .setPositiveButton("确定", null)
                                                                                .show();
                                                                    }
                                                                    int index;
                                                                    try {
                                                                        // The text before the first 、 is the row number; a
                                                                        // label starting 3、 gives 3.
                                                                        index = Integer.parseInt(caiN
                                                                                .split("、")[0]);
                                                                    } catch (Exception e) {
                                                                        // 数字转换异常
                                                                        return;
                                                                    }
                                                                    // index - 1 maps the row number back to its entry,
                                                                    // since row numbers start at 1.
                                                                    final DeskDishInfo dish = finalOrderedDishInfos
                                                                            .get(index - 1);
                                                                    final List<ReasonInfo> reasonInfos = DataStore
                                                                            .getInstance()
                                                                            .getDesksDataStore()
                                                                            .getAllReasonInfo();
                                                                    // Only reasons whose type is 02 are kept for the
                                                                    // gift prompt.
                                                                    final List<ReasonInfo> ZengcaiReasons = new ArrayList<ReasonInfo>();
                                                                    for (final ReasonInfo reasonInfo : reasonInfos) {
                                                                        if (reasonInfo
                                                                                .getmType()
                                                                                .equals("02")) {
                                                                            ZengcaiReasons
                                                                                    .add(reasonInfo);
                                                                        }
                                                                    }
                                                                    // 当没有赠菜原因的时候拿所有原因作为选择
                                                                    if (ZengcaiReasons.size() == 0) {
                                                                        for (final ReasonInfo rs : reasonInfos) {
                                                                            ZengcaiReasons
                                                                                    .add(rs);
                                                                        }
                                                                    }
                                                                    final String[] ZengcaiReasonsInfo = new String[ZengcaiReasons
                                                                            .size()];
                                                                    for (int i = 0; i < ZengcaiReasons
                                                                            .size(); i++) {
                                                                        ZengcaiReasonsInfo[i] = ZengcaiReasons.get(
                                                                                i).getmName();
                                                                    }
                                                                    new AlertDialog.Builder(OrderedDishesActivity.this)
                                                                            .setTitle("请选择赠菜原因")
                                                                            .setItems(
                                                                                    ZengcaiReasonsInfo,
                                                                                    new DialogInterface.OnClickListener() {

                                                                                        public void onClick(
                                                                                                DialogInterface dialog,
                                                                                                int which) {
                                                                                            final ReasonInfo reason = ZengcaiReasons
                                                                                                    .get(which);
                                                                                            // The reason id is stored on the entry before the
                                                                                            // quantity prompt, so it stays set even if the gift
                                                                                            // is then cancelled or fails.
                                                                                            dish.setmReasonID(reason.getmId());

                                                                                            // The quantity prompt starts at the entry's count;
                                                                                            // OnOk reads num, the number the tool holds.
                                                                                            new NumberWriteTool() {

                                                                                                @Override
                                                                                                public void OnOk() {
                                                                                                    // The old count is kept so a failed request can put
                                                                                                    // it back. The count is set to minus the entered
                                                                                                    // number before the request; entering 2 sets -2, and
                                                                                                    // a failure restores the earlier count.
                                                                                                    final float count = dish.getmCount();
                                                                                                    try {
                                                                                                        dish.setmCount(-num);
                                                                                                        final DeskInfo desk = DataStore
                                                                                                                .getInstance()
                                                                                                                .getNowDesk();
                                                                                                        // The gift request carries the desk detail, the
                                                                                                        // entry id, the reason id and the entered number as
                                                                                                        // text.
                                                                                                        MainClient.getInstance()
                                                                                                                .xRebateDish(
                                                                                                                        desk.getDeskDetailInfo(),
                                                                                                                        dish.getmId(),
                                                                                                                        dish.getmReasonID(),
                                                                                                                        String.valueOf(num
                                                                                                                        )
                                                                                                                );

                                                                                                        // The fetched detail replaces the local one with
                                                                                                        // unsent entries carried over, which also drops the
                                                                                                        // entry whose count was set negative.
                                                                                                        keepUnsent(desk, MainClient
                                                                                                                .getInstance()
                                                                                                                .getDeskDetail(
                                                                                                                        desk.getId(),
                                                                                                                        desk.getDeskDetailInfo()
                                                                                                                                .getmConsumeId()
                                                                                                                ));

                                                                                                        flashDish();
                                                                                                    } catch (ServerMsgException e) {
                                                                                                        new AlertDialog.Builder(
                                                                                                                OrderedDishesActivity.this)
                                                                                                                .setTitle(
                                                                                                                        "提示")
                                                                                                                .setMessage(
                                                                                                                        "赠菜失败")
                                                                                                                .setPositiveButton(
                                                                                                                        "确定",
                                                                                                                        new DialogInterface.OnClickListener() {
                                                                                                                            @Override
                                                                                                                            public void onClick(
                                                                                                                                    DialogInterface dialog,
                                                                                                                                    int which) {
                                                                                                                                dialog.cancel();
                                                                                                                            }
                                                                                                                        })
                                                                                                                .show();

                                                                                                        dish.setmCount(count);
                                                                                                    }
                                                                                                }

                                                                                                @Override
                                                                                                public void OnCancel() {

                                                                                                }
                                                                                            }.NumberWriteShow("数量", "请输入赠菜数量",
                                                                                                    dish.getmCount(), OrderedDishesActivity.this
                                                                                            );
                                                                                        }
                                                                                    })
                                                                            .setNegativeButton(
                                                                                    "取消", null)
                                                                            .show();
                                                                    // Runs as soon as the reason list is shown, before
                                                                    // any gift is made; flashDish refreshes the total
                                                                    // again after a gift succeeds.
                                                                    showTotalPrice();
                                                                }
                                                            })
                                                    .setNegativeButton("取消", null).show();
                                        }

                                        @Override
                                        public void OnCancel() {

                                        }
                                    }.loginShow(OrderedDishesActivity.this);
                                } else if (which == 14) {
                                    // Sellout list: the desk detail is fetched and its result not
                                    // kept, then the store's sellout list is read again and one
                                    // line is made per entry.
                                    final DeskInfo desk = DataStore.getInstance().getNowDesk();
                                    if (desk == null) {
                                        return;
                                    } else {

                                        try {
                                            MainClient.getInstance().getDeskDetail(desk.getId(),
                                                    desk.getDeskDetailInfo().getmConsumeId()
                                            );
                                        } catch (ServerMsgException e) {
                                            e.printStackTrace();
                                        }
                                        sellOutInfos = mDishesDataStore.getAllSelloutInfos();
                                        String[] names = new String[sellOutInfos.size()];

                                        for (int i = 0; i < sellOutInfos.size(); i++) {
                                            DishInfo dish = mDishesDataStore.getDishInfo(sellOutInfos
                                                    .get(i).getDishInfoID());
                                            names[i] = dish.getName();
                                            // Each name is padded with four spaces per character
                                            // short of 19; a 4-character name gets 15 pads, 60
                                            // spaces, and a name of 19 characters or more gets
                                            // none.
                                            for (int j = 0; j < 19 - dish.getName().length(); j++) {
                                                names[i] += "    ";
                                            }

                                            // A remaining quantity of exactly 0 reads as sold out;
                                            // any other value is shown as the remaining count.
                                            if (sellOutInfos.get(i).getSelloutQty() == 0) {
                                                names[i] += "已沽清";
                                            } else {
                                                names[i] += "剩余数量:"
                                                        + String.valueOf(sellOutInfos
                                                        .get(i)
                                                        .getSelloutQty());
                                            }
                                        }
                                        new AlertDialog.Builder(OrderedDishesActivity.this)
                                                .setTitle("沽清列表")
                                                .setItems(names, null)
                                                .setPositiveButton("确定", null)
                                                .show();
                                    }
                                } else if (which == 15) {
                                    // 打开扫码界面，结果在onActivityResult中处理
                                    Intent intent = new Intent();
                                    intent.setClass(OrderedDishesActivity.this, CameraActivity.class);
                                    // Request code 0 is passed, but onActivityResult reads the
                                    // scan for any request and result code.
                                    startActivityForResult(intent, 0);
                                }
                            }
                        }
                ).setNegativeButton(R.string.cancel_button_label, null).show();
            }
        });

        // The total, desk and login lines are filled here. The list, total and desk lines are
        // refreshed from onStart.
        showTotalPrice();
        showDeskAndNumber();
        // showKefu also sets the menu button's visibility, so the other-functions list is hidden
        // until a login.
        showKefu();
    }

    /**
     * 通过蓝牙打印机打印账单
     */
    private void print(final DeskInfo deskInfo) {
        // Uses the Bluetooth service held by DataStore; with no service only a notice appears.
        // When not connected the bill is not printed this time: the service is disconnected and
        // reconnected to the configured address, and printing must be chosen again.
        final BlueToothService mBTService = DataStore.getInstance().getmBTService();
        if (mBTService != null) {

            // 3 表示已连接
            if (mBTService.getState() == 3) {
                // A CRLF is appended so the bill's last line is ended before the printer stops.
                mBTService.PrintCharacters(deskInfo.getTextBillString() + "\r\n");
            } else {
                Toast.makeText(OrderedDishesActivity.this, "未连接打印机,正在尝试重新连接...", 2000).show();
                mBTService.DisConnected();
                mBTService.ConnectToDevice(Constants.BLUETOOTHADRESS);
            }
        } else {
            Toast.makeText(OrderedDishesActivity.this, "未连接打印机", 2000).show();
        }
    }

    /**
     * Sends the bill through DrawerService's work thread as a fixed command sequence: character
     * set and code page, alignment, right spacing, line height, the text, then a write. Each
     * command reads its values from a Bundle under keys such as intpara1 and strpara1, and nothing
     * is sent unless the work thread reports a connection.
     */
    private void blueToothPrint(final DeskInfo deskInfo) {

        if (DrawerService.workThread.isConnected()) {

            final Bundle dataCP = new Bundle();
            final Bundle dataAlign = new Bundle();
            final Bundle dataRightSpace = new Bundle();
            final Bundle dataLineHeight = new Bundle();
            final Bundle dataTextOut = new Bundle();
            final Bundle dataWrite = new Bundle();

            int charset = 15;
            int codepage = 255;
            String encoding = "GBK";
            String text = deskInfo.getTextBillString();
            text = text + "\r\n"; // 换行
            // addBytes is empty, so the final write command carries zero bytes with offset 0 and
            // length 0.
            byte[] addBytes = new byte[0];

            dataCP.putInt("intpara1", charset);
            dataCP.putInt("intpara2", codepage);

            dataAlign.putInt("intpara1", nTextAlign);
            dataRightSpace.putInt("intpara1", nRightSpace);
            dataLineHeight.putInt("intpara1", nLineHeight);

            // The text goes with the encoding name GBK, a 0 in intpara1 and the static scale, size
            // and style values.
            dataTextOut.putString("strpara1", text);
            dataTextOut.putString("strpara2", encoding);
            dataTextOut.putInt("intpara1", 0);
            dataTextOut.putInt("intpara2", nScaleTimesWidth);
            dataTextOut.putInt("intpara3", nScaleTimesHeight);
            dataTextOut.putInt("intpara4", nFontSize);
            dataTextOut.putInt("intpara5", nFontStyle);

            dataWrite.putByteArray("bytespara1", addBytes);
            dataWrite.putInt("intpara1", 0);
            dataWrite.putInt("intpara2", addBytes.length);

            // Commands go out in this order, code page and layout settings first, so they are in
            // place before the text arrives.
            DrawerService.workThread.handleCmd(Constants.CMD_POS_SETCHARSETANDCODEPAGE, dataCP);
            DrawerService.workThread.handleCmd(Constants.CMD_POS_SALIGN, dataAlign);
            DrawerService.workThread.handleCmd(Constants.CMD_POS_SETRIGHTSPACE, dataRightSpace);
            DrawerService.workThread.handleCmd(Constants.CMD_POS_SETLINEHEIGHT, dataLineHeight);
            DrawerService.workThread.handleCmd(Constants.CMD_POS_STEXTOUT, dataTextOut);
            DrawerService.workThread.handleCmd(Constants.CMD_POS_WRITE, dataWrite);

        } else {
            Toast.makeText(OrderedDishesActivity.this, "请先连接打印机", Toast.LENGTH_SHORT)
                    .show();

        }
    }

    /**
     * Redraws the login button, the worker name and the menu button from the session flag; when
     * logged out the other-functions button is hidden entirely.
     */
    public void showKefu() {
        if (DataStore.getInstance().ismIsfuwuyuan()) {
            etkefu.setText("注销");
            mOtherFunction.setVisibility(View.VISIBLE);
            fuWuYuanName.setText(DataStore.getInstance().getmNowUser().getName());
        } else {
            etkefu.setText("登录");
            mOtherFunction.setVisibility(View.GONE);
            fuWuYuanName.setText("");
        }
    }

    /**
     * The detail fetched from the server replaces the desk's local one, so the state 101 entries,
     * which have not been sent, are carried over into it. Without this step, gifting a dish, marking
     * one served or merging desks would drop everything still being ordered.
     */
    private void keepUnsent(DeskInfo desk, DeskDetailInfo deskD) {
        for (DeskDishInfo dish : desk.getDeskDetailInfo().getmDeskDishInfos()) {
            if (dish.getmState() == DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED) {
                // Unsent entries go after the server's entries in their local order. Example:
                // local [sent A, new B, new C] and fetched [A, D] end as [A, D, B, C], with the
                // same B and C objects added.
                deskD.getmDeskDishInfos().add(dish);
            }
        }
        desk.setDeskDetailInfo(deskD);
    }

    /**
     * Writes the desk button as the desk label plus the current desk's name, and repeats
     * showKefu's worker-name logic without touching the buttons.
     */
    public void showDeskAndNumber() {
        String zhuotai = getResources().getString(R.string.btn_desk);
        String renshu = getResources().getString(R.string.btn_rens);
        etDesk.setText(zhuotai + DataStore.getInstance().getNowDesk().getName());
        if (DataStore.getInstance().ismIsfuwuyuan()) {
            fuWuYuanName.setText(DataStore.getInstance().getmNowUser().getName());
        } else {
            fuWuYuanName.setText("");
        }
    }

    /**
     * 显示总价的函数
     */
    public void showTotalPrice() {
        // This tPrice is a local and leaves the pay dialog's field alone. Count and total both
        // come from the desk detail, so a detail holding 5 dishes and 150 shows 5 with the 份 label
        // and 150 with the 元 label.
        float tPrice = DataStore.getInstance().getNowDesk().getDeskDetailInfo().getTotlePrice();
        int num = DataStore.getInstance().getNowDesk().getDeskDetailInfo().getmDishCount();
        String allCount = getResources().getString(R.string.all_count);
        String allPrice = getResources().getString(R.string.all_price);
        String fen = getResources().getString(R.string.fen);
        String yuan = getResources().getString(R.string.yuan);
        totalPriceText.setText(allCount + "\t" + num + fen + "  " + allPrice + "\t" + new DecimalFormat("####.####").format(tPrice) + yuan);
    }

    /**
     * Activity开始
     */
    @Override
    public void onStart() {
        // Each time the screen becomes visible polling is started and the list redrawn from the
        // current desk, so changes made on other screens show up here.
        super.onStart();
        lunxunTimer();
        flashDish();
    }

    /**
     * Activity重新开始
     */
    @Override
    public void onRestart() {
        super.onRestart();
        // onRestart is always followed by onStart, so a return to this screen runs this pair
        // twice; the null check in lunxunTimer keeps it to one timer.
        lunxunTimer();
        flashDish();
    }

    /**
     * Created as a field, so it is bound to the main thread that builds the activity. The timer
     * thread sends it message 0 after each poll, and the dialog and sound start here on the main
     * thread.
     */
    private Handler handlerLunxun = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Log.e("OrderedDishesActivity", "OrderedDishesActivity11111111111111");
                    // The notice appears only when the poll found at least one dish; each adds a
                    // line with desk, dish, quantity and unit, all added to message.
                    if (yichucais.size() > 0) {
                        for (int i = 0; i < yichucais.size(); i++) {
                            message += "桌台:" + (yichucais.get(i).getTaihao()) + "   "
                                    + (yichucais.get(i).getCaipin())
                                    + (yichucais.get(i).getQty())
                                    + (yichucais.get(i).getDanwei()) + "已出菜" + "\n";
                        }
                        // The sound restarts with each notice, so every poll that finds dishes is
                        // heard.
                        musicPlayer.start();
                        new AlertDialog.Builder(OrderedDishesActivity.this).setTitle("提示")
                                .setMessage(message).setNegativeButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                    }
                    break;
            }
        }
    };

    /**
     * 当Activity销毁时销毁Timer计时器
     */
    @Override
    public void onDestroy() {
        Log.i(Constants.APP_TAG, "OrderedDoshesActivity: onDestroy");
        // Cancelling stops further runs of the poll task; a run already under way still finishes
        // and may post message 0.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Redraws the list from the adapter, and the total and desk lines.
     */
    public void flashDish() {
        mAdapter.notifyDataSetChanged();
        showTotalPrice();
        showDeskAndNumber();

    }

    /**
     * Sends the current desk's unsent entries under a progress dialog: action talks to the server
     * and fills msg and errmsg, then Done refreshes the screen and shows whichever text was set.
     */
    public void sendOrderData() {
        new ProgressDialogHelper(OrderedDishesActivity.this).showProgressDialog("提示",
                "正在下单请稍后...",
                new ProgressDialogHelper.ProgressCallBack() {
                    @Override
                    public void action() {

                        DeskInfo desk = DataStore.getInstance().getNowDesk();
                        // A desk with an empty id returns before any request is made.
                        if (desk.getId().equals("")) {
                            return;
                        }
                        try {
                            List<DeskDishInfo> dishes = new ArrayList<DeskDishInfo>();
                            for (DeskDishInfo dish : desk.getDeskDetailInfo().getmDeskDishInfos()) {
                                DishInfo dishInfo = DataStore.getInstance().getDishesDataStore().getDishInfo(dish.getmDishInfoId());
                                if (dishInfo != null) {
                                    // Every entry's catalogue dish loses its selected mark,
                                    // whether the entry is sent or not.
                                    dishInfo.setSelected(false);
                                }
                                if (dish.getmState() == DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED) {
                                    // An unsent entry with uid 0 gets the next value from
                                    // DataStore's dish sequence; an entry that already has a uid
                                    // keeps it, so sending it again keeps the same uid.
                                    if (dish.getmUid() == 0) {
                                        dish.setmUid(DataStore.getmDishSeq());
                                    }
                                    dishes.add(dish);
                                }
                            }
                            msg = "";
                            errmsg = "";
                            // A paid order is sent even when nothing is unsent; a plain order only
                            // when at least one entry is unsent. The collected list is only
                            // counted, and the whole desk detail is what goes to the server.
                            if (payOrder) {
                                msg = MainClient.getInstance().newPayOrder(desk.getDeskDetailInfo(), payPrice, tPrice);
                                Log.e("tPrice*****************************************", tPrice + "");
                            } else if (dishes.size() != 0) {
                                msg = MainClient.getInstance().newOrder(desk.getDeskDetailInfo());
                            }
                            // The server's detail replaces the local one without keepUnsent and is
                            // written to disk through saveOrders2disk.
                            DeskDetailInfo deskD = MainClient.getInstance().getDeskDetail(desk.getId(),
                                    desk.getDeskDetailInfo().getmConsumeId());
                            desk.setDeskDetailInfo(deskD);
                            deskD.saveOrders2disk();
                            // Reached only when every request succeeded; a ServerMsgException
                            // jumps past it and leaves the pay flag as it was.
                            payOrder = false;

                        } catch (ServerMsgException e) {
                            errmsg = e.getMessage();
                        }
                    }

                    @Override
                    public void Done() {
                        // 如果设置了，成功后清空桌台
                        if (Constants.SENDCLOSE && errmsg.equals("")) {
                            final DeskInfo desk = DataStore.getInstance().getNowDesk();

                            if (desk.getId().equals("")) {
                                return;
                            }

                            // With SENDCLOSE set, the current desk is replaced by an empty
                            // DeskInfo after each send that did not fail. The empty id makes the
                            // later desk actions return early.
                            DataStore.getInstance().setmNowDesk(new DeskInfo());
                            mAdapter.notifyDataSetChanged();
                            showDialog(0);
                        }
                        // The refresh, the flavor reset and the requirement reset run after every
                        // send, successful or not.
                        flashDish();
                        //取消zhengzhuoyaoqiu
                        List<FlavorInfo> mFlavorInfos = DataStore.getInstance().getDishesDataStore().getAllFlavorInfos();
                        for (FlavorInfo flavorInfo : mFlavorInfos) {
                            flavorInfo.setSelected(false);
                        }
                        Constants.ZHENGZHUOYAOQIU = "";
                        // The success and failure dialogs are independent; a send with nothing to
                        // order and a detail fetch that succeeds sets neither text and shows
                        // neither.
                        if (!msg.equals("")) {
                            new AlertDialog.Builder(OrderedDishesActivity.this)
                                    .setTitle("成功")
                                    .setMessage(msg)
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.cancel();
                                                }
                                            }).show();
                        }
                        if (!errmsg.equals("")) {
                            new AlertDialog.Builder(OrderedDishesActivity.this)
                                    .setTitle("失败")
                                    .setMessage(errmsg)
                                    .setPositiveButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.cancel();
                                                }
                                            }).show();
                        }
                    }
                });

    }

    /**
     * Makes sure a worker is logged in and a desk is chosen before sendOrderData. With no current
     * desk the picker opens, finishSelectDesk takes the picked desk, and finishSelectDeskOk then
     * sends; cancelling the picker only redraws.
     */
    @SuppressWarnings("deprecation")
    private void sendOrder() {
        new LoginTool(false) {
            @Override
            public void OnOk() {
                final DeskInfo desk = DataStore.getInstance().getNowDesk();
                if (desk.getId().equals("")) {
                    IRoomDeskDialogListener listener = new IRoomDeskDialogListener() {

                        @Override
                        public void onOkClick(String data) {
                        }

                        @Override
                        public void onCancelClick() {
                        }
                    };

                    new RoomDeskDialog(OrderedDishesActivity.this, listener, false) {
                        @Override
                        public void OnOk() {
                            finishSelectDesk(selectDesk, OrderedDishesActivity.this);
                        }

                        @Override
                        public void finishSelectDeskOk() {

                            sendOrderData();
                            flashDish();
                        }

                        @Override
                        public void finishSelectDeskCancel() {
                            flashDish();
                        }

                        @Override
                        public void startReserve() {
                        }

                    }.show();
                } else {
                    sendOrderData();
                }

            }

            @Override
            public void OnCancel() {
            }
        }.loginShow(OrderedDishesActivity.this);

    }

    /**
     * 扫一扫的回调方法，取得扫码数据，并用;和,拆分
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scan text is a list split by ;, each entry split by , into dish id, count and unit,
        // and only the part of the unit after / is kept. Example: D1,2,a/b;D2,1,c/d adds D1 with
        // count 2 and unit b, then D2 with count 1 and unit d. Ids not in the catalogue are
        // skipped.
        try {
            String[] dishString = data.getStringExtra("Code").split(";");
            DeskDetailInfo deskDetailInfo = DataStore.getInstance().getNowDesk().getDeskDetailInfo();
            for (int i = 0; i < dishString.length; i++) {
                String dishid = dishString[i].split(",")[0];
                String dishCount = dishString[i].split(",")[1];
                String dishUnit = dishString[i].split(",")[2];
                DishInfo dishInfo = DataStore.getInstance().getDishesDataStore().getDishInfo(dishid);
                if (dishInfo != null) {
                    if (dishInfo.isPackage()) {
                        DeskDishInfo deshDishInfo = new DeskDishInfo(dishInfo);
                        // A count that is not a number throws here, and the catch below drops this
                        // entry and every later one; entries already added stay in the list.
                        deshDishInfo.setmCount(Float.parseFloat(dishCount));
                        deshDishInfo.setmUnit(dishUnit.split("/")[1]);
                        deskDetailInfo.getmDeskDishInfos().add(deshDishInfo);

                        // 套餐：添加每组中的第一道菜
                        final List<FaSetMealInfo> fasetMealInfos = DataStore.getInstance().getDishesDataStore()
                                .getFaSetMealInfos(deshDishInfo.getmDishInfoId());
                        // Each group adds its first choice as a package member after the package
                        // entry; the scanned count and unit are set only on the package entry
                        // itself.
                        for (int j = 0; j < fasetMealInfos.size(); j++) {
                            DeskDishInfo deskDishInfo = new DeskDishInfo(fasetMealInfos
                                    .get(j).getmSelectDishInfos()
                                    .get(0));
                            deskDishInfo.setmIsPackageDish(true);
                            deskDetailInfo.getmDeskDishInfos().add(deskDishInfo);
                        }
                    } else {
                        DeskDishInfo deshDishInfo = new DeskDishInfo(dishInfo);
                        deshDishInfo.setmCount(Float.parseFloat(dishCount));
                        deshDishInfo.setmUnit(dishUnit.split("/")[1]);
                        DataStore.getInstance().getNowDesk().getDeskDetailInfo().getmDeskDishInfos().add(deshDishInfo);
                    }
                }
            }
        } catch (Exception e) {

        }
        // 刷新已点菜列表
        flashDish();
        // Any failure, including null data when the scan screen returns none, ends in the empty
        // catch, and the list is still refreshed.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 关闭软键盘
     */
    private void closeKeyboard(Context context) {

        ((InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(
                InputMethodManager.HIDE_IMPLICIT_ONLY, 0);

    }

    /**
     * 开始轮询任务
     */
    private void lunxunTimer() {
        // Starts polling only when the ISLUNXUN setting is on and no timer exists yet. The first
        // run is immediate, then one every IDLE seconds; an IDLE of 10 gives a period of 10000 ms.
        if (Constants.ISLUNXUN && timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // The list and message are reset before the request, so a failed request
                    // leaves an empty list and the handler shows nothing.
                    yichucais = new ArrayList<>();
                    message = "";
                    try {
                        yichucais = MainClient.getInstance().getYiChuCai(
                                DataStore.getInstance().getNowDesk().getDeskDetailInfo()
                                        .getId(),
                                DataStore.getInstance().getNowDesk().getDeskDetailInfo()
                                        .getmConsumeId());
                    } catch (ServerMsgException e) {
                        e.printStackTrace();
                    }
                    // The result goes to the main thread through handlerLunxun, which starts the
                    // dialog and sound there instead of on the timer thread.
                    handlerLunxun.sendEmptyMessage(0);

                }
            }, 0, Constants.IDLE * 1000);
        }
    }
}
