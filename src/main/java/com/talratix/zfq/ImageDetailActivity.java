/*
 * Shows the images of one item id as a swipeable gallery, with a title, a "(n/total)" counter and
 * a caption for each image. The list comes from one of three sources: a cached JSON file named
 * "imageurls_" plus the id, an HTTP reply that is parsed and then cached under that name, or a
 * list of URLs passed in the intent. Each path fills urls, sets ImageGalleryAdapter, which reads
 * urls directly, and sizes forceIndexs to match. Views load their bitmaps through ImageService,
 * whose callback reveals the gallery and records each image's type; a tap then either forces a
 * reload or slides the header and footer in or out.
 */
package com.talratix.zfq;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.zfq.ImageService.ImageService;
import com.talratix.zfq.entity.ImageDetail;
import com.talratix.zfq.entity.ImageList;
import com.talratix.zfq.frame.HeaderActivity;
import com.talratix.zfq.http.HttpService;
import com.talratix.zfq.http.HttpServiceHandler;
import com.talratix.zfq.utils.FileUtil;
import com.talratix.zfq.widget.AdvGallery;
import com.talratix.zfq.widget.MutilTouchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ImageDetailActivity extends HeaderActivity {
	private AdvGallery imgViewGallery;
	private TextView footerTextView, titleTextView, countTextView;
	private List<ImageDetail> urls;
	private String title;
	ImageGalleryAdapter adapter;
	/**
	 * Starts false because the header and caption are on screen when the activity opens, and it
	 * flips on every tap that does not force a reload.
	 */
	boolean isHeadFootHidden = false;
	private LinearLayout loadingbar;
	private FrameLayout frameLayout;
	private Button downloadBtn;
	/**
	 * Sized to urls in both loading paths, so every entry starts at 0; the showImage callback
	 * overwrites an entry with the type ImageService reports for that position.
	 */
	int[] forceIndexs;// 记录每个位置的图片类型，1表示点击时需要强制重新加载

	public static final String UM_EVENT_TAG = "images_read";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.image_show);

		Intent intent = getIntent();
		// The extra's key is a string resource and the id falls back to 0 when it is absent; the
		// id becomes the cache file suffix and the "aid" request parameter.
		setNewsId(intent.getIntExtra(getString(R.string.id), 0));
		frameLayout = (FrameLayout) findViewById(R.id.content);
		initHeader(frameLayout, false);
		((TextView) frameLayout.findViewById(R.id.title)).setText("精选图片");

		loadingbar = (LinearLayout) findViewById(R.id.loadingbar_image);
		footerTextView = (TextView) findViewById(R.id.imageContent);
		titleTextView = (TextView) findViewById(R.id.image_title);
		countTextView = (TextView) findViewById(R.id.image_count);
		downloadBtn = (Button) findViewById(R.id.btn_img_download);

		downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveImg2DownloadFile();
			}
		});

		imgViewGallery = (AdvGallery) findViewById(R.id.imageViewGallery);
		imgViewGallery
				.setOnSelectedChangedListener(new AdvGallery.OnSelectedChangedListener() {

					@Override
					public void onChange(int nextPosition) {
						// AdvGallery reports a position one step past either end, -1 before the
						// first image and getCount() after the last, and the toast tells the user
						// there is nothing further.
						if (nextPosition == -1) {
							Toast.makeText(ImageDetailActivity.this, "已经是第一张了",
									Toast.LENGTH_SHORT).show();
						}
						if (nextPosition == imgViewGallery.getCount()) {
							Toast.makeText(ImageDetailActivity.this, "已经是最后一张了",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		imgViewGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Runs on each selection change, so the counter, title and caption match
						// the image being shown.
						showPage(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		imgViewGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A type of 1 from the last load means this tap forces a reload, and the gallery
				// stays hidden behind the loading bar until the load callback makes it visible
				// again.
				if (forceIndexs[position] == 1) {
					imgViewGallery.setVisibility(View.GONE);
					loadingbar.setVisibility(View.VISIBLE);
					showImage((ImageView) view, position, 1);
				} else {
					// isHeadFootHidden is true while the bars are hidden, so true means show them
					// again.
					if (isHeadFootHidden) {
						isHeadFootHidden = false;
						showHeadFoot();
					} else {
						isHeadFootHidden = true;
						hideHeadFoot();
					}
				}
			}
		});
		createUrls();
	}

	private void createUrls() {
		// Defaults to true, so an intent without this extra takes the cache-or-network path.
		boolean clickFromImageList = getIntent().getBooleanExtra("net", true);
		if (clickFromImageList) {
			this.title = getIntent().getStringExtra("title");
			// For id 42 the file is "imageurls_42", the same name handlerResponse writes, so a
			// later visit reads it instead of calling the service.
			if (FileUtil.isNewsExist("imageurls_"
					+ Integer.toString(getNewsId()))) {
				String jsonStr = FileUtil.readNewsFromLocal("imageurls_"
						+ Integer.toString(getNewsId()));
				jsonStringToWebView(jsonStr);
			} else {
				if (JJApplication.getInstance().networkIsAvailable()) {
					Map<String, String> paramMap = new HashMap<String, String>();
					paramMap.put("aid", Integer.toString(getNewsId()));
					// The reply goes to handler.handlerResponse, which parses it and stores it
					// under the cache name.
					HttpService.getInstance().callService(
							JJApplication.getInstance().getString(
									R.string.image_set_service), paramMap,
							handler, 10);
				} else {
					// With no cache and no network, the loading bar stays up over a hidden
					// gallery, and nothing in this class retries.
					imgViewGallery.setVisibility(View.GONE);
					loadingbar.setVisibility(View.VISIBLE);
				}
			}
		} else {// 从本地传递过来的
			hideMore();
			ArrayList<String> imageUrls = getIntent().getStringArrayListExtra(
					"imageurls");
			// A null or empty list leaves the loading bar showing and returns before any adapter
			// is set, so urls stays null.
			if (imageUrls == null || imageUrls.isEmpty()) {
				imgViewGallery.setVisibility(View.GONE);
				loadingbar.setVisibility(View.VISIBLE);
				return;
			}
			for (String imageurl : imageUrls) {
				// Local images carry an empty caption, so the footer shows blank text for them.
				ImageDetail detail = new ImageDetail(imageurl, "");
				if (urls == null) {
					urls = new ArrayList<ImageDetail>();
				}
				urls.add(detail);
			}
			forceIndexs = new int[urls.size()];
			adapter = new ImageGalleryAdapter();
			imgViewGallery.setAdapter(adapter);
			// Index picks the first image shown and defaults to 0; the title field stays null on
			// this path, so showPage never overwrites the title set here.
			int index = getIntent().getIntExtra("index", 0);
			titleTextView.setText(getIntent().getStringExtra("title"));
			imgViewGallery.setSelection(index, false);
		}

	}

	/**
	 * Receives the reply to the request made in createUrls; init binds it to this activity as its
	 * context.
	 */
	private HttpServiceHandler handler = new HttpServiceHandler() {

		@Override
		protected boolean handlerResponse(String jsonStr) {
			jsonStringToWebView(jsonStr);
			// A reply that fails to parse has closed the screen and is not cached.
			if (!isFinishing())
				FileUtil.writeNewsToLocal(jsonStr,
						"imageurls_" + Integer.toString(getNewsId()));
			return true;
		}

		@Override
		protected void init() {
			setContext(ImageDetailActivity.this);
		}
	};

	private void saveImg2DownloadFile() {
		// 保存当前的图片到下载文件夹中
		if (urls == null || urls.isEmpty()) {
			Toast.makeText(ImageDetailActivity.this, "未获取到图片",
					Toast.LENGTH_SHORT).show();
			return;
		}

		File downloadPath = new File(
				JJApplication.getInstance().getDownloadPath());
		if (!downloadPath.exists()) {
			downloadPath.mkdirs();
		}
		// The selected gallery position indexes urls directly, because the adapter serves urls by
		// position.
		String fileName = urls.get(imgViewGallery.getSelectedItemPosition())
				.getImageurl();
		// The source is the local file that ImageService maps the URL to.
		File from = new File(ImageService.getInstance().changeToLocalName(
				fileName));
		File to = new File(JJApplication.getInstance().getDownloadPath()
				+ File.separator + fileName.replaceAll(File.separator, ""));
		// The copy happens only when that local file exists; otherwise the same toast as for an
		// empty list is shown.
		if (from.exists()) {
			FileUtil.copyfile(from, to, true);
			Toast.makeText(
					ImageDetailActivity.this,
					"图片保存成功，保存位置：\n"
							+ JJApplication.getInstance().getDownloadPath(),
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(ImageDetailActivity.this, "未获取到图片",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void dealShare() {

	}

	@Override
	public void dealCollect() {
		super.dealCollect();
		if (urls == null) {
			Toast.makeText(ImageDetailActivity.this, "未获取到图片",
					Toast.LENGTH_SHORT).show();
			return;
		}
		String imageurl = getIntent().getStringExtra("imageurl");
		ImageList imageList = new ImageList(imageurl, title, 0);
		imageList.setId(getNewsId());
	}

	/**
	 * Expects an object whose "data" array holds objects that Gson maps to ImageDetail, appended
	 * to urls in order. Any exception, such as malformed text, a missing "data" key or a
	 * non-object element, finishes the activity before an adapter is set; elements parsed before
	 * the failure remain in urls.
	 */
	protected void jsonStringToWebView(String jsonStr) {
		// The list is created only when absent, and parsed items are appended to whatever it
		// already holds.
		if (urls == null) {
			urls = new ArrayList<ImageDetail>();
		}
		JsonArray jsonArray;
		try {
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(jsonStr);
			JsonObject obj = element.getAsJsonObject();
			jsonArray = obj.getAsJsonArray("data");

			for (int i = 0; i < jsonArray.size(); i++) {
				JsonObject imageObject = (JsonObject) jsonArray.get(i);
				Gson gson = new Gson();
				ImageDetail image = gson.fromJson(imageObject, ImageDetail.class);
				urls.add(image);
			}
		} catch (Exception e) {
			finish();
			return;
		}

		// A new adapter is set, and forceIndexs is reallocated to zeros at the list's final size.
		adapter = new ImageGalleryAdapter();
		imgViewGallery.setAdapter(adapter);
		forceIndexs = new int[urls.size()];
	}

	/**
	 * Serves urls live by position, so getCount and getItem reflect the list as it stands; item
	 * ids are the positions.
	 */
	class ImageGalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public Object getItem(int position) {
			return urls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		// create a new ImageView for each item referenced by the Adapter
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A load with force 0 starts only when a new view is made.
			if (convertView == null) {
				convertView = makeView();
				showImage((ImageView) convertView, position, 0);
			}
			return convertView;
		}
	}

	/**
	 * Each gallery item is a multi-touch view tied to the gallery and laid out to fill it.
	 */
	public ImageView makeView() {
		ImageView i = new MutilTouchImageView(this);
		((MutilTouchImageView) i).setGallery(imgViewGallery);
		i.setBackgroundColor(0xFF011000);
		android.widget.Gallery.LayoutParams params = new Gallery.LayoutParams(
				android.widget.Gallery.LayoutParams.FILL_PARENT,
				android.widget.Gallery.LayoutParams.FILL_PARENT);
		i.setLayoutParams(params);
		return i;
	}

	private void showPage(int position) {
		// The position is zero-based, so position 2 of 5 images shows "(3/5)".
		String pageString = "(" + (position + 1) + '/' + urls.size() + ")";
		// title is set only on the cache-or-network path, from the "title" extra.
		if (title != null) {
			titleTextView.setText(title);
		}
		countTextView.setText(pageString);
		footerTextView.setText(urls.get(position).getImagecontent());
	}

	/**
	 * force is 0 for a first load from getView and 1 for a forced reload after a tap; index is
	 * both the urls position and the forceIndexs slot.
	 */
	private void showImage(final ImageView imgv, final int index, int force) {
		String imageUrl = urls.get(index).getImageurl();
		ImageService.getInstance().loadBitmap(imageUrl, imgv,
				true, force,
				new ImageService.ImageCallback() {
					// Sets the bitmap, redraws the gallery, swaps the loading bar for the gallery
					// and stores the reported type, so the next tap on this position can act on
					// it.
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap,
							int imageType) {
						((MutilTouchImageView) imageView)
								.setImageRotateBitmapResetBase(bitmap, true,
										true);
						adapter.notifyDataSetChanged();
						imgViewGallery.setVisibility(View.VISIBLE);
						loadingbar.setVisibility(View.GONE);
						forceIndexs[index] = imageType;
					}
				});
	}

	/**
	 * 图片详情界面的显示动画效果
	 */
	private void showHeadFoot() {
		// 显示头部和尾部
		animation(getHeader(), true, true);
		animation(footerTextView, false, true);
	}

	/**
	 * up picks the edge: the header moves along negative Y and the footer along positive Y.
	 * Showing slides from one view height away back to 0, and hiding slides from 0 to that offset;
	 * for an 80-pixel header, hiding runs from 0 to -80 over 500 ms.
	 */
	private void animation(View view, boolean up, boolean showOrDisappear) {
		int fromXDelta = 0, toXDelta = 0, fromYDelta = 0, toYDelta = 0;
		int viewHeight = view.getHeight();
		if (showOrDisappear) {
			if (up) {
				fromYDelta = -viewHeight;
				toYDelta = 0;
			} else {
				fromYDelta = viewHeight;
				toYDelta = 0;
			}
		} else {
			if (up) {
				fromYDelta = 0;
				toYDelta = -viewHeight;
			} else {
				fromYDelta = 0;
				toYDelta = viewHeight;
			}
		}
		TranslateAnimation animation = new TranslateAnimation(fromXDelta,
				toXDelta, fromYDelta, toYDelta);
		animation.setDuration(500);
		// fillAfter keeps the view at its end offset because the translation does not move its
		// layout position; a view height of 0 yields no movement.
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	private void hideHeadFoot() {
		// 隐藏头部和尾部
		animation(getHeader(), true, false);
		animation(footerTextView, false, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
