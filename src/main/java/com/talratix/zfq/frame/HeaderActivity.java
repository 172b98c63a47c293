/*
 * Base screen class that wraps a subclass's content under a shared title bar with a back button
 * and an optional menu button. A subclass first calls a _setContentView overload, which creates
 * the wrapper and the content view. It then calls addHeader, which inflates the bar, places the
 * content below it and installs the wrapper as the real content view. The menu button opens a
 * popup with font-size, share and collect entries. Share and collect call hooks that subclasses
 * override, and font size opens a dialog that saves the choice to shared preferences and tells a
 * listener.
 */
package com.talratix.zfq.frame;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talratix.zfq.R;

public abstract class HeaderActivity extends JDActivity {

	private ImageView backButton;
	private RelativeLayout backheaderLayout;
	/**
	 * Both stay null until a _setContentView overload runs. addHeader and _findViewById
	 * dereference them, so calling either of those first throws a NullPointerException.
	 */
	public View centerView;
	public ViewGroup relativeLayout;
	private int newsId;
	private TextView titleTextView;
	private ImageButton moreButton;
	private TextView popup_collect;
	private LinearLayout headRightLinearLayout;
	
	
	/**
	 * The wrapper is passed only so the inflated root gets proper layout parameters. With attach
	 * false the view is not yet inside the wrapper; addHeader adds it.
	 */
	public void _setContentView(int layoutResID){
		relativeLayout=new RelativeLayout(this);
		centerView=LayoutInflater.from(this).inflate(layoutResID, relativeLayout, false);
	}
	
	public void _setContentView(View view){
		relativeLayout=new RelativeLayout(this);
		centerView=view;
	}
	
	
	/**
	 * Searches only the content view, not the header bar, unlike findViewById on the activity once
	 * the wrapper is installed.
	 */
	public View _findViewById(int id){
		return centerView.findViewById(id);
	}

	private boolean needback = false;
	private int backID = 0;
	/**
	 * Both flags are read only when the popup is first built, so changing them after the first
	 * menu click has no effect on the entries.
	 */
	public boolean canCollected=true;
	public boolean canShare=true;

	public void setNeedBack(boolean needback, int backID) {
		this.needback = needback;
		this.backID = backID;
	}
	
	/**
	 * Order matters here. initHeader adds the bar to the wrapper first, and the content's BELOW
	 * rule positions it under the view with id back_head. Without that rule the full-size content
	 * would cover the bar.
	 */
	public void addHeader(String topTitle, boolean showMore){
		RelativeLayout.LayoutParams centerlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(centerlp);
		initHeader(relativeLayout, showMore);
		setHeaderTitle(topTitle);
		
		RelativeLayout.LayoutParams backlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		backlp.addRule(RelativeLayout.BELOW, R.id.back_head);
		centerView.setLayoutParams(backlp);
		relativeLayout.addView(centerView);
		// Calls the parent's setContentView directly, making the wrapper the screen's root view.
		super.setContentView(relativeLayout);
	}
	
	public void addHeader(String topTitle){
		addHeader(topTitle,false);
	}
	public void initHeader(ViewGroup vg){
		initHeader(vg,false);
	}

