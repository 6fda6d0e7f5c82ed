/*
 * Builds a list of virtual screens (VForm) from the skin file interface.xml and shows them as
 * pages of a ScrollLayout. getInstance creates one shared instance and parses the XML. resolveXml
 * reads each numbered form, its buttons and, for category forms, its dish slots. It then copies a
 * category form once per page of that category's dishes. setMainView and setActivity must be
 * called before LoadForm, showForm or button actions, since these cast mainView to ScrollLayout
 * and use the activity. LoadForm adds one empty page per form, onPageShown builds the visible page
 * and its neighbours, and onButtonAction dispatches each button's Func text.
 */
package com.dalnolor.interfaces.datestore;

import android.graphics.Rect;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import bst.func;

import com.dalnolor.dishes.Constants;
import com.dalnolor.dishes.CoverActivity;
import com.dalnolor.dishes.R;
import com.dalnolor.dishes.abstracttool.LoginTool;
import com.dalnolor.dishes.abstracttool.SelectDeskTool;
import com.dalnolor.dishes.datastore.DataStore;
import com.dalnolor.dishes.view.ScrollLayout;
import com.dalnolor.dishes.vo.DeskDishInfo;
import com.dalnolor.dishes.vo.DishCategoryInfo;
import com.dalnolor.dishes.vo.DishInfo;
import com.dalnolor.interfaces.virtualview.VButton;
import com.dalnolor.interfaces.virtualview.VCaipShow;
import com.dalnolor.interfaces.virtualview.VForm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class VirtualFormDateStore implements ScrollLayout.IScrollLayoutCallBack {

	/**
	 * Pages in scroll order; a form's index here is its formNo, and onPageShown indexes this list
	 * by screen number, so the order must match the views LoadForm adds.
	 */
	private List<VForm> vForms;

	private View mainView;
	private CoverActivity activity;
	/**
	 * Page index shared statically; it is set from nowForm before leaving for a dialog or dish
	 * screen, and showForm() scrolls back to it.
	 */
	public static int FormNum = 0;
	/**
	 * Form of the page on screen; it starts as the form named by MainForm (the first page of it
	 * for a category form) and stays null if no form has that name.
	 */
	private VForm nowForm;
	private static VirtualFormDateStore mInstance;
	private int screenWidth;
	private int screenHeight;

	public View getMainView() {
		return mainView;
	}

	public void setMainView(View mainView) {
		this.mainView = mainView;
	}

	public CoverActivity getActivity() {
		return activity;
	}

	public void setActivity(CoverActivity activity) {
		this.activity = activity;
	}

	/**
	 * The first successful call parses the XML; later calls return the cached instance without
	 * parsing again.
	 */
	public static VirtualFormDateStore getInstance() throws ResovleXmlException {
		if (mInstance == null) {
			mInstance = new VirtualFormDateStore();
			mInstance.vForms = new ArrayList<VForm>();
			// mInstance is assigned before parsing because resolveXml and releaseXml work through
			// it. On failure it is cleared, so the next call parses again.
			if (mInstance.resolveXml() == false) {
				mInstance = null;
				throw new ResovleXmlException("解析xml异常");
			}
		}
		return mInstance;
	}

	/**
	 * Drops the parsed forms and the shared instance, so the next getInstance parses the XML
	 * again.
	 */
	public void clearAllData() {
		releaseXml();
		mInstance = null;
	}

	/**
	 * Works on mInstance rather than this, so the shared instance must already be assigned; it
	 * empties each form's button list and replaces the form list.
	 */
	public void releaseXml() {
		for (VForm form : mInstance.vForms) {
			form.getVirtualButtons().clear();
		}
		mInstance.vForms = new ArrayList<VForm>();
	}

	/**
	 * Returns false for empty input or a parse, I/O or parser-configuration exception; a
	 * non-numeric count or rect value throws NumberFormatException, which is not caught here.
	 */
	public boolean resolveXml() {
		// Clears forms from an earlier parse, so a second parse does not append to them.
		releaseXml();

		byte[] xml = func.InterfaceXML(Constants.SKINS_PATH + "interface.xml");

		try {
			// The bytes are decoded only to test for content; the parser reads the raw bytes.
			if (new String(xml, "UTF-8").length() > 0) {
				DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder;

				builder = factory.newDocumentBuilder();

				Document dom = builder.parse(new InputSource(
						new ByteArrayInputStream(xml)));

				Element root = dom.getDocumentElement();

				String mainFormN = getNodeValue(root, "MainForm");

				screenWidth = Integer.parseInt(getNodeValue(root, "ScreenWidth"));
				screenHeight = Integer.parseInt(getNodeValue(root,
						"ScreenHeight"));

				// Forms are looked up as Form1 to FormCnt; a missing number is skipped without
				// stopping, e.g. FormCnt 3 with no Form2 yields Form1 and Form3.
				int FormCnt = Integer.parseInt(getNodeValue(root, "FormCnt"));

				for (int fi = 1; fi <= FormCnt; fi++) {
					String formName = "Form" + fi;
					NodeList items = root.getElementsByTagName(formName);

					if (items.getLength() > 0) {
						Element formE = (Element) items.item(0);

						// getNodeValue returns the first Skin in document order under the form, so
						// the form's own Skin must come before any button's Skin.
						String imageP = getNodeValue(formE, "Skin");
						boolean noState = false;
						// Only a noState value of "1" marks a form filled from a dish category;
						// any other value or no attribute gives a plain form.
						if (getNodeAttribute(formE, "noState").equals("1")) {
							noState = true;
						}

						VForm form = new VForm(imageP, formName, noState);

						if (noState) {
							String cateid = getNodeValue(formE, "CategoryId");

							DishCategoryInfo cateInfo = DataStore.getInstance()
									.getDishesDataStore()
									.getDishCategoryInfo(cateid);
							// An unknown CategoryId turns this back into a plain form, so slot
							// parsing and paging below are skipped.
							if (cateInfo == null) {
								form.setNoState(false);
								noState = false;
							} else {
								form.setCateInfo(cateInfo);
							}
						}

						// Buttons are read as Button1, Button2 and so on up to the first missing
						// number, so Button4 is ignored when Button3 is absent.
						int bi = 1;
						while (true) {
							String buttonName = "Button" + bi;
							NodeList items2 = formE
									.getElementsByTagName(buttonName);
							if (items2.getLength() > 0) {
								Element buttonE = (Element) items2.item(0);

								String upIP = getNodeValue(buttonE, "Skin");
								String downIP = getNodeValue(buttonE, "SkinF");
								String func = getNodeValue(buttonE, "Func");
								String rect_c = getNodeValue(buttonE, "Rect");
								// Rect text is "left,top,right,bottom" as android.graphics.Rect
								// takes it, e.g. "10,20,110,80" is 100 wide and 60 high.
								String[] rl = rect_c.split(",");
								Rect rect = new Rect(Integer.parseInt(rl[0]),
										Integer.parseInt(rl[1]), Integer
												.parseInt(rl[2]), Integer
												.parseInt(rl[3]));
								VButton button = new VButton(rect, func, upIP,
										downIP, false, form);

								form.getVirtualButtons().add(button);

								bi++;
							} else
								break;
						}

						int ci = 1;
						// Slot n is kept if any of CaipImageN, CaipNameN, CaipPriceN or
						// CaipQuickSelN exists; the loop ends at the first number with none of the
						// four.
						while (noState) {
							VCaipShow caipShow = new VCaipShow();

							caipShow.setSuperForm(form);

							String cImageS = "CaipImage" + ci;
							NodeList cImage = formE
									.getElementsByTagName(cImageS);

							String cNameS = "CaipName" + ci;
							NodeList cName = formE
									.getElementsByTagName(cNameS);

							String cPriceS = "CaipPrice" + ci;
							NodeList cPrice = formE
									.getElementsByTagName(cPriceS);

							String cSelS = "CaipQuickSel" + ci;
							NodeList cSel = formE.getElementsByTagName(cSelS);

							if (cImage.getLength() <= 0
									&& cName.getLength() <= 0
									&& cPrice.getLength() <= 0
									&& cSel.getLength() <= 0) {
								break;
							}

							if (cImage.getLength() > 0) {
								Element imageE = (Element) cImage.item(0);
								// Big display is on only for the value "1".
								if (getNodeAttribute(imageE, "isShowBig")
										.equals("1")) {
									caipShow.setShowBig(true);
								} else {
									caipShow.setShowBig(false);
								}

								String rect_c = getNodeAttribute(imageE, "rect");
								String[] rl = rect_c.split(",");

								Rect rect = new Rect(Integer.parseInt(rl[0]),
										Integer.parseInt(rl[1]), Integer
												.parseInt(rl[2]), Integer
												.parseInt(rl[3]));

								caipShow.setLocationI(rect);
							}

							if (cName.getLength() > 0) {
								Element nameE = (Element) cName.item(0);

								String rect_c = getNodeAttribute(nameE, "rect");
								String[] rl = rect_c.split(",");

								Rect rect = new Rect(Integer.parseInt(rl[0]),
										Integer.parseInt(rl[1]), Integer
												.parseInt(rl[2]), Integer
												.parseInt(rl[3]));

								caipShow.setLocationN(rect);
							}

							if (cPrice.getLength() > 0) {
								Element priceE = (Element) cPrice.item(0);

								String rect_c = getNodeAttribute(priceE, "rect");
								String[] rl = rect_c.split(",");

								Rect rect = new Rect(Integer.parseInt(rl[0]),
										Integer.parseInt(rl[1]), Integer
												.parseInt(rl[2]), Integer
												.parseInt(rl[3]));

								caipShow.setLocationP(rect);
							}

							if (cSel.getLength() > 0) {
								Element selE = (Element) cSel.item(0);

								caipShow.setQuickSelSkinPath(getNodeAttribute(
										selE, "skins"));

								String rect_c = getNodeAttribute(selE, "rect");
								String[] rl = rect_c.split(",");

								Rect rect = new Rect(Integer.parseInt(rl[0]),
										Integer.parseInt(rl[1]), Integer
												.parseInt(rl[2]), Integer
												.parseInt(rl[3]));

								caipShow.setLocationS(rect);
							}

							// Slots are filled with dishes in the order they are added here.
							form.getvCaipShows().add(caipShow);

							ci++;
						}

						if (noState) {
							List<DishInfo> caips = form.getCateInfo()
									.getAllDishInfos();

							VForm pageForm = null;

							// one copy of the form per page of the category's dishes
							for (int i = 0; i < caips.size(); i++) {
								// With 4 slots and 10 dishes, pages start at i = 0, 4 and 8, and
								// the last page fills 2 of its slots; a category form with no
								// slots and at least one dish throws ArithmeticException here.
								int index = i % form.getvCaipShows().size();

								// A copy starts at each multiple of the slot count, and the
								// following dishes fill that same copy.
								if (index == 0)
									pageForm = VForm.copy(form);

								VCaipShow caipShow = pageForm.getvCaipShows()
										.get(index);

								caipShow.setCaip(caips.get(i));

								if (index == 0) {
									// Only the first page of a category form can become the start
									// form.
									if (i == 0) {
										if (mainFormN.equals(pageForm
												.getFormName())) {
											nowForm = pageForm;
										}
										vForms.add(pageForm);
									} else {
										vForms.add(pageForm);
									}

									// Each page is given the index of its first dish, e.g. 4 for
									// the second page with 4 slots.
									pageForm.setNoStatePage(i);
									// formNo is the position in vForms, which LoadForm also uses
									// as the page order.
									pageForm.setFormNo(vForms.size() - 1);
								}
							}
						} else {
							if (mainFormN.equals(form.getFormName())) {
								nowForm = form;
							}
							vForms.add(form);
							form.setFormNo(vForms.size() - 1);
						}
					}
				}
			} else {
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		} catch (SAXException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * 根据结点和标签名，获取该结点对象的文本值
	 */
	private String getNodeValue(Element root, String tag) {
		// getElementsByTagName searches all descendants, not only direct children; the first
		// match's first child value is returned, and "" when the tag or its text is missing.
		if (root == null)
			return "";

		NodeList items = root.getElementsByTagName(tag);

		if (items.getLength() > 0) {
			Node item = items.item(0);

			if (item.getFirstChild() != null)
				return item.getFirstChild().getNodeValue();
			else
				return "";
		}

		return "";
	}

	/**
	 * Returns "" for a null node or a missing attribute, so callers can call equals on the result
	 * without a null check.
	 */
	private String getNodeAttribute(Node item, String attr) {
		if (item == null)
			return "";

		NamedNodeMap attrs = item.getAttributes();

		Node anAttr = attrs.getNamedItem(attr);

		if (anAttr != null)
			return anAttr.getNodeValue();
		else
			return "";
	}

	/**
	 * Scrolls to the page stored in FormNum.
	 */
	public void showForm() {
		((ScrollLayout) mainView).setToScreen(VirtualFormDateStore.FormNum);
	}

	/**
	 * A null name reopens nowForm; when several forms share a name the last one in vForms is
	 * chosen, and an unknown name changes nothing.
	 */
	public void showForm(String formName) {
		VForm form = null;

		if (formName == null) {
			if (nowForm == null)
				return;

			form = nowForm;
		} else {
			for (VForm form2 : vForms) {
				if (form2.getFormName().equals(formName))
					form = form2;
			}
		}

		if (form != null) {
			nowForm = form;
			VirtualFormDateStore.FormNum = nowForm.getFormNo();
			showForm();
		}
	}

	/**
	 * Marks the slots and Run buttons on the current page whose dish is among the current desk's
	 * unconfirmed orders; does nothing unless the activity uses this interface.
	 */
	public void flashDishSel() {
		if (!this.activity.isUseInter())
			return;

		List<DeskDishInfo> mOrderedDishInfos = DataStore.getInstance()
				.getNowDesk().getDeskDetailInfo().getmDeskDishInfos();

		for (VCaipShow caipShow : nowForm.getvCaipShows()) {
			// Slots without a dish are left as they are.
			if (caipShow == null | caipShow.getCaip() == null) {
			} else {
				boolean isFind = false;

				for (DeskDishInfo dish : mOrderedDishInfos) {
					// Only unconfirmed orders select a slot; a slot matching several orders gets
					// selCaip once per match.
					if (dish != null && dish.getmState() == DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED) {
						if (caipShow.getCaip().getId()
								.equals(dish.getmDishInfoId())) {
							caipShow.selCaip(this.activity);
							isFind = true;
						}
					}
				}

				if (!isFind) {
					caipShow.unSelCaip();
				}
			}
		}

		for (VButton button : nowForm.getVirtualButtons()) {
			String func = button.getFunc();

			// Run and RunF funcs carry the dish id as the first comma-separated value in
			// parentheses, e.g. "RunF(12,true)" gives "12"; empty "()" is skipped.
			if (func.indexOf("Run") >= 0) {
				int leftParen = func.indexOf("(");
				int rightParen = func.indexOf(")");

				if (leftParen >= 0 && rightParen >= 0
						&& Math.abs(rightParen - leftParen) != 1) {
					func = func.substring(leftParen + 1, rightParen);
					String[] ss = func.split(",");
					String id = ss[0];

					boolean isFind = false;

					for (DeskDishInfo dish : mOrderedDishInfos) {
						if (id.equals(dish.getmDishInfoId())) {
							// The 32x32 marker sits at the button's top-left and is created only
							// when none exists, so repeated refreshes don't stack markers.
							if ((button.getSelLogo() == null)
									&& dish.getmState() == DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED) {
								ImageView selLogo = new ImageView(activity);

								AbsoluteLayout.LayoutParams ltp2 = new AbsoluteLayout.LayoutParams(
										32, 32, button.getLocation().left,
										button.getLocation().top);

								selLogo.setLayoutParams(ltp2);
								selLogo.setImageResource(R.drawable.order_dishes);

								button.setSelLogo(selLogo);
								nowForm.getFormLayout().addView(
										button.getSelLogo());
							}

							// Any order with this id counts, confirmed or not, so a marker stays
							// on after its order is confirmed.
							isFind = true;
						}
					}

					if (!isFind && button.getSelLogo() != null) {
						nowForm.getFormLayout().removeView(button.getSelLogo());
						button.setSelLogo(null);
					}
				}
			}
		}
	}

	/**
	 * Asks for login, then desk selection; either way desk selection ends, the page in FormNum is
	 * shown again, and cancelling login does nothing.
	 */
	public void selectDesk() {
		LoginTool tool1 = new LoginTool(false) {

			@Override
			public void OnOk() {
				SelectDeskTool tool2 = new SelectDeskTool() {

					@Override
					public void OnOk() {
						finishSelectDesk(selectDesk, VirtualFormDateStore.this.activity);
					}

					@Override
					public void OnCancel() {

					}

					@Override
					public void finishSelectDeskOk() {
						VirtualFormDateStore.this.showForm();
					}

					@Override
					public void finishSelectDeskCancel() {
						VirtualFormDateStore.this.showForm();
					}
				};
				tool2.selectDeskShow(true, VirtualFormDateStore.this.activity);
			}

			@Override
			public void OnCancel() {

			}
		};

		tool1.loginShow(activity);
	}

	/**
	 * Dispatches on substrings of func, so the branch order matters: "Run" also occurs in "RunF",
	 * hence the exclusion, and any func containing "Set" goes to the settings dialog first.
	 */
	public void onButtonAction(String func) {
		if (func.indexOf("Set") >= 0) {
			activity.showSetDlg();
		} 
		else if (func.indexOf("Open") >= 0) {
			// E.g. "Open(Form3)" opens the form named "Form3".
			String formname = func.substring(func.indexOf("(") + 1,
					func.indexOf(")"));
			this.showForm(formname);
		} 
		else if (func.indexOf("Run") >= 0 && func.indexOf("RunF") < 0) {
			int leftParen = func.indexOf("(");
			int rightParen = func.indexOf(")");

			String id = null;

			// Empty or missing parentheses pass a null id to startDish.
			if (leftParen >= 0 && rightParen >= 0
					&& Math.abs(rightParen - leftParen) != 1)
				id = func.substring(leftParen + 1, rightParen);

			activity.startDish(id);
			// Saves the current page so showForm() can return to it.
			VirtualFormDateStore.FormNum = nowForm.getFormNo();
		} else if (func.indexOf("CheckList") >= 0) {
			activity.showCheckListDlg();
			VirtualFormDateStore.FormNum = nowForm.getFormNo();
		} 
		else if (func.indexOf("RunF") >= 0) {
			int leftParen = func.indexOf("(");
			int rightParen = func.indexOf(")");

			String id = null;

			if (leftParen >= 0 && rightParen >= 0
					&& Math.abs(rightParen - leftParen) != 1) {
				String tmpStr = func.substring(leftParen + 1, rightParen);

				String[] ss = tmpStr.split(",");
				id = ss[0];

				// "RunF(id,false)" opens the dish dialog; any other second value toggles the dish:
				// its first unconfirmed order is removed, or a new order is added when none
				// exists.
				if (ss[1].equals("false")) {
					activity.showDishDlg(id);
					VirtualFormDateStore.FormNum = nowForm.getFormNo();
				} else {
					List<DeskDishInfo> mOrderedDishInfos = DataStore
							.getInstance().getNowDesk().getDeskDetailInfo()
							.getmDeskDishInfos();

					boolean isFind = false;

					for (DeskDishInfo dish : mOrderedDishInfos) {
						if (dish.getmState() == DeskDishInfo.DishState.DISHSTATE_UNCONFIRMED
								&& dish.getmDishInfoId().equals(id)) {
							mOrderedDishInfos.remove(dish);
							isFind = true;
							// Leaving the loop right after remove avoids iterating a list that
							// changed during the for-each.
							break;
						}
					}

					if (!isFind) {
						DishInfo dish = DataStore.getInstance()
								.getDishesDataStore().getDishInfo(id);
						// An unknown id leaves the orders unchanged and skips the refresh.
						if (dish == null)
							return;
						DeskDishInfo newDish = new DeskDishInfo(dish);
						mOrderedDishInfos.add(newDish);
					}

					// Scrolls to the page in FormNum; unlike the other paths, this one does not
					// set FormNum from nowForm.
					showForm();
					return;
				}
			} else
				activity.startDish(id);
			VirtualFormDateStore.FormNum = nowForm.getFormNo();
		} else if (func.indexOf("TableFun") >= 0) {
			selectDesk();
		}
	}

	/**
	 * Rebuilds the ScrollLayout with one empty AbsoluteLayout per form, in vForms order, and
	 * registers this object for page callbacks; each page's content is built later in onPageShown.
	 */
	public void LoadForm() {
		((ScrollLayout) mainView).removeAllViews();
		((ScrollLayout) mainView).setCallBack(this);

		for (int i = 0; i < vForms.size(); i++) {
			VForm form = vForms.get(i);

			if (form != null) {
				AbsoluteLayout formLayout = new AbsoluteLayout(activity);
				form.setFormLayout(formLayout);
				((ScrollLayout) mainView).addView(form.getFormLayout());
			}
		}
	}

	@Override
	public void onPageShowed(int whichScreen) {

	}

	@Override
	public void onPageShown(int whichScreen) {
		// Keeps at most three pages built, the shown one and its neighbours; e.g. screen 5 keeps
		// pages 4, 5 and 6 and releases all others.
		VirtualFormDateStore.FormNum = whichScreen;

		for (int i = 0; i < vForms.size(); i++) {
			if (i == whichScreen - 1 || i == whichScreen
					|| i == whichScreen + 1) {
				continue;
			} else {
				VForm form = vForms.get(i);
				if (form != null) {
					form.releaseForm();
				}
			}
		}

		if (whichScreen + 1 < vForms.size()) {
			VForm nextForm = vForms.get(whichScreen + 1);
			if (nextForm != null) {
				nextForm.showForm(activity);
			}
		}

		VForm currentForm = vForms.get(whichScreen);
		if (currentForm != null) {
			currentForm.showForm(this.activity);
			// nowForm now follows scrolling, so flashDishSel and the button actions refer to the
			// page on screen.
			nowForm = currentForm;
		}

		if (whichScreen - 1 >= 0) {
			VForm prevForm = vForms.get(whichScreen - 1);
			if (prevForm != null) {
				prevForm.showForm(activity);
			}
		}
		
		// Runs after nowForm is updated, so the markers are set on the page just shown.
		flashDishSel();
	}

	/**
	 * Releases every page's built content but keeps the parsed forms, so onPageShown can build
	 * them again.
	 */
	public void releaseAllForm() {
		for (int i = 0; i < vForms.size(); i++) {
			VForm form = vForms.get(i);
			if (form != null) {
				form.releaseForm();
			}
		}
	}
}
