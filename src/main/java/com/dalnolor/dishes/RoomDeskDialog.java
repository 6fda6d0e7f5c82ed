/*
 * Full-screen dialog for picking a desk: a grid of twenty buttons first lists rooms, then pages
 * through the chosen room's desks coloured by state, and a search popup or typed name fills the
 * entry field. The static nowpage counter decides whether a button press means a room or a desk,
 * and which twenty-item slice of roomDesks is on screen. Confirming resolves selectDesk and calls
 * the abstract hooks a subclass supplies. finishSelectDesk, getDeskDetail and combineofflinedesk
 * then open an empty desk on the server, refresh its details, carry over unconfirmed dishes and
 * make it the current desk in DataStore.
 */
package com.dalnolor.dishes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.datastore.IDesksDataStore;
import com.dalnolor.dishes.proto.main.MainClient;
import com.dalnolor.dishes.proto.main.ServerMsgException;
import com.dalnolor.dishes.vo.DeskDetailInfo;
import com.dalnolor.dishes.vo.DeskDishInfo;
import com.dalnolor.dishes.vo.DeskInfo;
import com.dalnolor.dishes.vo.RoomInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply OnOk, startReserve and the two finishSelectDesk callbacks; the flow methods
 * below call these at fixed points and hold no other link to the caller.
 */
