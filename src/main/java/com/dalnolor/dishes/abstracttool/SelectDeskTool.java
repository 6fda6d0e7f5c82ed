/*
 * Shows a dialog for choosing a desk and then makes the chosen desk the client's current desk.
 * selectDeskShow first refreshes desk states from the server. It lists temporary desks (when
 * hasTemp) ahead of regular desks, and a row tap fills the text field and sets selectDesk. OK
 * resolves the typed text against the regular desks and calls the OnOk hook. finishSelectDesk then
 * loads the desk's detail from the server and opens an empty desk with a client count. It stores
 * the desk as current and may merge the previous offline desk's unconfirmed dishes before ending
 * in finishSelectDeskOk or finishSelectDeskCancel.
 */
package com.dalnolor.dishes.abstracttool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.dalnolor.dishes.R;
import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.proto.main.MainClient;
import com.dalnolor.dishes.proto.main.ServerMsgException;
import com.dalnolor.dishes.vo.DeskDetailInfo;
import com.dalnolor.dishes.vo.DeskDishInfo;
import com.dalnolor.dishes.vo.DeskInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectDeskTool implements ITool{
	/**
	 * Set by a row tap and possibly replaced on OK by a name lookup; it is never reset, so a
	 * previous selection carries into the next selectDeskShow.
	 */
	protected DeskInfo	selectDesk;
	private EditText deskname_et;
	private ListView deskname_lv;
	public SelectDeskTool(){
	}
	public void selectDeskShow (final boolean hasTemp ,  final Context context) {
		try {
			// Refreshes states before the data stores are read so the labels are current; a
			// ServerMsgException here skips the whole list dialog and shows the error message
			// instead.
			MainClient.getInstance().getDesksState();
			String[] deskNames;
			if(hasTemp)
				deskNames = new String[DataStore.getInstance().getTempDesksDataStore().getAllDeskInfo().size() + DataStore.getInstance().getDesksDataStore().getAllDeskInfo().size()];
			else
				deskNames = new String[DataStore.getInstance().getDesksDataStore().getAllDeskInfo().size()];
			// Shared offset: after the temporary loop it equals the temporary count, so regular
			// desks fill from there (2 temporary + 3 regular gives slots 2..4); without hasTemp it
			// stays 0.
			int i = 0;
			//添加所有临时桌台
			final List<DeskInfo> tempDesks = DataStore.getInstance().getTempDesksDataStore().getAllDeskInfo();
			if(hasTemp){
				for (; i < tempDesks.size() ; i++){
					DeskInfo desk = tempDesks.get(i);
					// Temporary desks are labelled by client count and dish count rather than by a
					// name.
					deskNames[i] = String.format("%d人%d菜", desk.getDeskDetailInfo().getmClientNum(), desk.getDeskDetailInfo().getmDishCount());
				}
			}
			//增加所有桌台
			final List<DeskInfo> desks =DataStore.getInstance().getDesksDataStore().getAllDeskInfo();
			for (int j = 0 ; j < desks.size(); j++){
				DeskInfo desk = desks.get(j);
				String state;
				// Known states map to fixed labels; any other state string is shown as it is.
				if (desk.getDeskDetailInfo().getmDeskState().equals(DeskDetailInfo.DeskState.DESKSTATE_CLOSE))
					state = "封帐";
				else if (desk.getDeskDetailInfo().getmDeskState().equals(DeskDetailInfo.DeskState.DESKSTATE_EMPTY))
					state = "空台";
				else if (desk.getDeskDetailInfo().getmDeskState().equals(DeskDetailInfo.DeskState.DESKSTATE_USE))
					state = "已开台";
				else if (desk.getDeskDetailInfo().getmDeskState().equals(DeskDetailInfo.DeskState.DESKSTATE_ORDER))
					state = "已预订";
				else if (desk.getDeskDetailInfo().getmDeskState().equals(DeskDetailInfo.DeskState.DESKSTATE_ORDERD))
					state = "已开单";
				else {
					state = desk.getDeskDetailInfo().getmDeskState();
				}
				deskNames[i + j] = desk.getName() + "[" + state + "]";
			}
			// Copied into a list for the ArrayAdapter; the row order matches the array, which the
			// click handler relies on.
			List<String> deskNames_l = new ArrayList<String>(deskNames.length);
			for(String deskn : deskNames){
				deskNames_l.add(deskn);
			}
			LayoutInflater factory = LayoutInflater.from(context);
			final View view = factory.inflate(R.layout.alert_dialog_selectdesk_entry , null);
			deskname_et = (EditText) view.findViewById(R.id.deskname);
			deskname_lv = (ListView) view.findViewById(R.id.deskname_listview);
			deskname_lv.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, deskNames_l));
			deskname_lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					DeskInfo desk;
					if(hasTemp){
						// Rows follow the list layout: the first tempDesks.size() rows are
						// temporary desks, the rest are offset, e.g. position 3 with 2 temporary
						// desks gives desks.get(1).
						if(position<tempDesks.size()){
							desk = tempDesks.get(position);
							// The text carries the temporary-desk prefix, which tells the OK
							// handler not to look this desk up by name.
							deskname_et.setText(String.format("临时桌台(%d) %d人%d菜", position + 1,desk.getDeskDetailInfo().getmClientNum(),desk.getDeskDetailInfo().getmDishCount()));		
						}else{
							desk = desks.get(position - tempDesks.size());
							deskname_et.setText(desk.getName());
						}
					}else{
						desk = desks.get(position);
						deskname_et.setText(desk.getName());
					}
					selectDesk = desk;
				}});
			
			new AlertDialog.Builder(context)
			.setTitle(R.string.title_select_desk)
			.setView(view)
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					OnCancel();
				}
			})
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Looks the typed name up among regular desks when nothing was tapped, or when
					// the text is not a temporary label and no longer matches the tapped desk's
					// name, so hand edits win over the last tap.
					if(selectDesk == null||(deskname_et.getText().toString().indexOf("临时桌台")<0&&selectDesk.getName().equals(deskname_et.getText().toString())==false))
						selectDesk = DataStore.getInstance().getDesksDataStore().getDeskInfoByName(deskname_et.getText().toString());
					// An unknown name shows an error and skips OnOk; the selection dialog has
					// already closed on the button press.
					if(selectDesk==null){
						new AlertDialog.Builder(context).setTitle("失败")
						.setMessage("桌台名称不存在！")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();
					}else
						OnOk();
				}
			})
			.show();
		} catch (ServerMsgException e) {
			new AlertDialog.Builder(context).setTitle("失败")
			.setMessage(e.getMessage())
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
		}
	}
	
	public void finishSelectDesk(final DeskInfo desk, final Context context){
		// An empty id marks a local desk, which becomes current without any server call.
		if (desk.getId().equals("")){
			DataStore.getInstance().setmNowDesk(desk);		//设置客户端当前桌台
			finishSelectDeskOk();
		}
		else{
			try {
				// 获取桌台数据
				DeskDetailInfo deskD = getDeskDetail(desk,context);
				desk.setDeskDetailInfo(deskD);
				// An empty desk must be opened with a client count first, so a number prompt runs
				// before it becomes current.
				if(desk.getDeskDetailInfo().getmDeskState().equals(DeskDetailInfo.DeskState.DESKSTATE_EMPTY)){
					// 空台需先输入开台人数
					new NumberWriteTool(){
						@Override
						public void OnOk() {
							desk.getDeskDetailInfo().setmClientNum((int) num);
							try {
								// Opens the desk on the server with the entered count and the
								// current waiter id, then re-reads the detail so the local copy
								// reflects the opened state.
								MainClient.getInstance().selectDesk(desk.getId(),desk.getDeskDetailInfo().getmClientNum(),desk.getDeskDetailInfo().getmWaiterID(),null);
								DeskDetailInfo deskD = getDeskDetail(desk,context);
								desk.setDeskDetailInfo(deskD);
								// The previous current desk is captured before being replaced so
								// combineofflinedesk can offer to merge its dishes.
								DeskInfo deskO = DataStore.getInstance().getNowDesk();
								DataStore.getInstance().setmNowDesk(desk);
								combineofflinedesk(desk,deskO,context);
							} catch (ServerMsgException e) {
								new AlertDialog.Builder(context).setTitle("失败")
								.setMessage(e.getMessage())
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).show();
								finishSelectDeskCancel();
							}
						}
						@Override
						public void OnCancel() {
							finishSelectDeskCancel();
						}
					}.NumberWriteShow("人数", "请输入开台人数", 1, context);
				}else{
					// A desk that is already in use becomes current at once, with the same merge
					// offer.
					DeskInfo deskO = DataStore.getInstance().getNowDesk();
					DataStore.getInstance().setmNowDesk(desk);
					combineofflinedesk(desk,deskO,context);
				}
			} catch (ServerMsgException e1) {
				new AlertDialog.Builder(context).setTitle("失败")
				.setMessage(e1.getMessage())
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
			}
		}
		
	}
	
	/**
	 * Queries the server with the desk id and its consume id; when the server returns null it
	 * shows an error and returns the detail the desk already had, so callers keep their old data
	 * instead of storing null.
	 */
	public DeskDetailInfo getDeskDetail(final DeskInfo desk , final Context context) throws ServerMsgException{
		DeskDetailInfo deskDL = desk.getDeskDetailInfo();
		DeskDetailInfo deskD = MainClient.getInstance().getDeskDetail(desk.getId(), desk.getDeskDetailInfo().getmConsumeId());
		if(deskD == null){
			new AlertDialog.Builder(context).setTitle("失败")
			.setMessage("失败!ID:001")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
			return deskDL;
		}
		return deskD;
	}
	
	public void combineofflinedesk( final DeskInfo lineDesk , final DeskInfo outDesk , final Context context){
		// Skips the merge prompt when the previous desk has a server id or has no dishes; outDesk
		// and its detail must be non-null here.
		if(outDesk.getId().length()>0||outDesk.deskDetailInfo.getmDeskDishInfos().size()<=0){
			finishSelectDeskOk();
		}else{
			new AlertDialog.Builder(context).setTitle("是否合并")
			.setMessage("您是否需要将当前离线桌台合并到选择桌台？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DeskDetailInfo deskD = lineDesk.getDeskDetailInfo();
					// Only dishes still unconfirmed are moved, added by reference to the chosen
					// desk's dish list; both buttons finish with finishSelectDeskOk.
					if(outDesk.getId().equals("")){
						for(DeskDishInfo dish:outDesk.deskDetailInfo.getmDeskDishInfos()){
							if(dish.getmState()==DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED){
								deskD.getmDeskDishInfos().add(dish);
							}
						}
					}
					finishSelectDeskOk();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finishSelectDeskOk();
				}
			}).show();
		}
	}
	
	/**
	 * Subclass hooks that finishSelectDesk and its prompts end in.
	 */
	public abstract void finishSelectDeskCancel();
	public abstract void finishSelectDeskOk();
}
