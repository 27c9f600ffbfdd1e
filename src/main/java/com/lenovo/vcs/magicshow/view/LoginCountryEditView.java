/*
 * Combines a country-code label, a phone-number field, a delete button and an arrow into one
 * inflated layout, with a PopListView drop-down of stored entries. Each edit updates the delete
 * button's visibility and calls IClearTxtListener with a flag saying whether text was removed from
 * a value that matches the tail of a list entry. The arrow opens the drop-down below this view or
 * below a caller-set anchor, and the popup's dismissal turns the arrow icon back. The country is
 * kept twice: the label's text is what is shown, and the label's tag is what getCountryCode
 * returns.
 */
package com.lenovo.vcs.magicshow.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.vcs.magicshow.R;
import com.lenovo.vcs.magicshow.common.utils.MyOnItemClickListener;

import java.util.List;

public class LoginCountryEditView extends RelativeLayout {

	private View layout;
	private TextView tv;
	private EditText et;
	private RelativeLayout rlDel;
	private RelativeLayout rlArrow;
	private PopListView popMenu;
	private ImageView ivArrow;
	/**
	 * Snapshot of the field's text taken in beforeTextChanged, so afterTextChanged can tell
	 * whether an edit made the text shorter.
	 */
	private String beforeLoginTxt;
	private IClearTxtListener clearTxtListener;
	/**
	 * clear(true) is reported only for a shortening edit whose previous text is matched by
	 * isInList; every other edit reports false.
	 */
	public interface IClearTxtListener{
		void clear(boolean isInList);
	}

	/**
	 * Anchor for the drop-down; null means the drop-down opens below this view itself.
	 */
	private View showTopView = null;

	public LoginCountryEditView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public LoginCountryEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoginCountryEditView(Context context) {
		super(context);
		init();
	}

	/**
	 * The items set here are also what isInList searches when deciding the flag passed to clear.
	 */
	public void  setShowListData(List<String> list){
		popMenu.setItems(list);
	}
	
	public List<String>  getShowListData(){
		return popMenu.getDataList();
	}
	
