/*
 * Collects a report with a title, body, contact details, photos and one optional video, and sends
 * it to the app's API. onCreate reads limits and the video upload URL from the stored app config,
 * then initViews binds the widgets and fills the contact fields from the saved user. Two dialog
 * listeners launch camera or picker intents, and onActivityResult turns the results (request codes
 * 0–3) into imageItems entries or videoPath. Send validates the form; with a video it first posts
 * the file through uploadVideo, then the handler chains message 5 into message 1, which submits on
 * a worker thread and answers with message 3 or 4.
 */
package com.valnorel.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valnorel.mobile.R;
import com.valnorel.mobile.exception.ApiException;
import com.valnorel.mobile.exception.ApiException2;
import com.valnorel.mobile.exception.ApiException3;
import com.valnorel.mobile.exception.ParseException2;
import com.valnorel.mobile.model.ApiResult;
import com.valnorel.mobile.model.AppConfig;
import com.valnorel.mobile.model.ImageItem;
import com.valnorel.mobile.model.UploadReply;
import com.valnorel.mobile.model.UserInfo;
import com.valnorel.mobile.util.ActivityRegistry;
import com.valnorel.mobile.util.ActivityTransition;
import com.valnorel.mobile.util.AppUtils;
import com.valnorel.mobile.util.FileUriUtil;
import com.valnorel.mobile.util.FileUtil;
import com.valnorel.mobile.util.IconFontUtil;
import com.valnorel.mobile.util.ToastUtil;
import com.valnorel.mobile.view.MyRelativeLayout;
import com.wole56.sdk.Video;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for send, cancel, the three section icons and the video
 * preview; onClick dispatches on the view id.
 */
public class DrabeTroBaoLiao extends DrabeTroAbscractActivity implements View.OnClickListener{

	
	/**
	 * Set to this in onCreate before initViews runs; the inner adapter and listeners use it as
	 * their context.
	 */
	private Activity activity;
    private EditText titleEdit;
    private EditText contentEdit;
    private ImageView takeVideosView;
    private EditText emailEdit;
    private EditText nameEdit;
    private EditText phoneEdit;
    private GridView picsGridView;
    private RelativeLayout upvideoLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    
    private PhotoPickListener photoListener;
    private VideoPickListener videoListener;
    private PicsAdapter picsAdapter;
    
    private LinearLayout peopleInfoLayout;
    private ImageView videoShowView;

    /**
     * Created in onCreate with one empty item. Picked photos are inserted before the last element,
     * so the grid keeps a trailing empty slot that opens the picker.
     */
    private ArrayList<ImageItem> imageItems;
    /**
     * Default only; onCreate replaces it with the config value when a config exists.
     */
    private int maxImages = 10;
    
    /**
     * Images whose FileUtil.getFileSize value exceeds this are left out of the submit. A config
     * value of 0 is replaced with 100 in onCreate.
     */
    private int sizeThreshold = 0;
    /**
     * Send refuses a video whose reported size is greater than or equal to this; it is also
     * appended to the warning text.
     */
    private int maxVideoMb = 100;
    
    /**
     * When 1, send requires a saved user name and email, plus a filled name and a valid email and
     * phone in the form.
     */
    private int userInfoRequired = 1;
    
    /**
     * Grid position that the photo dialog acts on; the clear action removes the item at this
     * index.
     */
    private int selectedIndex = 0;
    /**
     * Target for the 80x60 thumbnail set in onActivityResult after a photo is taken or picked.
     */
    private ImageView selectedImageView;
    /**
     * An empty value means no video. Send then skips the upload and submits directly.
     */
    private String videoPath = "";
    
    
    /**
     * Holds the id from a successful video upload reply and is passed to submitBaoLiao. It is
     * emptied on upload failure and after a successful submit.
     */
    String uploadId = "";
    /**
     * Read from the "isTab" extra. It decides whether intents start from the parent activity, what
     * cancel and back do, and whether a successful submit finishes the screen or resets the form.
     */
    boolean fromTab = false;
    /**
     * Written by the submit worker thread and read when message 3 is handled.
     */
    ApiResult uploadResult = null;

