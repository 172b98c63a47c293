/*
 * Shows road cameras on a Baidu map inside a fragment, lets the user filter them by camera type,
 * and tracks the device position. onCreate builds the four camera lists, and onCreateView runs
 * after it. onCreateView creates the map, asks for the camera JSON when the network is up, and
 * uses the cached copy on error or when offline. It then starts location updates. dealCameraData
 * fills the lists and draws every marker, while refreshMarker redraws markers from one list when a
 * filter tab is tapped. Each marker's title is the text that onMarkerClick shows in its pop-up.
 */
package com.talratix.zfq;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.zfq.entity.RoadCamera;
import com.talratix.zfq.http.HttpService3;
import com.talratix.zfq.http.HttpServiceHandler;
import com.talratix.zfq.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CameraFragment extends Fragment implements
		BaiduMap.OnMapClickListener, BaiduMap.OnMarkerClickListener {
	
	/**
	 * The all list holds every parsed camera, and the other three split it by type: type 1 in dxx,
	 * type 2 in kk and type 3 in dzy. Only dealCameraData fills them, and refreshMarker reads
	 * them.
	 */
	List<RoadCamera> roadCamera_all,roadCamera_dxx,roadCamera_dzy,roadCamera_kk;
	
	Context mContext;
	// 地图相关
	LinearLayout mapLayout;
	MapView mMapView;
	BaiduMap mBaiduMap;
	// UI相关
	TextView dxx_tv,dzy_tv,kk_tv,all_tv;
	// 定位相关
	LocationClient mLocClient;
	/**
	 * Only the first location fix recentres the map; later fixes just move the location dot.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Cleared after a successful download, so while this fragment instance lives, a recreated view
	 * reads the cached file instead of calling the network.
	 */
	boolean isFirstLoadCamera = true;
	
	/**
	 * One cache file is used both to save a successful response and to read it back when offline
	 * or after a request error.
	 */
	private final String CAMERADATA_FILENAME = "cameradata";
	private View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.roadcondition, null);
		mContext = getActivity();
		
		dzy_tv = (TextView)rootView.findViewById(R.id.camera_dzy_tv);
		// Each of the four tabs selects itself, deselects the other three and redraws from one
		// list; this tab uses case 3, the type 3 list.
		dzy_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dzy_tv.setSelected(true);
				dxx_tv.setSelected(false);
				kk_tv.setSelected(false);
				all_tv.setSelected(false);
				refreshMarker(3);
			}
		});
		
		dxx_tv = (TextView)rootView.findViewById(R.id.camera_dxx_tv);
		// Uses case 1, the type 1 list.
		dxx_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dzy_tv.setSelected(false);
				dxx_tv.setSelected(true);
				kk_tv.setSelected(false);
				all_tv.setSelected(false);
				refreshMarker(1);
			}
		});
		
		kk_tv = (TextView)rootView.findViewById(R.id.camera_kk_tv);
		// Uses case 2, the type 2 list.
		kk_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dzy_tv.setSelected(false);
				dxx_tv.setSelected(false);
				kk_tv.setSelected(true);
				all_tv.setSelected(false);
				refreshMarker(2);
			}
		});
		
		all_tv = (TextView)rootView.findViewById(R.id.camera_all_tv);
		all_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dzy_tv.setSelected(false);
				dxx_tv.setSelected(false);
				kk_tv.setSelected(false);
				all_tv.setSelected(true);
				refreshMarker(0);
			}
		});
		// Starts on the all tab, which matches dealCameraData drawing every camera.
		all_tv.setSelected(true);
		
		
		mapLayout = (LinearLayout)rootView.findViewById(R.id.roadcondition_maplayout);
		// Fixed starting centre at zoom 16, inside the 13 to 19 range set below; the first
		// location fix later pans the map away from it.
		LatLng cenpt = new LatLng(37.469803, 121.454399);
		// 定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder()
				.target(cenpt).zoom(16)
				.build();
		
		// The map is built in code with overlooking gestures and zoom controls turned off, then
		// added so it fills the layout.
		mMapView = new MapView(
				mContext,
				new BaiduMapOptions().overlookingGesturesEnabled(false)
						.zoomControlsEnabled(false)
						.mapStatus(mMapStatus));
		
		mapLayout.addView(mMapView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT
				));
		// 地图初始化
		mBaiduMap = mMapView.getMap();
		
		// 设置点击事件
		mBaiduMap.setOnMapClickListener(this);
		mBaiduMap.setOnMarkerClickListener(this);
		mBaiduMap.setMaxAndMinZoomLevel(19, 13);// 设置地图最大 最小zoomLevel
		// Every callback is empty, so moving or zooming the map triggers no work.
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
			}
			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
			}
			
			@Override
			public void onMapStatusChange(MapStatus arg0) {
			}
		});
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		
		boolean isAvaiable = JJApplication.getInstance().networkIsAvailable();
		// On success the JSON is parsed, drawn and then cached, and later views skip the network.
		// On failure the cached file is parsed instead. With no network, or after an earlier
		// success, the cache is read directly.
		if (isAvaiable && isFirstLoadCamera) {
			String url = "http://p.citynews.example/jj_mobileQuery/V12/Data/getCameraData";
			Map<String, String> params = null;
			HttpService3.getInstance().callService(url, params,
					new HttpServiceHandler() {
						@Override
						protected void init() {
							setContext(mContext);
						}
						
						@Override
						public boolean handlerResponse(String jsonStr) {
							dealCameraData(jsonStr);
							saveCameraData2Local(jsonStr);
							isFirstLoadCamera = false;
							return true;
						}
						
						@Override
						public void onHttpServiceError(Exception e) {
							e.printStackTrace();
							dealCameraData(FileUtil.readNewsFromLocal(CAMERADATA_FILENAME));
						}
					}, 10);
		}else {
			dealCameraData(FileUtil.readNewsFromLocal(CAMERADATA_FILENAME));
		}
		
		// 创建定位SDK实例
		mLocClient = new LocationClient(getActivity());
		// 设置定位参数
		mLocClient.registerLocationListener(new MyLocationListenner()); // 注册监听函数
		// GPS is on, coordinates are bd09ll to match the map, and a fix is requested every 1000 ms
		// until onDestroyView stops the client.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		
		mLocClient.start();

		return rootView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		roadCamera_all = new ArrayList<RoadCamera>();
		roadCamera_dxx = new ArrayList<RoadCamera>();
		roadCamera_dzy = new ArrayList<RoadCamera>();
		roadCamera_kk = new ArrayList<RoadCamera>();
	}
	
	@Override
	public void onDestroyView() {
		// Stops the periodic fixes started in onCreateView so they end with the view.
		mLocClient.stop();
		super.onDestroyView();
	}
	
	/**
	 * Clears all overlays, then redraws from one list: 0 all, 1 type 1, 2 type 2, 3 type 3. Any
	 * other value leaves the map empty. Title example: name "A" with content "B" gives "A\nB", and
	 * a null or empty content gives just "A". The loop index is passed on as the zIndex.
	 */
	private void refreshMarker(int type) {
		mBaiduMap.clear();
		switch (type) {
		case 0:
			for (int i = 0; i < roadCamera_all.size(); i++) {
				RoadCamera camera = roadCamera_all.get(i);
				String marker_title = "";
				if (camera.getContent() != null && !camera.getContent().equals(""))
					marker_title = camera.getName()+"\n"+camera.getContent();
				else
					marker_title = camera.getName();
				addSingleMarker(camera.getLat(), camera.getLng(), i, marker_title,
						camera.getType());
			}
			
			break;
		case 1:
			for (int i = 0; i < roadCamera_dxx.size(); i++) {
				RoadCamera camera = roadCamera_dxx.get(i);
				String marker_title = "";
				if (camera.getContent() != null && !camera.getContent().equals(""))
					marker_title = camera.getName()+"\n"+camera.getContent();
				else
					marker_title = camera.getName();
				addSingleMarker(camera.getLat(), camera.getLng(), i, marker_title,
						camera.getType());
			}
			
			break;
		case 2:
			for (int i = 0; i < roadCamera_kk.size(); i++) {
				RoadCamera camera = roadCamera_kk.get(i);
				String marker_title = "";
				if (camera.getContent() != null && !camera.getContent().equals(""))
					marker_title = camera.getName()+"\n"+camera.getContent();
				else
					marker_title = camera.getName();
				addSingleMarker(camera.getLat(), camera.getLng(), i, marker_title,
						camera.getType());
			}
			
			break;
		case 3:
			for (int i = 0; i < roadCamera_dzy.size(); i++) {
				RoadCamera camera = roadCamera_dzy.get(i);
				String marker_title = "";
				if (camera.getContent() != null && !camera.getContent().equals(""))
					marker_title = camera.getName()+"\n"+camera.getContent();
				else
					marker_title = camera.getName();
				addSingleMarker(camera.getLat(), camera.getLng(), i, marker_title,
						camera.getType());
			}
			
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * maker点击时的弹出框
	 */
	private InfoWindow mInfoWindow;
	
	/**
	 * 在地图上添加一个摄像头标记，图标颜色由type决定
	 * @param latitude
	 * @param longitude
	 * @param index
	 * @param title
	 * @param type
	 */
	public void addSingleMarker(double latitude, double longitude, int index,
			String title, int type) {
		LatLng latLng = new LatLng(latitude, longitude);
		BitmapDescriptor bitmapDescriptor = null;
		int resourceId;
		// 1 抓拍监控, 2 卡口, 3 电子眼
		switch (type) {
		case 1:
			resourceId = R.drawable.pin_green;
			break;
		case 2:
			resourceId = R.drawable.pin_red;
			break;
		case 3:
			resourceId = R.drawable.pin_purple;
			break;
		default:
			resourceId = R.drawable.pin_green;
			break;
		}
		bitmapDescriptor = BitmapDescriptorFactory.fromResource(resourceId);
		
		// The list position becomes the zIndex, which orders overlapping markers.
		OverlayOptions option = new MarkerOptions().position(latLng)
				.icon(bitmapDescriptor).zIndex(index);
		Marker marker = (Marker) mBaiduMap.addOverlay(option);
		// onMarkerClick later shows this title in the pop-up.
		marker.setTitle(title);
	}
	
	
	/**
	 * Null or empty input returns before anything is cleared, so earlier lists and markers stay.
	 * Otherwise the text must be a top-level JSON array of objects. Each object is mapped to a
	 * RoadCamera and added to the all list and to the list for its type, where types outside 1 to
	 * 3 go only to all. It is drawn at once, without clearing the map first. An element that
	 * throws NumberFormatException is skipped, and the rest continue.
	 */
	private void dealCameraData(String jsonStr) {
		// 首次启动且无网络时还没有缓存文件
		if (jsonStr == null || jsonStr.equals(""))
			return;
		roadCamera_all.clear();
		roadCamera_dxx.clear();
		roadCamera_dzy.clear();
		roadCamera_kk.clear();
		JsonArray jsonArray = (JsonArray) new JsonParser().parse(jsonStr);
		RoadCamera camera;
		for (int i = 0; i < jsonArray.size(); i++) {
			JsonObject object = (JsonObject) jsonArray.get(i);
			try {
				camera = new Gson().fromJson(object, RoadCamera.class);
				roadCamera_all.add(camera);
				String marker_title = "";
				if (camera.getContent() != null && !camera.getContent().equals(""))
					marker_title = camera.getName()+"\n"+camera.getContent();
				else
					marker_title = camera.getName();
				
				// 1 抓拍监控, 2 卡口, 3 电子眼
				if (camera.getType() == 1) {
					roadCamera_dxx.add(camera);
				}else if (camera.getType() == 2) {
					roadCamera_kk.add(camera);
				}else if (camera.getType() == 3) {
					roadCamera_dzy.add(camera);
				}
				addSingleMarker(camera.getLat(), camera.getLng(), i, marker_title,
						camera.getType());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void saveCameraData2Local(String data) {
		FileUtil.writeNewsToLocal(data, CAMERADATA_FILENAME);
	}
	
	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location
						.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}
	}
	
	
	
	
	
	@Override
	public void onMapClick(LatLng arg0) {
		// Tapping empty map closes any open marker pop-up.
		mBaiduMap.hideInfoWindow();
	}
	
	@Override
	public boolean onMapPoiClick(MapPoi arg0) {
		return false;
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Builds a styled TextView holding the marker title and renders it to a bitmap. It is
		// shown as an info window at the marker position with a vertical offset of -50. Clicking
		// the window does nothing.
		TextView textView = new TextView(mContext);
		textView.setBackgroundResource(R.drawable.popup);
		textView.setTextSize(14);
		textView.setTextColor(Color.BLACK);
		textView.setGravity(Gravity.CENTER);
		// 1 得到Marker的位置坐标
		final LatLng ll = marker.getPosition();
		
		// 2 准备 infoWindow需要显示的View
		textView.setText(marker.getTitle());
		// 3 准备 infoWindow
		mInfoWindow = new InfoWindow(
				BitmapDescriptorFactory.fromView(textView),
				ll, -50, new InfoWindow.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick() {
					}
				});
		
		// 4 给地图添加infoWindow
		mBaiduMap.showInfoWindow(mInfoWindow);
		return false;
	}
	
	
	
}