public abstract class RoomDeskDialog extends Dialog implements
        View.OnClickListener {

    /**
     * Btn1 to Btn20 form the grid, FanHui goes back, ShangYe shows the previous page, XiaYe shows
     * the next page and QueDing confirms the choice.
     */
    private Button Btn1, Btn2, Btn3, Btn4, Btn5, Btn6, Btn7, Btn8, Btn9, Btn10,
            Btn11, Btn12, Btn13, Btn14, Btn15, Btn16, Btn17, Btn18, Btn19,
            Btn20, FanHui, ShangYe, XiaYe, QueDing;

    /**
     * Holds the grid buttons in the same order as their ids, so slot i here is the index
     * onClick(int) receives and the position paging arithmetic fills.
     */
    private Button[] bts;

    private EditText roomDeskET;

    /**
     * Labels shown in the search popup, rebuilt on each search; it starts empty so the popup opens
     * blank until something is typed.
     */
    private String[] desknames = new String[0];

    private IDesksDataStore deskDataStore;

    /**
     * Results of the latest code search; list positions in the popup index straight into it.
     */
    private List<DeskInfo> qCodeDesks = null;
    /**
     * Written by the progress callback's action when getDesksState fails and read in Done; an
     * empty string means no error to show.
     */
    private String errmsg = "";
    Context context;

    // 获取房间号列表
    private List<RoomInfo> rooms;
    /**
     * Every desk from the data store; onClick(int) filters it by room id to build roomDesks.
     */
    private List<DeskInfo> desks;
    /**
     * 0 means the rooms page; a value p of 1 or more means desk page p, showing roomDesks from
     * index (p-1)*20. It is static, so all instances share it, and onCreate resets it to 0.
     */
    private static int nowpage = 0;

    /**
     * Paints grid slot i according to the desk's state, leaving the text to the caller.
     */
    public void showDesks(DeskInfo desk, int i) {
        // The state string is logged as both tag and message.
        Log.e(desk.getDeskDetailInfo().getmDeskState(), desk
                .getDeskDetailInfo().getmDeskState());
        // CLOSE and ORDERD share the red drawable, USE is blue, ORDER is green, and EMPTY plus any
        // unknown state use the plain desk drawable.
        if (desk.getDeskDetailInfo().getmDeskState().equals(DeskDetailInfo.DeskState.DESKSTATE_CLOSE)) {
            bts[i].setBackgroundResource(R.drawable.red_inverse);
        } else if (desk.getDeskDetailInfo().getmDeskState().equals(DeskDetailInfo.DeskState.DESKSTATE_EMPTY)) {
            bts[i].setBackgroundResource(R.drawable.roomdesk_inverse);
        } else if (desk.getDeskDetailInfo().getmDeskState().equals(DeskDetailInfo.DeskState.DESKSTATE_USE)) {
            bts[i].setBackgroundResource(R.drawable.blue_inverse);
        } else if (desk.getDeskDetailInfo().getmDeskState().equals(DeskDetailInfo.DeskState.DESKSTATE_ORDER)) {
            bts[i].setBackgroundResource(R.drawable.green_inverse);
        } else if (desk.getDeskDetailInfo().getmDeskState().equals(DeskDetailInfo.DeskState.DESKSTATE_ORDERD)) {
            bts[i].setBackgroundResource(R.drawable.red_inverse);
        } else {
            bts[i].setBackgroundResource(R.drawable.roomdesk_inverse);
        }
    }

    private boolean ezt = false;

    public String str;

    private IRoomDeskDialogListener listener = null;

    /**
     * Sets only the context; rooms, desks and deskDataStore are filled only by the three-argument
     * constructor.
     */
    public RoomDeskDialog(Context context) {
        super(context, R.style.dialog_fullscreen);
        this.context = context;
    }

    public RoomDeskDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Loads every desk and room once from the data store, and when online asks the server for
     * current desk states behind a progress dialog.
     */
    public RoomDeskDialog(Context c, IRoomDeskDialogListener l, boolean et) {
        super(c, R.style.dialog_fullscreen);
        this.listener = l;
        this.ezt = et;
        this.desks = DataStore.getInstance().getDesksDataStore()
                .getAllDeskInfo();
        this.rooms = DataStore.getInstance().getDesksDataStore()
                .getAllRoomInfo();
        this.context = c;
        this.deskDataStore = DataStore.getInstance().getDesksDataStore();
        // 获取桌台状态
        if(!DataStore.getInstance().ismOffLine()){
            new ProgressDialogHelper(c).showProgressDialog("提示", "数据加载中，请稍后...",
                new ProgressDialogHelper.ProgressCallBack() {
                    @Override
                    public void action() {
                        try {
                            // A ServerMsgException is kept as text instead of being thrown, so
                            // Done can report it afterwards.
                            MainClient.getInstance().getDesksState();
                        } catch (ServerMsgException e) {
                            errmsg = e.getMessage();
                        }
                    }
                    
                    @Override
                    public void Done() {
                        // A non-empty errmsg means action failed; the failure dialog only informs
                        // and does not close this dialog.
                        if (!errmsg.equals("")) {
                            new AlertDialog.Builder(context).setTitle("失败").setMessage(errmsg)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.cancel();
                                        }
                                    }).show();
                        }
                    }
                });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screens narrower than 720 pixels get the smaller layout; both layouts must define every
        // id looked up below.
        if (Constants.DISPLAY_METRICS.widthPixels < 720)
            setContentView(R.layout.roomdesk_enter320p);
        else
            setContentView(R.layout.roomdesk_enter);
        Btn1 = (Button) findViewById(R.id.rd_B1);
        Btn2 = (Button) findViewById(R.id.rd_B2);
        Btn3 = (Button) findViewById(R.id.rd_B3);
        Btn4 = (Button) findViewById(R.id.rd_B4);
        Btn5 = (Button) findViewById(R.id.rd_B5);
        Btn6 = (Button) findViewById(R.id.rd_B6);
        Btn7 = (Button) findViewById(R.id.rd_B7);
        Btn8 = (Button) findViewById(R.id.rd_B8);
        Btn9 = (Button) findViewById(R.id.rd_B9);
        Btn10 = (Button) findViewById(R.id.rd_B10);
        Btn11 = (Button) findViewById(R.id.rd_B11);
        Btn12 = (Button) findViewById(R.id.rd_B12);
        Btn13 = (Button) findViewById(R.id.rd_B13);
        Btn14 = (Button) findViewById(R.id.rd_B14);
        Btn15 = (Button) findViewById(R.id.rd_B15);
        Btn16 = (Button) findViewById(R.id.rd_B16);
        Btn17 = (Button) findViewById(R.id.rd_B17);
        Btn18 = (Button) findViewById(R.id.rd_B18);
        Btn19 = (Button) findViewById(R.id.rd_B19);
        Btn20 = (Button) findViewById(R.id.rd_B20);

        FanHui = (Button) findViewById(R.id.rd_fanhui);
        ShangYe = (Button) findViewById(R.id.rd_shangye);
        XiaYe = (Button) findViewById(R.id.rd_xiaye);

        QueDing = (Button) findViewById(R.id.rd_queding);
        roomDeskET = (EditText) findViewById(R.id.roomdeskField);

        Btn1.setOnClickListener(this);
        Btn2.setOnClickListener(this);
        Btn3.setOnClickListener(this);
        Btn4.setOnClickListener(this);
        Btn5.setOnClickListener(this);
        Btn6.setOnClickListener(this);
        Btn7.setOnClickListener(this);
        Btn8.setOnClickListener(this);
        Btn9.setOnClickListener(this);
        Btn10.setOnClickListener(this);
        Btn11.setOnClickListener(this);
        Btn12.setOnClickListener(this);
        Btn13.setOnClickListener(this);
        Btn14.setOnClickListener(this);
        Btn15.setOnClickListener(this);
        Btn16.setOnClickListener(this);
        Btn17.setOnClickListener(this);
        Btn18.setOnClickListener(this);
        Btn19.setOnClickListener(this);
        Btn20.setOnClickListener(this);

        FanHui.setOnClickListener(this);
        ShangYe.setOnClickListener(this);
        XiaYe.setOnClickListener(this);

        // 确定
        QueDing.setOnClickListener(this);
        roomDeskET.setOnClickListener(this);

        // At most 20 rooms get a button; any further rooms cannot be reached from the grid.
        bts = new Button[] { Btn1, Btn2, Btn3, Btn4, Btn5, Btn6, Btn7, Btn8,
                Btn9, Btn10, Btn11, Btn12, Btn13, Btn14, Btn15, Btn16, Btn17,
                Btn18, Btn19, Btn20 };
        // On the room page, button i shows room i. This is the same index onClick(int) uses to
        // pick the room. Only the first 20 rooms get a button.
        for (int i = 0; i < rooms.size() && i < bts.length; i++) {
            RoomInfo r = rooms.get(i);
            bts[i].setText(r.getmName());
        }
        // Reset because the static counter may still hold a page from an earlier instance.
        nowpage = 0;
        // This listener replaces the one set on the field above, since a View keeps a single click
        // listener, so tapping the field opens the search popup instead of reaching onClick(View).
        roomDeskET.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View view = LayoutInflater.from(context).inflate(
                        R.layout.taocan_zixuan_entry_dialog, null);
                ListView lv = (ListView) view
                        .findViewById(R.id.taocan_zixuan_lv);
                // The list starts from desknames as the last search left it; it is empty on first
                // use.
                lv.setAdapter(new ArrayAdapter<String>(context,
                        android.R.layout.simple_list_item_1, desknames));
                final EditText et = (EditText) view
                        .findViewById(R.id.taocan_zixuan_et);
                final AlertDialog ad = new AlertDialog.Builder(context)
                        .setTitle("请搜索桌台").setView(view)
                        .setNegativeButton("取消", null).show();

                // Only afterTextChanged does work; the search runs again on every edit.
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
                        // The query is upper-cased before it is matched against desk codes.
                        String inCode = s.toString().toUpperCase();

                        qCodeDesks = deskDataStore.getDesksByQCode(inCode);
                        // With matches, each label is its 1-based position and the desk name, e.g.
                        // two hits A1 and A2 give "1、A1" and "2、A2".
                        if (qCodeDesks.size() > 0) {
                            desknames = new String[qCodeDesks.size()];
                            for (int i = 0; i < qCodeDesks.size(); i++) {
                                desknames[i] = (i + 1)
                                        + "、"
                                        + qCodeDesks.get(i).getName();
                                // Adapter and item listener are set again on each loop pass; after
                                // the last pass the list shows every label.
                                lv.setAdapter(new ArrayAdapter<String>(context,
                                        android.R.layout.simple_list_item_1,
                                        desknames));
                                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(
                                            AdapterView<?> arg0, View arg1,
                                            int arg2, long arg3) {
                                        // Position arg2 indexes qCodeDesks because desknames was
                                        // built from it in the same order. Only the field text is
                                        // set; selectDesk is left as it is.
                                        roomDeskET.setText(qCodeDesks
                                                .get(arg2).getName());
                                        // Clearing the labels makes the next popup open with an
                                        // empty list.
                                        desknames = new String[0];
                                        ad.dismiss();
                                    }
                                });
                            }
                        } else {
                            // No match gives an empty list, so old results do not stay visible.
                            desknames = new String[0];
                            lv.setAdapter(new ArrayAdapter<String>(context,
                                    android.R.layout.simple_list_item_1,
                                    desknames));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Grid buttons map to slots 0 to 19 and go to onClick(int); the other buttons handle
        // paging and confirm.
        switch (v.getId()) {
        case R.id.rd_B1:
            onClick(0);
            break;

        case R.id.rd_B2:
            onClick(1);
            break;
        case R.id.rd_B3:
            onClick(2);
            break;
        case R.id.rd_B4:
            onClick(3);
            break;
        case R.id.rd_B5:
            onClick(4);
            break;
        case R.id.rd_B6:
            onClick(5);
            break;
        case R.id.rd_B7:
            onClick(6);
            break;
        case R.id.rd_B8:
            onClick(7);
            break;
        case R.id.rd_B9:
            onClick(8);
            break;
        case R.id.rd_B10:
            onClick(9);
            break;
        case R.id.rd_B11:
            onClick(10);
            break;
        case R.id.rd_B12:
            onClick(11);
            break;
        case R.id.rd_B13:
            onClick(12);
            break;
        case R.id.rd_B14:
            onClick(13);
            break;
        case R.id.rd_B15:
            onClick(14);
            break;
        case R.id.rd_B16:
            onClick(15);
            break;
        case R.id.rd_B17:
            onClick(16);
            break;
        case R.id.rd_B18:
            onClick(17);
            break;
        case R.id.rd_B19:
            onClick(18);
            break;
        case R.id.rd_B20:
            onClick(19);
            break;

        case R.id.rd_fanhui: {
            // On the rooms page, back closes the dialog without choosing a desk.
            if (nowpage == 0)
                this.dismiss();
            else if (nowpage == 1) {
                // Going back from the first desk page restores the room names and resets every
                // slot to the plain drawable.
                for (int i = 0; i < rooms.size() && i < bts.length; i++) {
                    RoomInfo r = rooms.get(i);
                    bts[i].setText(r.getmName());
                    bts[i].setBackgroundResource(R.drawable.roomdesk_inverse);
                }
                // Slots past the number of rooms are blanked so no desk names remain from the page
                // being left.
                for (int i = rooms.size(); i < bts.length; i++) {
                    bts[i].setText("");
                    bts[i].setBackgroundResource(R.drawable.roomdesk_inverse);
                }
                nowpage--;
            } else if (nowpage > 1) {
                // From page p above 1 this shows page p-1, which is always full; e.g. p = 3 shows
                // roomDesks 20 to 39.
                for (int i = 0; i < bts.length; i++) {
                    DeskInfo d = roomDesks.get((nowpage - 2) * 20 + i);
                    bts[i].setText(d.getName());
                    showDesks(d, i);
                }
                nowpage--;
            }
        }
            break;
        // On the rooms page and on the first desk page this does nothing; only higher pages step
        // back.
        case R.id.rd_shangye:

            if (nowpage == 0) {
            } else if (nowpage > 1) {
                for (int i = 0; i < bts.length; i++) {
                    DeskInfo d = roomDesks.get((nowpage - 2) * 20 + i);
                    bts[i].setText(d.getName());
                    showDesks(d, i);
                }
                nowpage--;
            }
            break;
        case R.id.rd_xiaye:
            // (size+19)/20 is the page count; e.g. 45 desks give 3 pages. From page 1 a full page
            // 20-39 is shown; from page 2, the last page, slots 0-4 get desks 40-44 and slots 5-19
            // are blanked; from page 3 nothing happens.
            if (nowpage == 0) {
            } else if (nowpage < (roomDesks.size() + 19) / 20) {
                if (nowpage == (roomDesks.size() + 19) / 20 - 1) {
                    // On the last page only size - nowpage*20 slots have a desk.
                    for (int i = 0; i < roomDesks.size() - nowpage * 20; i++) {
                        DeskInfo d = roomDesks.get(nowpage * 20 + i);
                        bts[i].setText(d.getName());
                        showDesks(d, i);
                    }
                    // The remaining slots are blanked and repainted plain so the previous page's
                    // desks do not stay visible.
                    for (int i = roomDesks.size() - nowpage * 20; i < bts.length; i++) {
                        bts[i].setText("");
                        bts[i].setBackgroundResource(R.drawable.roomdesk_inverse);
                    }
                    nowpage++;
                } else {
                    // Pages before the last are always full, so all 20 slots are filled.
                    for (int i = 0; i < bts.length; i++) {
                        DeskInfo d = roomDesks.get(nowpage * 20 + i);
                        bts[i].setText(d.getName());
                        showDesks(d, i);
                    }
                    nowpage++;
                }

            }

            break;
        // Confirm resolves and hands off the chosen desk.
        case R.id.rd_queding:
            OnQueding();
            break;
        }
    }

    /**
     * On the rooms page slot k chooses room k and opens its first desk page; on a desk page it
     * chooses the desk in slot k of the current page.
     */
    private void onClick(int k) {
        if (nowpage == 0) {
            // Built anew for each room choice, holding that room's desks in the order of desks.
            roomDesks = new ArrayList<DeskInfo>();
            // A slot with no room behind it leaves nowpage at 0, so nothing changes.
            if (rooms.size() > k) {
                for (int i = 0; i < desks.size(); i++) {
                    if (rooms.get(k).getmId().equals(desks.get(i).getRoomId())) {
                        roomDesks.add(desks.get(i));
                    }
                }
                // Only the first 20 desks are shown; the rest are reached with the next-page
                // button.
                for (int j = 0; j < roomDesks.size() && j <= 19; j++) {
                    DeskInfo d = roomDesks.get(j);
                    bts[j].setText(d.getName());
                    showDesks(d, j);
                }
                // 空下来的按钮清空文字
                for (int i = roomDesks.size(); i <= 19; i++) {
                    bts[i].setText("");
                }
                // Moves to desk page 1, which shows roomDesks from index 0.
                nowpage++;
            }
        } else {
            // An empty slot clears both the field and selectDesk; e.g. on page 2 with 25 desks,
            // slot 5 maps to index 25 and is empty.
            if ((nowpage - 1) * 20 + k >= roomDesks.size()) {
                roomDeskET.setText("");
                selectDesk = null;
            } else {
                DeskInfo d = roomDesks.get((nowpage - 1) * 20 + k);
                roomDeskET.setText(d.getName());
                selectDesk = d;
            }
        }
    }

    /**
     * Desks of the room chosen last; paging and desk selection both index into it.
     */
    List<DeskInfo> roomDesks;
    /**
     * Desk chosen by a grid press, or looked up by name in OnQueding; subclasses can read it.
     */
    protected DeskInfo selectDesk;

    /**
     * Called by OnQueding for desks that are not in an ORDER or ORDERD state.
     */
    public abstract void OnOk();

    /**
     * Makes desk the current desk. An empty id skips the server; when online the desk's details
     * are refreshed, and an empty desk is opened with a guest count before any offline dishes are
     * merged.
     */
    public void finishSelectDesk(DeskInfo desk, Context context) {
        // A desk with an empty id has no server entry, so it becomes current at once.
        if (desk.getId().equals(""))
        {
            DataStore.getInstance().setmNowDesk(desk);
            finishSelectDeskOk();
        } else {
            if (!DataStore.getInstance().ismOffLine()) {
                try {
                    // Refreshes details and carries over unconfirmed dishes; a ServerMsgException
                    // here leads to the outer failure dialog and neither finish callback runs.
                    DeskDetailInfo deskD = getDeskDetail(desk, context);
                    desk.setDeskDetailInfo(deskD);
                    // deskO is the current desk before the switch; its dishes may be merged into
                    // the new desk.
                    DeskInfo deskO = DataStore.getInstance().getNowDesk();
                    // Only an empty desk has to be opened on the server before use.
                    if (desk.getDeskDetailInfo().getmDeskState().equals(DeskDetailInfo.DeskState.DESKSTATE_EMPTY)) {
                        // 判断点餐时是否开台空闲桌台
                        if (deskO.getId().equals("")
                                && deskO.getDeskDetailInfo().getmClientNum() != 1) {
                            // The current desk has no id and a guest count other than 1, so the
                            // new desk is opened with that count without asking the user.
                            desk.getDeskDetailInfo().setmClientNum(
                                    deskO.getDeskDetailInfo().getmClientNum());
                            try {
                                MainClient.getInstance().selectDesk(
                                        desk.getId(),
                                        desk.getDeskDetailInfo()
                                                .getmClientNum(),
                                        desk.getDeskDetailInfo()
                                                .getmWaiterID(), "");
                                // Details are fetched again so the desk reflects its newly opened
                                // state.
                                deskD = getDeskDetail(desk, context);
                                desk.setDeskDetailInfo(deskD);
                                // getDeskDetail has set the count of the desk that was free
                                // back to 1, so the guests taken over are set again.
                                desk.getDeskDetailInfo().setmClientNum(
                                        deskO.getDeskDetailInfo().getmClientNum());
                                // The current desk is read again before it is replaced, so deskO
                                // stays the desk the dishes come from.
                                deskO = DataStore.getInstance().getNowDesk();
                                DataStore.getInstance().setmNowDesk(desk);
                                combineofflinedesk(desk, deskO, context);

                            } catch (ServerMsgException e) {
                                // If opening fails, the user is told and the cancel hook runs; the
                                // current desk is not changed.
                                new AlertDialog.Builder(context)
                                        .setTitle("失败")
                                        .setMessage(e.getMessage())
                                        .setPositiveButton(
                                                "确定",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int whichButton) {
                                                        dialog.cancel();
                                                    }
                                                }).show();
                                finishSelectDeskCancel();
                            }
                        } else {
                            // Otherwise the user enters the guest count and a note in a
                            // sub-dialog, and the desk is opened only when it closes.
                            ModifyBeginDialog mbd = new ModifyBeginDialog(
                                    context, deskD, selectDesk) {
                                @Override
                                public void ModifyClose() {
                                    // An empty guest count field counts as 1 guest.
                                    if (renshu.getText().toString().equals(""))
                                        desk.getDeskDetailInfo()
                                                .setmClientNum(1);
                                    else
                                        desk.getDeskDetailInfo().setmClientNum(
                                                Integer.parseInt(renshu
                                                        .getText().toString()));
                                    String BZ = beizhu.getText().toString();
                                    try {
                                        MainClient.getInstance().selectDesk(
                                                desk.getId(),
                                                desk.getDeskDetailInfo()
                                                        .getmClientNum(),
                                                desk.getDeskDetailInfo()
                                                        .getmWaiterID(), BZ);
                                        // The refetch sets the count back to 1 for an empty desk,
                                        // so the entered count is applied again below.
                                        DeskDetailInfo deskD = RoomDeskDialog.this.getDeskDetail(
                                                desk, this.context);
                                        desk.setDeskDetailInfo(deskD);
                                        DeskInfo deskO = DataStore
                                                .getInstance().getNowDesk();
                                        if (renshu.getText().toString()
                                                .equals(""))
                                            desk.getDeskDetailInfo()
                                                    .setmClientNum(1);
                                        else
                                            desk.getDeskDetailInfo()
                                                    .setmClientNum(
                                                            Integer.parseInt(renshu
                                                                    .getText()
                                                                    .toString()));
                                        // The opened desk becomes current before the merge, and
                                        // deskO keeps the previous current desk.
                                        DataStore.getInstance().setmNowDesk(
                                                desk);
                                        RoomDeskDialog.this.combineofflinedesk(desk, deskO,
                                                this.context);
                                    } catch (ServerMsgException e) {
                                        new AlertDialog.Builder(this.context)
                                                .setTitle("失败")
                                                .setMessage(e.getMessage())
                                                .setPositiveButton(
                                                        "确定",
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int whichButton) {
                                                                dialog.cancel();
                                                            }
                                                        }).show();
                                        RoomDeskDialog.this.finishSelectDeskCancel();
                                    }
                                    // The sub-dialog closes whether opening succeeded or failed.
                                    this.dismiss();
                                }
                            };
                            mbd.show();
                        }
                        // Runs for both empty-desk branches, in the sub-dialog case right after it
                        // is shown and before the user closes it.
                        finishSelectDeskCancel();
                    } else {
                        // A desk that is already open or reserved becomes current with no server
                        // change, then the merge prompt may follow.
                        DataStore.getInstance().setmNowDesk(desk);
                        combineofflinedesk(desk, deskO, context);
                    }
                } catch (ServerMsgException e) {
                    // Failure to fetch details only shows a message; the current desk stays as it
                    // was.
                    new AlertDialog.Builder(context).setTitle("失败")
                            .setMessage(e.getMessage())
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.cancel();
                                        }
                                    }).show();
                }
            } else {
                // Offline, the desk becomes current as it is. combineofflinedesk gets the same
                // desk twice, and since its id is not empty here it only calls finishSelectDeskOk.
                DataStore.getInstance().setmNowDesk(desk);
                finishSelectDeskCancel();
                combineofflinedesk(desk, desk, context);
            }
        }
    }

    /**
     * Fetches the desk's details from the server and adds the local unconfirmed dishes to them. On
     * a null reply it shows an error and returns the desk's current details unchanged.
     */
    public DeskDetailInfo getDeskDetail(DeskInfo desk, Context context)
            throws ServerMsgException {
        DeskDetailInfo deskD = null;
        DeskDetailInfo ot = MainClient.getInstance().getDeskDetail(
                desk.getId(), desk.getDeskDetailInfo().getmConsumeId());
        if (ot != null) {
            deskD = ot;
            // The state is read from the local details before they are replaced; a desk that was
            // empty starts with 1 guest.
            if (desk.getDeskDetailInfo().getmDeskState().equals(DeskDetailInfo.DeskState.DESKSTATE_EMPTY))
                deskD.setmClientNum(1);
            int i = 0;
            // Only unconfirmed dishes are carried over, since confirmed ones come back from the
            // server; e.g. 2 unconfirmed and 1 confirmed dish add 2 and the toast reports 2.
            for (DeskDishInfo dOrder : desk.getDeskDetailInfo()
                    .getmDeskDishInfos()) {
                if (dOrder.getmState() == DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED) {
                    deskD.getmDeskDishInfos().add(dOrder);
                    i++;
                }
            }
            desk.setDeskDetailInfo(deskD);
            if (i > 0) {
                String msg = "注意：有 " + i + " 个未下单菜品！";
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        } else {
            // On a null reply the desk keeps its details and the caller receives those same
            // details.
            new AlertDialog.Builder(context).setTitle("失败")
                    .setMessage("失败!ID:001")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            }).show();
            deskD = desk.getDeskDetailInfo();
        }
        return deskD;
    }

    // 合并离线点餐菜品到桌台
    public void combineofflinedesk(final DeskInfo lineDesk,
            final DeskInfo outDesk, Context context) {
        // The prompt appears only when outDesk has no id and holds dishes; otherwise
        // finishSelectDeskOk runs at once.
        if (outDesk.getId().length() <= 0
                && outDesk.deskDetailInfo.getmDeskDishInfos().size() > 0) {
            new AlertDialog.Builder(context)
                    .setTitle("是否合并")
                    .setMessage(
                            "您是否要将当前已点菜品合并到桌台[" + lineDesk.getName() + "]。")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    DeskDetailInfo deskD = lineDesk
                                            .getDeskDetailInfo();
                                    // Only unconfirmed dishes move to lineDesk; clearDeskOrders is
                                    // then called on outDesk's details so the merged dishes are
                                    // not left on both desks.
                                    if (outDesk.getId().equals("")) {
                                        for (DeskDishInfo dOrder : outDesk.deskDetailInfo
                                                .getmDeskDishInfos()) {
                                            if (dOrder.getmState() == DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED)
                                                deskD.getmDeskDishInfos().add(
                                                        dOrder);
                                        }
                                        outDesk.deskDetailInfo
                                                .clearDeskOrders();
                                    }
                                    finishSelectDeskOk();
                                }
                            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // Declining the merge still completes the selection, leaving
                                    // both desks' dishes as they were.
                                    finishSelectDeskOk();
                                }
                            }).show();
        } else
            finishSelectDeskOk();
    }

    // 恢复点餐
    public void recoverOrders(DeskInfo lineDesk, Context context) {
        // A desk with an id and a saved order gets its orders from disk and completes; any other
        // desk goes through the full finishSelectDesk flow.
        if (lineDesk.getId().length() > 0
                && lineDesk.getDeskDetailInfo().hasSavedOrder()) {
            lineDesk.loadOrdersfromDisk();
            DataStore.getInstance().setmNowDesk(lineDesk);
            finishSelectDeskOk();
        } else
            finishSelectDesk(lineDesk, context);
    }

    /**
     * Called when selection ends without a completed handoff, and also after the other paths in
     * OnQueding and finishSelectDesk.
     */
    public abstract void finishSelectDeskCancel();

    /**
     * Called when a desk has become the current desk, directly or after the merge prompt.
     */
    public abstract void finishSelectDeskOk();

    /**
     * Called from OnQueding before completion when the chosen desk is in an ORDER or ORDERD state.
     */
    public abstract void startReserve();

    /**
     * Settles which desk the field names, then runs the reserve path or the OnOk path and closes
     * the dialog.
     */
    public void OnQueding() {
        // A typed name replaces a grid choice unless the field text contains 临时桌台; e.g. a grid
        // pick of A1 with the text edited to B2 looks up B2 by name.
        if (selectDesk == null
                || ((roomDeskET.getText().toString().indexOf("临时桌台") < 0) && !selectDesk
                        .getName().equals(roomDeskET.getText().toString())))
            selectDesk = DataStore.getInstance().getDesksDataStore()
                    .getDeskInfoByName(roomDeskET.getText().toString());
        // A name with no matching desk only shows an error; the dialog stays open for another try.
        if (selectDesk == null) {
            new AlertDialog.Builder(context).setTitle("失败")
                    .setMessage("桌台名称不存在！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            }).show();
        } else {
            // A desk in ORDER or ORDERD state runs startReserve, then both finish hooks in this
            // order, then closes.
            if (selectDesk.getDeskDetailInfo().getmDeskState().equals(DeskDetailInfo.DeskState.DESKSTATE_ORDER)
                    || selectDesk.getDeskDetailInfo().getmDeskState()
                            .equals(DeskDetailInfo.DeskState.DESKSTATE_ORDERD)) {
                startReserve();
                finishSelectDeskOk();
                finishSelectDeskCancel();
                this.dismiss();
            } else {
                // Any other state goes to OnOk, then the cancel hook runs and the dialog closes.
                OnOk();
                finishSelectDeskCancel();
                this.dismiss();
            }

        }
    }
}
