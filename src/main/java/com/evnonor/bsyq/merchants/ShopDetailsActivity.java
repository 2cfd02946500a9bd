/*
 * Shows one shop's details, fetched from the server by the "id" intent extra, with an
 * auto-advancing picture pager, a favorite toggle, a dial button and a long-press menu that
 * downloads the QR-code picture into the gallery. init() wires the views, starts the rotation
 * handler and issues the info request. The NetVolleyManager callback requestSucceed then fills the
 * views and builds the pager pages. The favorite add and remove requests reuse the same callback,
 * told apart by token. The save runs on a worker thread and reports progress to the UI through
 * mHandler message codes.
 */
package com.evnonor.bsyq.merchants;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.R;
import com.evnonor.bsyq.adapter.MyViewPAger;
import com.evnonor.bsyq.adapter.ViewPagerAdapter;
import com.evnonor.bsyq.animation.NGGuidePageTransformer;
import com.evnonor.bsyq.model.PicturesItem;
import com.evnonor.bsyq.tool.AppManager;
import com.evnonor.bsyq.view.DialogUtils;
import com.evnonor.bsyq.volleyUtils.NetVolleyManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with NetVolleyManager under _CurrentID, so every response for this screen arrives in
 * requestSucceed or requestFailure on this instance.
 */
public class ShopDetailsActivity extends Activity implements View.OnClickListener, NetVolleyManager.INetVolleyNotify{
	private ImageView ivleft;
	private RelativeLayout rlayrotation;
	private ViewPager viewpager;
	private RoundedImageView ivicon;
	private TextView tvname;
	private ImageView ivcollection;
	private TextView tvcollection;
	private TextView tvadress;
	private TextView tvphone;
	private TextView tvtime;
	private TextView tvscope;
	private TextView tvwebsite;
	private TextView tvtrait;
	private ImageView ivcode,ivcall;
	private ImageView left,right;

	/**
	 * isRunning gates whether the rotation handler reschedules itself, and AD_TIME is the delay in
	 * milliseconds between automatic page turns.
	 */
	private boolean isRunning = false;
	private int AD_TIME = 4000;

	private ArrayList<View> imageList = new ArrayList<View>();

