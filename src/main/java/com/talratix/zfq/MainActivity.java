package com.talratix.zfq;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 主界面：底部八个标签，每个标签对应一个 Fragment。
 * Fragment 第一次选中时加入，之后只显示或隐藏，所以各自的界面只创建一次。
 */
public class MainActivity extends FragmentActivity {

	/**
	 * The four arrays are parallel: index i of TAB_TEXTS, TAB_ICONS, TAB_FRAGMENTS and TAB_TAGS
	 * describes the same tab. Keep their lengths and order in step.
	 */
	private static final String[] TAB_TEXTS = { "首页", "新闻", "资讯", "公告", "问政", "服务", "路况", "简介" };
	private static final int[] TAB_ICONS = { R.drawable.main_bottom_tab_bg_news, R.drawable.news_icon,
			R.drawable.topic_icon, R.drawable.party_icon, R.drawable.opinion_icon,
			R.drawable.convenience_icon, R.drawable.main_bottom_tab_bg_camera, R.drawable.about_icon_n };
	private static final Class<?>[] TAB_FRAGMENTS = { NewsFragment2.class, NewsFragment.class,
			MessageFragment.class, NewsFragment3.class, QuestionFragment.class, ServiceFragment.class,
			CameraFragment.class, IntroduceFragment.class };
	// BranchActivity 按 "question" 找到 QuestionFragment
	private static final String[] TAB_TAGS = { "news2", "news", "message", "news3", "question",
			"service", "camera", "introduce" };

	/**
	 * Entry i stays null until tab i is shown for the first time.
	 */
	private Fragment[] fragments = new Fragment[TAB_FRAGMENTS.length];
	private LinearLayout bottom;
	/**
	 * -1 means no tab is shown yet, so the first showTab call has nothing to hide.
	 */
	private int currentIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		bottom = (LinearLayout) findViewById(R.id.bottom);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < TAB_TEXTS.length; i++) {
			View tab = inflater.inflate(R.layout.main_bottom_tab, null);
			((ImageView) tab.findViewById(R.id.main_bottom_tab_imgv)).setImageResource(TAB_ICONS[i]);
			((TextView) tab.findViewById(R.id.text1)).setText(TAB_TEXTS[i]);
			// Each listener keeps its own copy of the loop index.
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the bar.
			bottom.addView(tab, new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		showTab(0);
	}

	/**
	 * Calling this with the current index hides and then shows the same fragment in one
	 * transaction, so it stays visible.
	 */
	private void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (currentIndex != -1) {
			ft.hide(fragments[currentIndex]);
			bottom.getChildAt(currentIndex).setSelected(false);
		}
		if (fragments[index] == null) {
			// Fragment.instantiate needs a public no-argument constructor on each class in
			// TAB_FRAGMENTS.
			fragments[index] = Fragment.instantiate(this, TAB_FRAGMENTS[index].getName());
			ft.add(R.id.realtabcontent, fragments[index], TAB_TAGS[index]);
		} else {
			ft.show(fragments[index]);
		}
		ft.commit();
		// Relies on tab i being child i of bottom, as added in onCreate.
		bottom.getChildAt(index).setSelected(true);
		currentIndex = index;
	}

	/**
	 * 问政的子 Activity 以本 Activity 为父启动界面，结果交给 QuestionFragment 转给它们
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The lookup is by tag, so the "question" entry in TAB_TAGS must not change.
		getSupportFragmentManager().findFragmentByTag("question")
				.onActivityResult(requestCode, resultCode, data);
	}
}