    private ProgressBar upProgressBar;
    private Button sendButton;
	/**
	 * Called from onCreate once activity, the listeners and imageItems exist, because the adapter
	 * and the grid click listener read them.
	 */
	private void initViews(){
		titleEdit = ((EditText)findViewById(R.id.baoliao_title));
		titleEdit.requestFocus();
		sendButton = ((Button)findViewById(R.id.send_btn));
		sendButton.setText(getString(R.string.SubmitBaoliao));
		sendButton.setOnClickListener(this);
		TextView cancelBtn=(TextView)findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(this);
		// Any exception while setting up the cancel button is swallowed, so the rest of the view
		// setup still runs.
		try {
			fromTab=getIntent().getBooleanExtra("isTab", false);
			// Embedded in a tab with a sliding menu, cancel shows a menu icon. In a tab without
			// one, cancel is hidden. Standalone, the keyboard is forced up for the title and
			// cancel shows a back icon.
			if(fromTab && AppUtils.hasSlidingMenu()){
				IconFontUtil.setIcon(activity, cancelBtn, R.string.txicon_leftmenu_btn);
			}else if(fromTab && !AppUtils.hasSlidingMenu()){
				cancelBtn.setVisibility(View.GONE);
			}else {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_IMPLICIT_ONLY);
				((MyRelativeLayout)findViewById(R.id.all_layout)).setActivity(activity);
				((MyRelativeLayout)findViewById(R.id.all_layout)).setEditText(titleEdit);
				IconFontUtil.setIcon(activity, cancelBtn, R.string.txicon_goback_btn);
			}
		} catch (Exception e) {
		}
		TextView atc_baoliao_title=(TextView)findViewById(R.id.title_tv);
		String name=activity.getIntent().getStringExtra("titleName");
		// Uses the "titleName" extra as the header, falling back to the default string when it is
		// empty.
		atc_baoliao_title.setText(AppUtils.isEmpty(name)?getString(R.string.BaolliaoApp):(""+name));
		upProgressBar = (ProgressBar)findViewById(R.id.progressBar_baoliao_up);

		
		contentEdit = ((EditText)findViewById(R.id.baoliao_content));
		
		ImageView takePeopleView = (ImageView)findViewById(R.id.take_people);
		ImageView takePhotosView = (ImageView)findViewById(R.id.take_photos);
		takeVideosView = (ImageView)findViewById(R.id.take_videos);

		takePeopleView.setOnClickListener(this);
		takePhotosView.setOnClickListener(this);
		takeVideosView.setOnClickListener(this);
		
		upvideoLayout = (RelativeLayout)findViewById(R.id.upvideo_layout_show);
		progressBar = (ProgressBar)findViewById(R.id.progress);
		progressText = (TextView)findViewById(R.id.textShowProgress);

		videoShowView = ((ImageView)findViewById(R.id.baoliao_show_vedio));
		videoShowView.setOnClickListener(this);
		picsGridView = ((GridView)findViewById(R.id.baoliao_pics_gridview));
		picsAdapter = new PicsAdapter(activity);
		picsGridView.setAdapter(picsAdapter);
		peopleInfoLayout = ((LinearLayout)findViewById(R.id.baoliao_people_info_layout));
		// Initial state: only the contact section is visible, and the grid and video preview stay
		// hidden until their icons are tapped.
		videoShowView.setVisibility(View.GONE);
		videoShowView.setOnClickListener(this);
		picsGridView.setVisibility(View.GONE);
		peopleInfoLayout.setVisibility(View.VISIBLE);
		
		emailEdit = ((EditText)findViewById(R.id.baoliao_email_et));
		nameEdit = ((EditText)findViewById(R.id.baoliao_name_et));
		phoneEdit = ((EditText)findViewById(R.id.baoliao_phone_et));
		
		// Only non-empty profile values are copied, so missing fields leave the inputs as they
		// are.
		UserInfo userInfo =AppUtils.getUserInfo(activity);
		if(!AppUtils.isEmpty(userInfo.getEmail())){
			emailEdit.setText(userInfo.getEmail());
		}
		if(!AppUtils.isEmpty(userInfo.getName())){
			nameEdit.setText(userInfo.getName());
		}
		if(!AppUtils.isEmpty(userInfo.getPhone())){
			phoneEdit.setText(userInfo.getPhone());
		}
		