	/**
	 * _CurrentID is the listener key for this screen; the other three random strings are
	 * per-request tokens that requestSucceed compares against to know which request answered.
	 */
	private String _CurrentID = UUID.randomUUID().toString();
	private String _Collection= UUID.randomUUID().toString();;
	private String _GetShopInformation= UUID.randomUUID().toString();;
	private String _Remove= UUID.randomUUID().toString();;
	private String id;
	/**
	 * Rebuilt from each shop-info response; the arrow buttons and the page click handler index
	 * into it.
	 */
	private ArrayList<PicturesItem>pictures=new ArrayList<>();
	/**
	 * Self-rescheduling loop: each message advances the pager one page, wrapping from the last
	 * page to 0, then queues the next message AD_TIME later while isRunning holds. With 3 pages it
	 * goes 0, 1, 2, 0 every 4 seconds.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int index=viewpager.getCurrentItem();
			if(index==imageList.size()-1){
				viewpager.setCurrentItem(0);
			}else {
				viewpager.setCurrentItem(index+1);
			}
			if(isRunning){
				handler.sendEmptyMessageDelayed(0, AD_TIME);
			}
		}
	};
	private int width;
	private PicturesItem item;
	private DialogUtils mWaitDialog;
	private RelativeLayout rlayintro;
	private View viewintro;
	private View viewwebsite;
	private RelativeLayout rlaywebsite;
	private RelativeLayout rlayCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopdetails);
		AppManager.getAppManager().addActivity(this);
		id=getIntent().getStringExtra("id");
		init();
	}
	/**
	 * Re-registers this activity as the listener under _CurrentID, removing any earlier
	 * registration first, then issues an authenticated GET tagged with the _GetShopInformation
	 * token; the wait dialog stays up until a callback closes it.
	 */
	private void GetShopInformation() {
		mWaitDialog.Show();
		NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
		NetVolleyManager.GetInstance().setNotify(_CurrentID, this);  //接口回调
		NetVolleyManager.GetInstance().getobjactToken(this,_CurrentID, _GetShopInformation,"https://www.shopapp.example/api/services/app/LandingPage/GetShopInformation?Id="+id);
	}
	private void init() {
		mWaitDialog=new DialogUtils(this);
		// The dialog is created hidden and only shown by the request methods.
		mWaitDialog.closeDialog();
		ivleft=(ImageView)findViewById(R.id.ivleft);
		rlayrotation=(RelativeLayout)findViewById(R.id.rlayrotation);
		viewpager=(ViewPager)findViewById(R.id.viewpager);

		rlaywebsite=(RelativeLayout)findViewById(R.id.rlaywebsite);
		rlayintro=(RelativeLayout)findViewById(R.id.rlayintro);

		ivicon=(RoundedImageView)findViewById(R.id.ivicon);
		tvname=(TextView)findViewById(R.id.tvname);
		ivcollection=(ImageView)findViewById(R.id.ivcollection);
		tvcollection=(TextView)findViewById(R.id.tvcollection);

		viewintro=findViewById(R.id.viewintro);
		viewwebsite=findViewById(R.id.viewwebsite);
		tvadress=(TextView)findViewById(R.id.tvadress);
		tvphone=(TextView)findViewById(R.id.tvphone);
		tvtime=(TextView)findViewById(R.id.tvtime);
		tvscope=(TextView)findViewById(R.id.tvscope);
		tvwebsite=(TextView)findViewById(R.id.tvwebsite);
		tvtrait=(TextView)findViewById(R.id.tvtrait);
		ivcode=(ImageView)findViewById(R.id.ivcode);
		left=(ImageView)findViewById(R.id.left);
		right=(ImageView)findViewById(R.id.right);
		ivcall=(ImageView)findViewById(R.id.ivcall);
		rlayCode=(RelativeLayout)findViewById(R.id.rlayCode);

		ivleft.setOnClickListener(this);
		ivcall.setOnClickListener(this);
		left.setOnClickListener(this);
		right.setOnClickListener(this);

		WindowManager wm=getWindowManager();
		wm.getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams sLayoutParams=rlayrotation.getLayoutParams();
		// The rotation area is the picture height plus room below it: a 690-wide unit scaled by
		// 920/800 with integer division, plus x80. If x690 resolved to 690 px, 690*920/800 = 793,
		// then x80 is added.
		sLayoutParams.height=(int)getResources().getDimension(R.dimen.x690)*920/800+(int)getResources().getDimension(R.dimen.x80);
		rlayrotation.setLayoutParams(sLayoutParams);

		viewpager.setPageTransformer(true, new NGGuidePageTransformer());
		// Rotation starts before any pages exist; the first tick fires AD_TIME later and works on
		// whatever adapter is set by then.
		isRunning = true;
		handler.sendEmptyMessageDelayed(0, AD_TIME);
		GetShopInformation();

		ivcollection.setOnClickListener(this);
		// Long-pressing the QR-code row opens the save menu; returning true consumes the event so
		// no click follows.
		rlayCode.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				pop();
				return true;
			}
		});
	}

	/**
	 * Null until the shop-info response sets it. When the response gives an empty string, the QR
	 * row is hidden, so pop() cannot be reached from it.
	 */
	private String weixinQrcodePictureUrl;
	/**
	 * Builds a full-screen, focusable popup each time it is called. Tapping the backdrop or the
	 * cancel text dismisses it. Save starts the download and save on a new thread and dismisses
	 * the popup at once, without waiting for the result.
	 */
	private void pop() {
		View popupView = LayoutInflater.from(this).inflate(R.layout.pop_shopdetails, null);
		 mPopWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopWindow.setContentView(popupView);

		TextView tvexc=(TextView) popupView.findViewById(R.id.tvexc);

		RelativeLayout rlaybg=(RelativeLayout)popupView.findViewById(R.id.rlaybg);

		TextView tvsave=(TextView)popupView.findViewById(R.id.tvsave);

		rlaybg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopWindow != null && mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				}
			}
		});
		tvexc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPopWindow!= null && mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				}
			}
		});
		tvsave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Message 1 posts the "saving started" toast through mHandler, which was
						// created on the main thread, so the toast runs there rather than on this
						// worker thread.
						mHandler.obtainMessage(1).sendToTarget();
						// returnBitMap blocks on the network, which is why this runs off the main
						// thread; a null bitmap is handled inside saveImageToPhotos.
						Bitmap bitmap=returnBitMap(weixinQrcodePictureUrl);
						saveImageToPhotos(getApplication(), bitmap);
					}
				}).start();

				if(mPopWindow!= null && mPopWindow.isShowing()) {
					mPopWindow.dismiss();
				}
			}
		});

		if (mPopWindow != null) {
			mPopWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
		}
	}
	private Uri OutPutUrl;
	/**
	 * Resolves to the DCIM folder of primary external storage, with a trailing separator.
	 */
	private String path = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator ;
	/**
	 * Runs on the worker thread. It writes bmp as a JPEG into DCIM/shopapp, registers the file
	 * with the media store and then broadcasts a scan, posting message 2 on success or 3 on
	 * failure. If the folder cannot be created it returns without posting any message.
	 */
	private void saveImageToPhotos(Context context, Bitmap bmp) {
		// 创建一个位于SD卡上的目录用于保存从服务器端下载的图片
		File destDir  = new File(path, "shopapp");

		if (!destDir.exists()) {
			if (!destDir.mkdirs()) {
				return;
			}
		}

		// 图片下载失败时提示保存失败
		if (bmp == null) {
			mHandler.obtainMessage(3).sendToTarget();
			return;
		}

		// fileName begins with a separator, so it can be appended straight to the folder path,
		// e.g. ".../DCIM/shopapp/IMG_1700000000000.jpg"; the same string is later used as the
		// insertImage title.
		String fileName = File.separator + "IMG_"+System.currentTimeMillis()+".jpg";
		File destFile = new File(destDir.getPath()+ fileName);

		// OutPutUrl is used later as the data of the media-scan broadcast. On N to Q it is a
		// MediaStore content URI, otherwise a plain file URI (R and later refuse a _data value).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			// Inserting a row with DATA set reserves a media entry pointing at destFile before the
			// file is written.
			ContentValues values = new ContentValues(1);
			values.put(MediaStore.Images.Media.DATA, destFile.getAbsolutePath());
			OutPutUrl = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		} else {
			OutPutUrl = Uri.fromFile(destFile);

		}
		// Publishes the saved path through a static field of the application class, where other
		// code can read it.
		BsApplication.photopath = destFile.getAbsolutePath();
		// Write errors are only printed. A missing file is reported as a failure below.
		try {
			FileOutputStream out = new FileOutputStream(destFile);
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// 把生成的图片插入到媒体库中去
			if (OutPutUrl == null || !"content".equals(OutPutUrl.getScheme())) {
				// For a file URI, or a null URI from a failed insert, MediaStore copies the file
				// in itself; it throws FileNotFoundException if the write above produced no file.
				MediaStore.Images.Media.insertImage(context.getContentResolver(),destFile.getAbsolutePath(), fileName, null);
			} else if (!destFile.isFile()) {
				// The row already names destFile; a failed write still reports failure.
				throw new FileNotFoundException(destFile.getAbsolutePath());
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mHandler.obtainMessage(3).sendToTarget();
			return;
		}
		//扫描文件更新媒体库
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// The scan broadcast gets the content URI or the file URI chosen above.
		intent.setData(OutPutUrl);
		context.sendBroadcast(intent);
		mHandler.obtainMessage(2).sendToTarget();
	}
	/**
	 * Created on the main thread, so messages from the worker thread turn into toasts on the UI
	 * thread. Code 0 shows msg.obj as text, and codes 1, 2 and 3 show the start, success and
	 * failure texts.
	 */
	private android.os.Handler mHandler=new android.os.Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					Toast.makeText(getApplication(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(getApplication(), "开始保存图片...", Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(getApplication(), "图片保存成功,请到相册查找", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(getApplication(), "图片保存失败,请稍后再试...", Toast.LENGTH_SHORT).show();
					break;
			}
		}

	};
	private PopupWindow mPopWindow = null;
	/**
	 * 获取网络图片资源
	 */
	public static final Bitmap returnBitMap(String url) {
		// Static and blocking, so it must be called off the main thread. Malformed URL, I/O errors
		// and undecodable data all lead to a null return, and the connection is always
		// disconnected in the finally block.
		URL myFileUrl = null;
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			myFileUrl = new URL(url);
			conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}
	/**
	 * Covers back, dial, the two arrow buttons and the favorite toggle. The dial button copies the
	 * displayed phone text into a tel: URI and opens the dialer without placing the call.
	 */
	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()){
			case R.id.ivleft:
				finish();
				break;
			case R.id.ivcall:
				intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + tvphone.getText().toString());
				intent.setData(data);
				startActivity(intent);
				break;
			case R.id.left:
				// Arrows do nothing before any pictures are loaded. Otherwise they wrap around:
				// left from page 0 goes to the last picture, and right from the last picture goes
				// to 0.
				if(pictures.size()==0)return;
				int left_item=viewpager.getCurrentItem();
				if(left_item==0){
					viewpager.setCurrentItem(pictures.size()-1);
				}else {
					viewpager.setCurrentItem(left_item-1);
				}
				break;
			case R.id.right:
				if(pictures.size()==0)return;
				int right_item=viewpager.getCurrentItem();
				if(right_item==pictures.size()-1){
					viewpager.setCurrentItem(0);
				}else {
					viewpager.setCurrentItem(right_item+1);
				}
				break;
			case R.id.ivcollection:
				// Disabled until a callback re-enables it, so a double tap cannot send two add or
				// remove requests at once.
				ivcollection.setClickable(false);
				if(!isCollected){
					collection();
				}else{
					Remove();
				}
				break;
		}
	}
	/**
	 * Mirrors the server's isCollected flag after the shop-info response, and afterwards is
	 * flipped only by a successful add or remove; it selects which request the toggle sends.
	 */
	private boolean isCollected=true;
	/**
	 * POSTs the shop id with type "1" to create a favorite, tagged with the _Collection token.
	 */
	private void collection() {
		mWaitDialog.Show();
		Map<String,String> params=new HashMap<>();
		params.put("entityId",id);
		params.put("type","1");
		NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
		NetVolleyManager.GetInstance().setNotify(_CurrentID, this);  //接口回调
		NetVolleyManager.GetInstance().postObjectToken(this,_CurrentID, _Collection,"https://www.shopapp.example/api/services/app/Favorite/Create",params,null);
	}
	/**
	 * Sends the same id and type both as the parameter map and in the query string of the delete
	 * request, tagged with the _Remove token.
	 */
	private void Remove() {
		mWaitDialog.Show();
		Map params = new HashMap();
		params.put("EntityId",id);
		params.put("Type","1");
		params.put("Description", "");
		NetVolleyManager.GetInstance().reMoveNotify(_CurrentID);
		NetVolleyManager.GetInstance().setNotify(_CurrentID, this);  //接口回调
		NetVolleyManager.GetInstance().DeteleObject(this, _CurrentID, _Remove, "https://www.shopapp.example/api/services/app/Favorite/Remove?EntityId="+id+"&Type=1&Description=", params);
	}
	@Override
	public void requestSucceed(String callID, Object token, JSONArray jsonArray) {

	}
	/**
	 * Closes the wait dialog first, then handles only responses whose callID is this screen's key,
	 * dispatching on the token to the shop-info, add-favorite or remove-favorite branch.
	 */
	@Override
	public void requestSucceed(String callID, Object token, JSONObject response) {
		mWaitDialog.closeDialog();
		if (callID.equals(_CurrentID) && token.equals(_GetShopInformation)) {
			Log.e("_GetShopInformation",response.toString());
			try{
				String success=response.getString("success");
				String error=response.getString("error");
				// error is compared to the text "null" because org.json's getString turns a JSON
				// null into that string; any other error object leads to the details toast below.
				if(success.equals("true")&&error.equals("null")){
					JSONObject obj=response.getJSONObject("result");
					ImageLoader.getInstance().displayImage(obj.getString("signPictureUrl"), ivicon,BsApplication.options);
					ivicon.setCornerRadius(10);
					ivicon.setBorderWidth(2f);
					ivicon.setBorderColor(Color.WHITE);
					tvname.setText(obj.getString("name"));
					// getBoolean throws JSONException when the key is missing, which skips the
					// rest of this branch.
					isCollected=obj.getBoolean("isCollected");
					if((isCollected)){
						ivcollection.setImageResource(R.mipmap.collection);
						tvcollection.setText("已收藏");
					}else{
						ivcollection.setImageResource(R.mipmap.ancollection);
						tvcollection.setText("收藏店铺");
					}
					obj.getString("weixinQrcodeType");
					tvadress.setText(obj.getString("detailAddress"));
					tvphone.setText(obj.getString("phoneNumber"));
					String businessCycle=obj.getString("businessCycle");
					String res;
					// Only the two known cycle codes get a weekday label; any other value,
					// including unknown ones, shows the every-day label.
					if(businessCycle.equals("MondayToSaturday")){
						res="周一到周六";
					}else if(businessCycle.equals("MondayToFriday")){
						res="周一到周五";
					}else {
						res="全年无休";
					}
					tvtime.setText(res+" "+obj.getString("businessHours"));
					tvscope.setText(obj.getString("scopeOfBusiness"));
					String webSiteUrl=obj.getString("webSiteUrl");
					// An empty website or intro hides both its row and its divider view instead of
					// showing a blank line.
					if(webSiteUrl.equals("")){
						rlaywebsite.setVisibility(View.GONE);
						viewwebsite.setVisibility(View.GONE);
					}else{
						tvwebsite.setText(webSiteUrl);
					}
					String intro=obj.getString("intro");
					if(intro.equals("")){
						rlayintro.setVisibility(View.GONE);
						viewintro.setVisibility(View.GONE);
					}else{
						tvtrait.setText(obj.getString("intro"));
					}

					weixinQrcodePictureUrl=obj.getString("weixinQrcodePictureUrl");
					if(weixinQrcodePictureUrl.equals("")){
						rlayCode.setVisibility(View.GONE);
					}

					ImageLoader.getInstance().displayImage(obj.getString("weixinQrcodePictureUrl"), ivcode,BsApplication.options);
					JSONArray array=obj.getJSONArray("shopPictures");
					// Cleared before parsing, so a repeated response replaces the pictures instead
					// of appending to them; a missing key in any entry aborts the loop by
					// JSONException.
					pictures.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject item=array.getJSONObject(i);
						PicturesItem object=new PicturesItem();
						object.setShopId(item.getInt("shopId"));
						object.setPictureId(item.getInt("pictureId"));
						object.setPictureUrl(item.getString("pictureUrl"));
						object.setIntroduction(item.getString("introduction"));
						object.setDisplayOrder(item.getInt("displayOrder"));
						pictures.add(object);
					}
					// A fresh list instead of clear(), so the handler tick and page clicks read
					// the new list once it is assigned here.
					imageList=new ArrayList<>();
					for(int i=0;i<pictures.size();i++){
						final PicturesItem item=pictures.get(i);
						View view=LayoutInflater.from(this).inflate(R.layout.item_shopdetails, null);
						ImageView ivicon=(ImageView)view.findViewById(R.id.ivicon);

						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)ivicon.getLayoutParams();
						// Each page image uses the same 920/800 scaling as the rotation area,
						// without the x80 extra.
						layoutParams.height = (int) getResources().getDimension(R.dimen.x690)*920/800;
						ivicon.setLayoutParams(layoutParams);

						ImageLoader.getInstance().displayImage(item.getPictureUrl(), ivicon,BsApplication.options);
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The modulo maps a pager position back to a picture index. For
								// example, position 7 with 5 pages gives 2, and that index goes to
								// StoreCkgActivity together with the whole list.
								int index=viewpager.getCurrentItem()%imageList.size();
								Log.e("index ",index+"");
								PicturesItem item=pictures.get(index);
								Intent intent=new Intent();
								intent.setClass(getApplication(), StoreCkgActivity.class);
								intent.putExtra("pictures",pictures);
								intent.putExtra("index",index);
								startActivity(intent);
							}
						});
						TextView tvintroducex=(TextView)view.findViewById(R.id.tvintroducex);
						tvintroducex.setText(item.getIntroduction());
						imageList.add(view);
					}
					// Fewer than 4 pages use MyViewPAger, and 4 or more use ViewPagerAdapter.
					if(imageList.size()<4){
						viewpager.setAdapter(new MyViewPAger(imageList));
					}else{
						viewpager.setAdapter(new ViewPagerAdapter(imageList));
					}
					viewpager.setCurrentItem(0);
					viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

						}
						@Override
						public void onPageSelected(int position) {
							// 获取索引
							int index = position % imageList.size();
							if(imageList.size()==imageList.size()){
								item=pictures.get(index%pictures.size());
							}else{
								item=pictures.get(index);
							}
						}
						@Override
						public void onPageScrollStateChanged(int state) {

						}
					});
				}
				else{
					Toast.makeText(this, response.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
				}

			}catch (JSONException e){
				e.printStackTrace();
			}
		}
		// The toggle is re-enabled before parsing, so it works again even if the JSON is
		// malformed. Only result code "0" flips the state to collected; any other code shows the
		// server's message and leaves the state as it was.
		if (callID.equals(_CurrentID) && token.equals(_Collection)) {
			Log.e("_Collection",response.toString());
			try{
				tvcollection.setClickable(true);
				ivcollection.setClickable(true);
				String success=response.getString("success");
				String error=response.getString("error");
				if(success.equals("true")&&error.equals("null")){
					JSONObject obj=response.getJSONObject("result");
					if(obj.getString("code").equals("0")){
						Message message=new Message();
						message.what=0;
						message.obj="收藏成功";
						mHandler.sendMessage(message);
						isCollected=true;
						ivcollection.setImageResource(R.mipmap.collection);
						tvcollection.setText("已收藏");
					}else{
						Message message=new Message();
						message.what=0;
						message.obj=obj.getString("message");
						mHandler.sendMessage(message);
					}
				}
				else{
					Toast.makeText(this, response.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
				}

			}catch (JSONException e){
				e.printStackTrace();
			}
		}
		// Same as the add branch, but a code "0" result flips the state back to not collected and
		// restores the "collect shop" label.
		if (callID.equals(_CurrentID) && token.equals(_Remove)) {
			Log.e("_Remove",response.toString());
			try{
				tvcollection.setClickable(true);
				ivcollection.setClickable(true);
				String success=response.getString("success");
				String error=response.getString("error");
				if(success.equals("true")&&error.equals("null")){
					JSONObject obj=response.getJSONObject("result");
					if(obj.getString("code").equals("0")){
						Message message=new Message();
						message.what=0;
						message.obj="取消成功";
						mHandler.sendMessage(message);
						isCollected=false;
						ivcollection.setImageResource(R.mipmap.ancollection);
						tvcollection.setText("收藏店铺");
					}else{
						Message message=new Message();
						message.what=0;
						message.obj=obj.getString("message");
						mHandler.sendMessage(message);
					}
				}
				else{
					Toast.makeText(this, response.getJSONObject("error").getString("details"), Toast.LENGTH_SHORT).show();
				}

			}catch (JSONException e){
				e.printStackTrace();
			}

		}
	}
	/**
	 * JSONArray and map results are not used by this screen.
	 */
	@Override
	public void requestSucceed(String callID, Object token, HashMap list, String result) {
	}
	/**
	 * Any failed request, info or favorite, ends the wait and re-enables the favorite toggle so
	 * the user can retry.
	 */
	@Override
	public void requestFailure(String callID, Object token, String error) {
		mWaitDialog.closeDialog();
		ivcollection.setClickable(true);
	}

	/**
	 * Stops the rotation loop by clearing the flag and dropping queued ticks, so no tick touches
	 * the pager after destroy. It also unregisters from AppManager and pauses Glide requests.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isRunning = false;
		handler.removeCallbacksAndMessages(null);
		AppManager.getAppManager().finishActivity(this);
		Glide.with(getApplicationContext()).pauseRequests();
	}
}