	/**
	 * moreButton is set by initHeader, and more_divider is found through the activity's view tree,
	 * so both header steps must have run first.
	 */
	public void hideMore(){
		moreButton.setVisibility(View.GONE);
		findViewById(R.id.more_divider).setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Inflates the bar with vg as its layout parent but attaches it only at the end. When showMore
	 * is false, the whole right-hand group is hidden and the more button gets no listener. The
	 * back button calls finish directly instead of going through onBackPressed.
	 */
	public void initHeader(ViewGroup vg,boolean showMore) {
		backheaderLayout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.a1_back_head,vg,false);

		backButton = (ImageView) backheaderLayout.findViewById(R.id.back);
		titleTextView = (TextView) backheaderLayout.findViewById(R.id.title);
		moreButton = (ImageButton) backheaderLayout.findViewById(R.id.more);
		headRightLinearLayout=(LinearLayout) backheaderLayout.findViewById(R.id.more_linear);
		if(showMore){
			moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dealMoreButtonClick();
				}
			});
		}else {
			headRightLinearLayout.setVisibility(View.GONE);
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		vg.addView(backheaderLayout);
	}

	private PopupWindow popupMenu;
	private TextView popup_share;

	/**
	 * Built on the first menu click. The share and collect entries are hidden according to the
	 * flags at that moment. Giving the popup a background drawable while it is focusable and
	 * outside-touchable lets a touch outside it dismiss it.
	 */
	private void initPopupWindow() {
		View dropDown = LayoutInflater.from(this).inflate(R.layout.popupmenu,
				null);
		popupMenu = new PopupWindow(dropDown, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		popup_fontsize = (TextView) dropDown.findViewById(R.id.popupmenu_fontsize);
		popup_fontsize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the managed-dialog path. showDialog calls onCreateDialog for this id only
				// the first time, then reuses that dialog.
				showDialog(CHOOSE_FONT_SIZE_DIALOG);
			}
		});
		popup_share = (TextView) dropDown.findViewById(R.id.popupmenu_share);
		popup_share.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dealShare();
			}
		});
		if(!canShare)popup_share.setVisibility(View.GONE);
		popup_collect = (TextView) dropDown
				.findViewById(R.id.popupmenu_collect);
		getPopup_collect().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes right after collect. After share it is left to the hook, and
				// after font size it closes only when a new size is saved.
				dealCollect();
				popupMenu.dismiss();
			}
		});
		if(!canCollected)popup_collect.setVisibility(View.GONE);
		popupMenu.setFocusable(true);
		popupMenu.setOutsideTouchable(true);
		popupMenu.update();
		popupMenu.setBackgroundDrawable(new BitmapDrawable());
	}

	protected void dealCollect() {

	}
	protected void dealShare() {

	}

	/**
	 * collected only sets the collect entry's label on the next menu click. setCollected does not
	 * relabel a popup that is already showing.
	 */
	private boolean collected;
	private boolean isShowPopupWindow = false;
	protected TextView popup_fontsize;

	/**
	 * Creates the popup on first use. Each call then refreshes the collect label from collected
	 * and shows the popup under the more button.
	 */
	protected void dealMoreButtonClick() {
		if(popupMenu==null)
			initPopupWindow();
		if(collected)popup_collect.setText("取消收藏");
		else popup_collect.setText("收　　藏");
		if(isShowPopupWindow)popupMenu.dismiss();
		else popupMenu.showAsDropDown(moreButton);
	}

	public void setHeaderTitle(String title) {
		titleTextView.setText(title);
	}

	public void hideHeader() {
		backheaderLayout.setVisibility(View.GONE);
	}

	public void showHeader() {
		backheaderLayout.setVisibility(View.VISIBLE);
	}

	public int getNewsId() {
		return newsId;
	}

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public RelativeLayout getHeader() {
		return backheaderLayout;
	}

	public ImageView getBackButton() {
		return backButton;
	}

	public RelativeLayout getBackheaderLayout() {
		return backheaderLayout;
	}

	public TextView getTitleTextView() {
		return titleTextView;
	}

	public TextView getPopup_collect() {
		return popup_collect;
	}

	public ImageButton getMoreButton() {
		return moreButton;
	}
	
	/**
	 * A null drawable hides the whole right-hand group rather than clearing the icon.
	 */
	public void setMoreButton(Drawable d) {
		if(d!=null)moreButton.setImageDrawable(d);
		else {
			headRightLinearLayout.setVisibility(View.GONE);
		}
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}
	/**
	 * Only one listener is held, and each set call replaces it. It hears about a size only after
	 * the size has been saved, and only when the size actually changed.
	 */
	public interface OnFontSizeChangedListener{
		public void fontSizeChanged(int newSize);
	}
	private OnFontSizeChangedListener fontSizeChangedListener;
	public void setOnFontSizeChangedListener(OnFontSizeChangedListener onFontSizeChangedListener){
		this.fontSizeChangedListener=onFontSizeChangedListener;
	}
	private AlertDialog chooseFontSizeDialog;
	/**
	 * The id passed to showDialog and checked in onCreateDialog. For any other id, onCreateDialog
	 * returns null.
	 */
	private final int  CHOOSE_FONT_SIZE_DIALOG=0;

	/**
	 * Maps the saved size to a list index: 16 gives 0, 18 (also the default when nothing is saved)
	 * gives 1, and any other value, such as 22, gives 2. One listener serves both the list items
	 * and the OK button, so it carries the picked size from the first click to the second.
	 */
	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(final int id) {

			AlertDialog dialog = null;
			if (id == CHOOSE_FONT_SIZE_DIALOG) {
				SharedPreferences sp = getSharedPreferences(FONT_SIZE_PREF, MODE_PRIVATE);
				int fontSize = sp.getInt("fontSize", FONT_SIZE_NORMAL);
				int selectIndex;
				if (fontSize == FONT_SIZE_SMALL) {
					selectIndex = 0;
				} else if (fontSize == FONT_SIZE_NORMAL) {
					selectIndex = 1;
				} else {
					selectIndex = 2;
				}
				
				FontSizeDialogListener fontSizeDialogListener=new FontSizeDialogListener(sp);
				chooseFontSizeDialog = new AlertDialog.Builder(HeaderActivity.this).setIcon(R.drawable.font_icon_n).setTitle("正文字号").setSingleChoiceItems(new String[] { "小号字", "中号字", "大号字" },selectIndex, fontSizeDialogListener).setPositiveButton(R.string.ok, fontSizeDialogListener).create();
				dialog = chooseFontSizeDialog;
			}
			return dialog;
		}
	protected final String FONT_SIZE_PREF = "FONT_SIZE_PREF";
	/**
	 * Stored under the key fontSize in FONT_SIZE_PREF. The dialog's three items map to these
	 * values in order.
	 */
	protected final int FONT_SIZE_SMALL=16, FONT_SIZE_NORMAL=18,FONT_SIZE_BIG=22;
	/**
	 * Records the choice on item clicks and writes it only on OK. It writes only if the choice
	 * differs from the size read when the listener was created or last saved.
	 */
	class FontSizeDialogListener implements DialogInterface.OnClickListener{
		private int newFontSize;
		private int oldFontSize;
		private SharedPreferences fontSizePref;

		public FontSizeDialogListener(SharedPreferences fontSizePref) {
			this.fontSizePref=fontSizePref;
			this.oldFontSize = fontSizePref.getInt("fontSize", FONT_SIZE_NORMAL);
			this.newFontSize = oldFontSize;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
				// list items report their index, the OK button reports BUTTON_POSITIVE
				if (whichButton >= 0) {
					if (whichButton == 0) {
						newFontSize = FONT_SIZE_SMALL;
					} else if (whichButton == 1) {
						newFontSize = FONT_SIZE_NORMAL;
					} else {
						newFontSize = FONT_SIZE_BIG;
					}
				} else if (whichButton == DialogInterface.BUTTON_POSITIVE) {
					// Example: the saved size is 18 and the user picks item 2, then OK.
					// newFontSize 22 differs from 18, so 22 is committed, oldFontSize becomes 22
					// and the listener receives 22. Picking item 1 and then OK writes nothing and
					// leaves the popup open.
					if (oldFontSize != newFontSize) {
						SharedPreferences.Editor edit = fontSizePref.edit();
						edit.putInt("fontSize", newFontSize);
						// commit writes synchronously, so the new value is stored before the
						// listener is told.
						edit.commit();
						oldFontSize=newFontSize;
						if(fontSizeChangedListener!=null){
							fontSizeChangedListener.fontSizeChanged(newFontSize);
						}
						popupMenu.dismiss();
					}
				}
		}
	}

}