		// Records the tapped cell and position before showing the dialog. An empty slot offers the
		// camera array. A filled slot offers the camera_clear array, whose entry at index 2 runs
		// the clear branch of PhotoPickListener.
		picsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedImageView = ((ImageView)view.findViewById(R.id.baoliao_gridview_item_image));
				selectedIndex = position;
				AlertDialog.Builder builder = null;
				if(AppUtils.isEmpty(imageItems.get(position).getPath())){
					builder = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.chooseFrom)).setItems(R.array.camera,photoListener);
				}else{
					builder = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.chooseFrom)).setItems(R.array.camera_clear,photoListener);
				}
				builder.show();
			}
			
		});
		
		
	}
	
	
	/**
	 * Supplies one grid cell per imageItems entry, including the trailing empty slot.
	 */
	private class PicsAdapter extends BaseAdapter{

		private Activity activity;
		
		public PicsAdapter(Activity activity){this.activity = activity;}
		
		@Override
		public int getCount() {
			return imageItems.size();
		}

		@Override
		public ImageItem getItem(int position) {
			return imageItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageItem item = imageItems.get(position);
			
			// A fresh cell is inflated on each call; convertView is not reused.
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_app_baoliao_gridview_item, null);
			ImageView imageView = (ImageView)convertView.findViewById(R.id.baoliao_gridview_item_image);
			ImageView chooseView = (ImageView)convertView.findViewById(R.id.baliao_pic_choose);
			// Filled items show the chosen mark and an 80x60 thumbnail decoded from the file. The
			// empty slot keeps the layout's default image.
			if(!AppUtils.isEmpty(item.getPath())){
				chooseView.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(Bitmap.createScaledBitmap(FileUtil.decodeBitmap(new File(item.getPath())), 80, 60, true));
			}else{
				chooseView.setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}
	
	// 1: submit the report, 2: video upload progress, 3: submit result, 5: video upload finished
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Form text is read here on the UI thread. Copies go to a worker thread because the
			// API call blocks.
			case 1:
				upProgressBar.setVisibility(View.VISIBLE);
				final String title = titleEdit.getText().toString(),content,email,name,phone;
				content = contentEdit.getText().toString();
				email = emailEdit.getText().toString();
				name = nameEdit.getText().toString();
				phone = phoneEdit.getText().toString();
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							List<File> imgs = new ArrayList<File>();
							int size = imageItems.size();
							for(int i=0;i<size;i++){
								// Keeps only files with a path whose size minus sizeThreshold is
								// at most 0. With a threshold of 100, a size of 80 gives -20 and
								// is sent, while 150 gives 50 and is dropped.
								if(!AppUtils.isEmpty(imageItems.get(i).getPath()) && Float.valueOf(FileUtil.getFileSize(imageItems.get(i).getPath()))-sizeThreshold<=0){
									imgs.add(new File(imageItems.get(i).getPath()));
								}
							}
							// The result is stored in a field and read back when message 3
							// arrives. If the API throws, message 4 is sent instead, which hides
							// the progress bar and re-enables the send button.
							uploadResult = DrabeTro.getApi().submitBaoLiao(title, content, name, phone, email, imgs, uploadId
										);
								AppUtils.sendMessage(handler, 3);
						} catch (ApiException3 e) {
							e.printStackTrace();
							AppUtils.sendMessage(handler, 4);
						} catch (ApiException e) {
							e.printStackTrace();
							AppUtils.sendMessage(handler, 4);
						} catch (ParseException2 e) {
							e.printStackTrace();
							AppUtils.sendMessage(handler, 4);
						}
						
						
					}
				}).start();
				break;
			// arg1 is the upload percentage from onLoading. The upload panel is hidden only when
			// the value equals 99.
			case 2:
					progressBar.setProgress(msg.arg1);
					progressText.setText(activity.getString(R.string.HadDone)+msg.arg1+"%");
					if(msg.arg1==99){
						upvideoLayout.setVisibility(View.GONE);
					}
				break;
			// Re-enables send and hides the spinner and keyboard, then shows the server message
			// either way. On success, standalone mode finishes with a transition, while tab mode
			// resets the form.
			case 3:
				sendButton.setClickable(true);
				upProgressBar.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
				if (uploadResult.isSuccess()) {
					AppUtils.showToast(activity, uploadResult.getMessage());
					uploadId = "";
					if (!fromTab) {
						activity.finish();
						ActivityTransition.play(activity, 1);
					} else {
						titleEdit.setText("");
						contentEdit.setText("");
						imageItems.clear();
						selectedIndex = 0;
						imageItems.add(new ImageItem());
						videoPath = "";
						videoShowView.setImageBitmap(null);
						videoShowView
								.setBackgroundResource(R.drawable.vedio_loading);
						picsAdapter.notifyDataSetChanged();
					}
				} else {
					AppUtils.showToast(activity, uploadResult.getMessage());
				}
				break;
			// Failure path for the submit thread: restores the send button and shows the
			// no-response toast.
			case 4:
				sendButton.setClickable(true);
				upProgressBar.setVisibility(View.GONE);
				ToastUtil.showTextRes(activity, R.string.net_isnot_response);
				
				break;
			// Reached after the upload succeeds or fails. An empty uploadId shows a failure toast,
			// but message 1 is still sent, so the report is submitted without a video id.
			case 5:
				if(AppUtils.isEmpty(uploadId)){
					ToastUtil.showText(activity,"视频上传失败");
					uploadId = "";
				}
				AppUtils.sendMessage(handler, 1);
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Posts the file as multipart field "f_video" with an "apikey" field to the action URL.
	 * Progress is reported as message 2, and both onSuccess and onFailure end by sending message
	 * 5.
	 */
	public void uploadVideo(final String filePath,final String action,final String title){
		new Thread((new Runnable() {
			
			@Override
			public void run() {
				
					RequestParams params = new RequestParams();
					params.addBodyParameter("f_video", new File(filePath));
					params.addBodyParameter("apikey",
							"YOUR_API_KEY");
					HttpUtils http = new HttpUtils();
					http.send(HttpRequest.HttpMethod.POST, action, params,
							new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException error,
										String msg) {
									AppUtils.log(error.getExceptionCode()+":"+msg);
									uploadId = "";
									AppUtils.sendMessage(handler, 5);

								}

								@Override
								public void onLoading(long total, long current,
										boolean isUploading) {
									String msg="reply: ";
									if (isUploading) {
										msg="upload: ";
										// Multiplies in long before dividing so the percentage
										// stays an integer without losing precision. For example,
										// current 25,000,000 of total 50,000,000 gives
										// 2,500,000,000 / 50,000,000 = 50.
										long temp = (100L * current / total);
										Message me = new Message();
					                    me.what =2;
					                    me.arg1=Long.valueOf(temp).intValue();
					                    handler.sendMessage(me);
									}
									AppUtils.log(msg+current + "/" + total);
								}

								@Override
								public void onStart() {
									AppUtils.log("conn...");
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> result) {
									AppUtils.log("reply: "+result.result);
									// Cleared before parsing, so a malformed reply or a false
									// "state" leaves it empty, and message 5 treats that as a
									// failed upload.
									uploadId = "";
									try {
										AppUtils.log(result.result.toString());
										JSONObject data = new JSONObject(
												result.result);
										// The reply must be a JSON object with a boolean "state";
										// the id is taken from the UploadReply built from it.
										boolean isSuccess = data
												.getBoolean("state");
										if (isSuccess) {
												UploadReply uploadReply = new UploadReply(
														data);
												uploadId = uploadReply
														.getId();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									} catch (ApiException2 e) {
										e.printStackTrace();
									}
									AppUtils.sendMessage(handler, 5);
								}

							});
				
			}
		})).start();
	}
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_app_baoliao;
	}

	/**
	 * Time of the last back press that showed the exit toast, in milliseconds.
	 */
	private long lastBackTime = 0;
	/**
	 * The first press shows a toast and records the time; a second press within 2000 ms finishes.
	 * With presses at 0 and 1500 ms the screen closes; at 0 and 2500 ms the toast shows again.
	 */
	public void exitOnDoubleBack() {
		if (System.currentTimeMillis() - lastBackTime > 2000) {
			AppUtils.showToast(activity,activity.getString(R.string.AgainToExit));
			lastBackTime = System.currentTimeMillis();
		} else {
			finish();
		}
	}

	
	/**
	 * Request codes: 0 is a camera photo, 1 a picked photo, 2 a camera video and 3 a picked video.
	 * Only RESULT_OK is handled, and super is called in every case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			String path = "";
			Bitmap bitmap=null;
			switch (requestCode) {
			// The camera writes to the path stored in photoListener by openPhotoCamera before
			// launch, so that path is read back here.
			case 0:
				try {
					bitmap = FileUtil.loadBitmap(activity, photoListener.getPhotoPath());
					final ImageItem tornado = new ImageItem();
					tornado.setPath(photoListener.getPhotoPath());
					// Inserts before the trailing empty slot. With maxImages 10, a size of 10
					// still inserts at index 9 (size becomes 11); the next result finds 11 > 10
					// and only shows the toast.
					if(imageItems.size()<maxImages){
						imageItems.add(imageItems.size()-1, tornado);
					}else if(imageItems.size()==maxImages){
						imageItems.add(imageItems.size()-1, tornado);
					}else{
						AppUtils.showToast(activity,activity.getString(R.string.HadEnoughImages));
					}
					picsAdapter.notifyDataSetChanged();
					// Falls back to a direct decode when loadBitmap returns null.
					if(AppUtils.isNull(bitmap)){
						bitmap = FileUtil.decodeBitmap(new File(photoListener.getPhotoPath()));
					}
				} catch (Exception e) {
				}
				// A null bitmap leaves the cell thumbnail unchanged, though the item has already
				// been added.
				if(bitmap==null){
					break;
				}
				bitmap=Bitmap.createScaledBitmap(bitmap, 80, 60, true);
				selectedImageView.setImageBitmap(bitmap);
				break;
			case 1:
				bitmap = addImageFromIntent(data);
				if(bitmap==null){
					break;
				}
				bitmap=Bitmap.createScaledBitmap(bitmap, 80, 60, true);
				selectedImageView.setImageBitmap(bitmap);
				break;
			case 2:
				// videoPath is assigned before the empty check, so an unresolvable Uri leaves it
				// empty and send treats that as no video.
				Uri uri = data.getData();
				path = Video.getFilePath(activity, uri);
				videoPath = path;
				if(AppUtils.isEmpty(path)){
					break;
				}
				bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, 3);
				if(bitmap==null){
					break;
				}
				// The thumbnail is scaled to the preview view's current width and height.
				bitmap=Bitmap.createScaledBitmap(bitmap, videoShowView.getWidth(), videoShowView.getHeight(), true);
				videoShowView.setImageBitmap(bitmap);
				break;
			case 3:
				if(resultCode==RESULT_OK){
					// On API 19+ the picker returns a document Uri resolved by getDocumentPath;
					// older versions go through Video.getFilePath.
					if(Build.VERSION.SDK_INT >=19){
						Uri u = data.getData();
						if(u!=null){
							videoPath = AppUtils.getDocumentPath(activity, u);
						}
					}else {
						Uri u = data.getData();
						videoPath = Video.getFilePath(activity, u);
					}
					if(AppUtils.isEmpty(videoPath)){
						break;
					}
					// Stops when the resolved path does not point to an existing file, so no
					// thumbnail is attempted.
					if(!AppUtils.fileExists(videoPath)){
						break;
					}
					bitmap = FileUtil.getVideoThumbnail(activity, videoPath);
					if(bitmap==null){
						break;
					}
					bitmap=Bitmap.createScaledBitmap(bitmap, videoShowView.getWidth(), videoShowView.getHeight(), true);
					videoShowView.setImageBitmap(bitmap);
				}
			// Case 3 falls through to here, which only breaks.
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = null;
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);  
		
		switch (v.getId()) {
		// Each section icon hides the keyboard and shows exactly one of the contact, photo grid
		// and video sections.
		case R.id.take_people:
			imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);  
			videoShowView.setVisibility(View.GONE);
			picsGridView.setVisibility(View.GONE);
			peopleInfoLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.take_photos:
			imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);  
			videoShowView.setVisibility(View.GONE);
			picsGridView.setVisibility(View.VISIBLE);
			peopleInfoLayout.setVisibility(View.GONE);
			
			// Builds a detached cell through getView for selectedIndex to get an ImageView for
			// onActivityResult; the grid itself is redrawn by notifyDataSetChanged.
			selectedImageView = ((ImageView)picsAdapter.getView(selectedIndex, null, null).findViewById(R.id.baoliao_gridview_item_image));
			
			if(AppUtils.isEmpty(imageItems.get(selectedIndex).getPath())){
				builder = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.chooseFrom)).setItems(R.array.camera,photoListener);
			}else{
				builder = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.chooseFrom)).setItems(R.array.camera_clear,photoListener);
			}
			builder.show();
			break;
		case R.id.take_videos:
			imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);  
			videoShowView.setVisibility(View.VISIBLE);
			picsGridView.setVisibility(View.GONE);
			peopleInfoLayout.setVisibility(View.GONE);
			
			if(AppUtils.isEmpty(videoPath)){
				builder = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.chooseFrom)).setItems(R.array.camera_video,videoListener);
			}else{
				builder = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.chooseFrom)).setItems(R.array.camera_video_clear,videoListener);
			}
			builder.show();
			break;
		// In a tab with a sliding menu, cancel toggles the main activity's menu; otherwise it
		// finishes with a transition.
		case R.id.cancel_btn:
			imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);  
			if(fromTab && AppUtils.hasSlidingMenu()){
				DrabeTro.getMainActivity().toggleMenu();
			}else {
				activity.finish();
				ActivityTransition.play(activity, 1);
			}
			break;
		case R.id.baoliao_show_vedio:
			if(AppUtils.isEmpty(videoPath)){
				builder = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.chooseFrom)).setItems(R.array.camera_video,videoListener);
			}else{
				builder = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.chooseFrom)).setItems(R.array.camera_video_clear,videoListener);
			}
			builder.show();
			break;
		case R.id.send_btn:
		
			// The network check runs first and returns before any validation.
			if(!AppUtils.isNetworkAvailable(activity)){
				ToastUtil.showTextRes(activity, R.string.net_isnot_response);
				return;
			}

			// Switches to the contact section so focus requests from validation land on visible
			// fields.
			videoShowView.setVisibility(View.GONE);
			picsGridView.setVisibility(View.GONE);
			peopleInfoLayout.setVisibility(View.VISIBLE);
			String msg = "";
			final String title = titleEdit.getText().toString(),content,email,name,phone;
			content = contentEdit.getText().toString();
			email = emailEdit.getText().toString();
			name = nameEdit.getText().toString();
			phone = phoneEdit.getText().toString();
			// Checks run in order: title, body, required user info, format checks, then video. The
			// first failure sets msg, which is shown at the end.
			if(AppUtils.isEmpty(title)){
				msg = activity.getString(R.string.BaolliaoAppTitleNotNull);
				titleEdit.requestFocus();
			}else if(AppUtils.isEmpty(content)){
				msg = activity.getString(R.string.BaolliaoAppContentNotNull);
				contentEdit.requestFocus();
			}else{
				// If the saved profile lacks a name or email, the login screen opens with
				// "isRegistActivity" 0 and the send is aborted; otherwise the form's name, email
				// format and phone format must all pass.
				if(userInfoRequired == 1){
					UserInfo userInfo =AppUtils.getUserInfo(activity);
					if(AppUtils.isEmpty(userInfo.getName()) || AppUtils.isEmpty(userInfo.getEmail())){
						msg = activity.getString(R.string.BaolliaoAppNameNotNull);
						nameEdit.requestFocus();
						AppUtils.showToast(activity,msg);
						Intent intent = new Intent();
						intent.setClass(activity, DrabeTroLoginActivity.class);
						intent.putExtra("isRegistActivity", 0);
						activity.startActivity(intent);
						ActivityTransition.play(activity, 0);
						return;
					}
					if (AppUtils.isEmpty(name)) {
						nameEdit.requestFocus();
						AppUtils.showToast(activity, activity.getString(R.string.BaolliaoAppNameNotNull));
						return;
					}
					if(AppUtils.isEmpty(email) || !AppUtils.isEmail(email)){
						emailEdit.requestFocus();
						AppUtils.showToast(activity, activity.getString(R.string.userEmailNotNull));
						return;
					}
					if(AppUtils.isEmpty(phone) || !AppUtils.isPhone(phone)){
						phoneEdit.requestFocus();
						AppUtils.showToast(activity, activity.getString(R.string.BaolliaoAppPhoneNotillegal));
						return;
					}
				}
				// Format checks apply only to filled fields. A name becomes required once both
				// phone and email are given; for example, phone and email filled with a blank name
				// gives the name message.
				if (!AppUtils.isEmpty(email) && !AppUtils.isEmail(email)) {
					msg = activity.getString(R.string.userEmailNotIllegal);
					emailEdit.requestFocus();
				} else if (!AppUtils.isEmpty(phone) && !AppUtils.isPhone(phone)) {
					msg = activity.getString(R.string.BaolliaoAppPhoneNotillegal);
					phoneEdit.requestFocus();
				} else if (!AppUtils.isEmpty(phone) && !AppUtils.isEmpty(email) && AppUtils.isEmpty(name)) {
					msg = activity.getString(R.string.BaolliaoAppNameNotNull);
					nameEdit.requestFocus();
				} else if(AppUtils.isEmpty(videoPath)){
					AppUtils.sendMessage(handler,1);
					return;
				} else if((Float.valueOf(FileUtil.getFileSize(videoPath))>=maxVideoMb)){
					videoShowView.requestFocus();
					msg=activity.getString(R.string.VideoCantBigger)+maxVideoMb+"M";
				} else {
					// Send stays disabled until message 3 or 4 re-enables it.
					sendButton.setClickable(false);
					upProgressBar.setVisibility(View.VISIBLE);
					upvideoLayout.setVisibility(View.VISIBLE);
					
						// This thread only calls uploadVideo, which starts its own thread for the
						// request.
						new Thread((new Runnable() {
							
							@Override
							public void run() {
								uploadVideo(videoPath, uploadUrl, title);
							}
						})).start();
					return;
				}
			}
			// Reached only when a validation step set msg.
			AppUtils.showToast(activity,msg);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Resolves the picked Uri to a path and inserts an item under the same limit rule as camera
	 * photos, before any decoding. If a bitmap loads, its path is stored in photoListener. Any
	 * exception leaves the result null.
	 */
	private Bitmap addImageFromIntent(Intent data){
		Bitmap bitmap = null;
		try {
			Uri selectedUri = data.getData();
			String selectedImagePath = "";
			if(selectedUri!=null){
				selectedImagePath = AppUtils.getPathFromUri(selectedUri, this.activity );
			}
			final ImageItem tornado = new ImageItem();
			tornado.setPath(selectedImagePath);
			if(imageItems.size()<maxImages){
				imageItems.add(imageItems.size()-1, tornado);
			}else if(imageItems.size()==maxImages){
				imageItems.add(imageItems.size()-1, tornado);
			}else{
				AppUtils.showToast(activity,activity.getString(R.string.HadEnoughImages));
			}
			picsAdapter.notifyDataSetChanged();
				try {
						bitmap = FileUtil.loadBitmap(activity, selectedImagePath);
						if(AppUtils.isNull(bitmap)){
							
							bitmap = FileUtil.decodeBitmap(new File(selectedImagePath));
						}
				
				} catch (Exception  e) {
					
				}
				if(bitmap!=null){
					photoListener.setPhotoPath(selectedImagePath);
				}
		} catch (Exception e) {
		}
		return bitmap;
	}
	
	
	/**
	 * Dialog index 0 opens the camera, 1 opens the picker, and 2 asks to clear; index 2 exists
	 * only in the clear arrays. photoPath carries the camera output path between launch and
	 * result.
	 */
	private class PhotoPickListener implements DialogInterface.OnClickListener{
		
		private String photoPath = "";
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
			case 0:
				if(AppUtils.isCameraAvailable((Context) activity)){
					openPhotoCamera();
				}else{
					AppUtils.showToast(activity, activity.getString(R.string.msg_check_camera));
				}
				break;
			case 1:
				pickPhotoFile();
				break;
			case 2:
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(getString(R.string.WenXinTip));
				builder.setMessage(activity.getString(R.string.SureToClearPhoto));
				builder.setPositiveButton(activity.getString(R.string.sure), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Removes the item at selectedIndex; the grid then shifts later photos
						// down by one.
						selectedImageView.setBackgroundResource(R.drawable.no_img);
						imageItems.get(selectedIndex).setPath("");
						imageItems.remove(selectedIndex);
						picsAdapter.notifyDataSetChanged();
					}
				});
				builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				builder.create().show();
				break;
			default:
				dialog.dismiss();
				break;
			}

		}
		
		/**
		 * Builds a file name from the current milliseconds plus ".jpg" and stores its path before
		 * launching, so request code 0 can read it. If the path cannot be made, the intent is
		 * launched without an output Uri.
		 */
		private void openPhotoCamera(){
			if(!FileUtil.hasSdCard()){
				AppUtils.showToast(activity, activity.getString(R.string.InsertSD));
				return;
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String fileName = System.currentTimeMillis()+".jpg";
			try {
				
				String filePath = FileUtil.getPhotoFilePath(fileName);
				File file = new File(filePath);
				Uri uri = FileUriUtil.getUriForFile(activity, file);
				photoListener.setPhotoPath(filePath);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			} catch (FileNotFoundException e) {
			
			}
			if(fromTab){
				// When embedded in a tab, the request is started from the parent activity.
				activity.getParent().startActivityForResult(intent, 0);
			}else{
				activity.startActivityForResult(intent, 0);
			}
		}
		
		
		/**
		 * On API 19+ uses ACTION_OPEN_DOCUMENT, otherwise ACTION_GET_CONTENT, limited to openable
		 * images, with request code 1.
		 */
		private void pickPhotoFile(){
			Intent intent = new Intent();
			if (Build.VERSION.SDK_INT >= 19) {
				intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			} else {
				intent.setAction(Intent.ACTION_GET_CONTENT);
			}
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			if(fromTab){
				activity.getParent().startActivityForResult(
						Intent.createChooser(intent, activity.getString(R.string.ChoosePhoto)), 1);
			}else{
				activity.startActivityForResult(
						Intent.createChooser(intent, activity.getString(R.string.ChoosePhoto)), 1);
			}
		}

		public String getPhotoPath() {
			return photoPath;
		}

		public void setPhotoPath(String photoPath) {
			this.photoPath = photoPath;
		}
		
	};
	/**
	 * Mirrors the photo dialog for video. Index 2 asks to clear videoPath and resets the preview.
	 */
	private class VideoPickListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				if(AppUtils.isCameraAvailable((Context) activity)){
					openVideoCamera();	
				}else{
					AppUtils.showToast(activity, activity.getString(R.string.msg_check_camera));
				}
				break;
			case 1:
				pickVideoFile();
				break;
			case 2:
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(getString(R.string.WenXinTip));
				builder.setMessage(activity.getString(R.string.SureToClearVideo));
				builder.setPositiveButton(activity.getString(R.string.sure), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						videoPath = "";
						videoShowView.setImageBitmap(null);
						videoShowView.setBackgroundResource(R.drawable.vedio_loading);
					}
				});
				builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				builder.create().show();
				break;
			default:
				dialog.dismiss();
				break;
			}
			
		}
		
		private void openVideoCamera(){
			if(!FileUtil.hasSdCard()){
				AppUtils.showToast(activity, activity.getString(R.string.InsertSD));
				return;
			}
			// Launches video capture with a size limit extra of 100, using request code 2.
			Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");   
			intent.putExtra("android.intent.extra.sizeLimit", 100);
			if(fromTab){
				activity.getParent().startActivityForResult(intent,2);
			}else{
				activity.startActivityForResult(intent, 2);
			}
		}
		
		/**
		 * Same action choice as pickPhotoFile, but for openable videos with request code 3.
		 */
		private void pickVideoFile(){
			Intent intent = new Intent();
			if (Build.VERSION.SDK_INT >= 19) {
				intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			} else {
				intent.setAction(Intent.ACTION_GET_CONTENT);
			}
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("video/*");
			if(fromTab){
				activity.getParent().startActivityForResult(Intent.createChooser(intent,activity.getString(R.string.ChooseVideo)), 3);
			}else{
				activity.startActivityForResult(Intent.createChooser(intent,activity.getString(R.string.ChooseVideo)), 3);
			}
		}
	};
	
	
	/**
	 * Order matters: activity, the listeners and the placeholder list must exist before initViews,
	 * and config values must be loaded before the video icon's visibility is decided.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityRegistry.add(this);
		this.activity = this;
		IconFontUtil.init(activity);
		if(photoListener==null){
			photoListener = new PhotoPickListener();
		}
		if(videoListener==null){
			videoListener = new VideoPickListener();
		}
		
		imageItems = new ArrayList<ImageItem>();
		imageItems.add(new ImageItem());

		AppConfig config = AppUtils.getAppConfig(activity);
		if(!AppUtils.isNull(config)){
			maxImages =config.getMaxImages();
			maxVideoMb = config.getMaxVideoSize();
			sizeThreshold = config.getImageSizeLimit();
			userInfoRequired=config.getUserInfoRequired();
			
			uploadUrl = config.getVideoUploadUrl();

		}
		// A 0 value, whether default or from config, becomes 100.
		if(sizeThreshold==0){
			sizeThreshold=100;
		}
		initViews();
		// Without an upload URL the video section icon is hidden, so no video can be chosen.
		if(AppUtils.isEmpty(uploadUrl)){
			takeVideosView.setVisibility(View.GONE);
		}else{
			takeVideosView.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Removes this screen from the registry it joined in onCreate.
		ActivityRegistry.remove(this);
		System.gc();
		super.onDestroy();
	}
	/**
	 * Returns true for every key, so none reach the default handling. Back uses double-press exit
	 * in tab mode and finishes immediately otherwise.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(fromTab){
				exitOnDoubleBack();
			}else{
				activity.finish();
				ActivityTransition.play(activity, 1);
			}
		}
		
		return true;
	}
	
	@Override
	public void onPause() {
		// Hides the keyboard whenever the screen leaves the foreground.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);  
		super.onPause();
	}
	
	
	@Override
	protected void onResume() {
		// Refills the contact fields on return, for example after the login screen opened by send.
		// Only non-empty values overwrite the inputs.
		UserInfo userInfo =AppUtils.getUserInfo(activity);
		if(!AppUtils.isEmpty(userInfo.getEmail())){
			emailEdit.setText(userInfo.getEmail());
		}
		if(!AppUtils.isEmpty(userInfo.getName())){
			nameEdit.setText(userInfo.getName());
		}
		if(!AppUtils.isEmpty(userInfo.getPhone())){
			phoneEdit.setText(userInfo.getPhone());
		}
		super.onResume();
	}
	
	/**
	 * Taken from config in onCreate and used as the POST target in uploadVideo; when empty, the
	 * video option is hidden.
	 */
	private String uploadUrl = "";
}