	public void setOnItemClickListener(MyOnItemClickListener l){
		popMenu.setOnItemClickListener(l);
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popMenu = new PopListView(getContext());
		// Restores the arrow icon that the arrow click switched when the popup opened, however the
		// popup was closed.
		popMenu.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			    Log.d("TMP","sdfsdfs");
				ivArrow.setBackgroundResource(R.drawable.login_top_arrow);
			}
		});
		// rlDel and ivArrow are assigned further down; the listeners below read them only when
		// they fire.
		layout = inflater.inflate(R.layout.login_countryeditview, this, false);
		tv = (TextView) layout.findViewById(R.id.tv_country);
		et = (EditText) layout.findViewById(R.id.et_number);
		// On gaining focus the delete button appears only if text is present; losing focus always
		// hides it.
		et.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
				    if(et.getText().toString().length() > 0){
				        rlDel.setVisibility(View.VISIBLE);
				    }
				}else {
					rlDel.setVisibility(View.GONE);
				}
			}
		});
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Runs before every change, so beforeLoginTxt always holds the text as it was just
				// before this edit.
				beforeLoginTxt = s.toString();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			    // Keeps the delete button shown while the field has text and hidden once it is
			    // empty.
			    if(et.getText().toString().length() > 0 && rlDel.getVisibility()!= View.VISIBLE){
                    rlDel.setVisibility(View.VISIBLE);
                }else if(et.getText().toString().length() == 0){
                    rlDel.setVisibility(View.GONE);
                }
				boolean bool=false;
				// Example: a list item "abc123", previous text "123" and current text "12"; length
				// 3 > 2 and "abc123" ends with "123", so clear(true) is sent.
				if(beforeLoginTxt.length() > et.getText().toString().length() && isInList(beforeLoginTxt)){
					bool=true;
				}
				// Called after every edit, including ones that report false.
				if(clearTxtListener!=null){
					clearTxtListener.clear(bool);
				}
			}
		});
		rlDel = (RelativeLayout) layout.findViewById(R.id.rl_del);
		rlDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// setText("") runs the TextWatcher first, which may already send clear(true) for a
				// deleted list value.
				et.setText("");
				rlDel.setVisibility(View.GONE);
				boolean bool =false;
				// The text is empty at this point, so isInList returns false and this call always
				// sends clear(false).
				if(clearTxtListener!=null && isInList(et.getText().toString())){
					bool=true;
				}
				if(clearTxtListener!=null){
					clearTxtListener.clear(bool);
				}
			}
		});
		rlArrow = (RelativeLayout) layout.findViewById(R.id.rl_arrow);
		rlArrow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrow only opens the list; a click while it is showing does nothing, and
				// closing goes through the popup's own dismissal.
				if (!popMenu.isShow()) {
					if (showTopView == null) {
						popMenu.showAsDropDown(LoginCountryEditView.this);
					} else {
						popMenu.showAsDropDown(showTopView);
					}
					// Paired with the dismiss listener, which sets the top-arrow icon again.
					ivArrow.setBackgroundResource(R.drawable.login_bottom_arrow);
				}
			}
		});
		ivArrow = (ImageView) layout.findViewById(R.id.imageView1);
		// The layout was inflated with attachToRoot false, so it only becomes a child here.
		addView(layout);
	}

	public void setNumberViewHint(int resid){
		et.setHint(resid);
	}
	
	/**
	 * 设置phone输入框的hint颜色
	 * 
	 * @param resid
	 */
	public void setNumberViewHintColor(int resid) {
		et.setHintTextColor(resid);
	}

	/**
	 * 设置国家区号和电话号码的文本颜色
	 * 
	 * @param resid
	 */
	public void setTxtColor(int resid) {
		et.setTextColor(resid);
		tv.setTextColor(resid);
	}

	/**
	 * 获取输入电话号码
	 * 
	 * @return
	 */
	public String getPhoneNumber() {
		return et.getText().toString();
	}

	/**
	 * 设置默认显示电话号码
	 */
	public void setPhoneNumber(String number) {
		et.setText(number);
	}

	/**
	 * 获取国家区号
	 * 
	 * @return
	 */
	public String getCountryCode() {
		// Returns the fixed default code when the label shows only blanks; otherwise it returns
		// the tag's string, which setCountryCode sets together with the text.
		String showCode = tv.getText().toString();
		final String code = "0086";
		if(showCode.trim().isEmpty()){
			showCode=code;
		}else{
			showCode = tv.getTag().toString();
			Log.d("TMP", ">>>>>>>>>>>>>>>..getCountryCode:"+showCode);
		}
		
		return showCode;
	}
	
	/**
	 * 设置显示国家和编码
	 * @param showCode
	 * @param smiteCode
	 */
	public void setCountryCode(String showCode, String smiteCode) {
		// The text is the shown value; the tag holds the code that getCountryCode returns.
		tv.setText(showCode);
		tv.setTag(smiteCode);
	}

	public View getLayout() {
		return layout;
	}

	/**
	 * Only replaces the stored reference; the layout already added as a child stays in the view
	 * tree.
	 */
	public void setLayout(View layout) {
		this.layout = layout;
	}

	/**
	 * 获取EditView组件
	 * 
	 * @return
	 */
	public EditText getNumberView() {
		return et;
	}

	/**
	 * Showing the arrow also resets its icon to the closed state.
	 */
	public void setIVBTVisibility(boolean v){
		if(v){
			ivArrow.setVisibility(View.VISIBLE);
			rlArrow.setVisibility(View.VISIBLE);
			ivArrow.setBackgroundResource(R.drawable.login_top_arrow);
		}else{
			ivArrow.setVisibility(View.GONE);
			rlArrow.setVisibility(View.GONE);
		}
	}
	/**
	 * Sets the view the popup list drops down from; when null,
	 * the list drops down from this view.
	 * @param showTopView
	 */
	public void setShowTopView(View showTopView) {
		this.showTopView = showTopView;
	}

	public void setClearTxtListener(IClearTxtListener clearTxtListener) {
		this.clearTxtListener = clearTxtListener;
	}

	/**
	 * 判断用户输入的内容是否是在phonelist中
	 * @param loginTxt
	 */
	private boolean isInList(String loginTxt){
		// Matches when any list item ends with the given text; empty text, a null list or an empty
		// list give false.
		if(TextUtils.isEmpty(loginTxt))
			return false;
		boolean bool=false;
		List<String> list = popMenu.getDataList();
		if(list==null || list.size()<=0)
			return false;
		for (int i=0;i<list.size();i++){
			String t = list.get(i);
			if (t.endsWith(loginTxt)){
				bool=true;
				break;
			}
		}
		return bool;
	}
}
