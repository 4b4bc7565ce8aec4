/*
 * Wraps every call the app makes to its content server. Each public method builds a URL for a
 * fixed app, controller and action through buildUrl, then fills one of two shared static request
 * objects and sends it through executeRequest. The JSON reply is turned into model objects, status
 * results or the raw JSONObject. The host, path, context and both request objects are static and
 * are set when init creates the single instance, so init must run before getInstance, buildUrl or
 * any request method is used. List loaders also record paging state and cache first pages through
 * AppUtils and ContentDbFacade, and file submissions upload their files through FormUploader first
 * and then send the returned ids.
 */
package com.drabetro.mobile.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.cmsview.TextInputView;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.exception.DrabeTroException;
import com.drabetro.mobile.exception.DataException;
import com.drabetro.mobile.exception.HttpFailureException;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.exception.NoNewDataException;
import com.drabetro.mobile.model.AppInfo;
import com.drabetro.mobile.model.ArticleDetail;
import com.drabetro.mobile.model.ArticleItem;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.CaptchaInfo;
import com.drabetro.mobile.model.CityGroup;
import com.drabetro.mobile.model.CommentAction;
import com.drabetro.mobile.model.CommentPage;
import com.drabetro.mobile.model.ContentList;
import com.drabetro.mobile.model.FeedPage;
import com.drabetro.mobile.model.FormInfo;
import com.drabetro.mobile.model.GalleryNews;
import com.drabetro.mobile.model.LinkNews;
import com.drabetro.mobile.model.LiveItem;
import com.drabetro.mobile.model.MicroBlog;
import com.drabetro.mobile.model.PictureItem;
import com.drabetro.mobile.model.ShareInfo;
import com.drabetro.mobile.model.SignActivity;
import com.drabetro.mobile.model.SignActivity2;
import com.drabetro.mobile.model.SpecialDetail;
import com.drabetro.mobile.model.SpecialItem;
import com.drabetro.mobile.model.StatusResult;
import com.drabetro.mobile.model.Survey;
import com.drabetro.mobile.model.SwitchState;
import com.drabetro.mobile.model.TopicComment;
import com.drabetro.mobile.model.TopicItem;
import com.drabetro.mobile.model.UploadResult;
import com.drabetro.mobile.model.UserInfo;
import com.drabetro.mobile.model.Vote;
import com.drabetro.mobile.model.VideoItem;
import com.drabetro.mobile.model.VideoItem2;
import com.drabetro.mobile.model.VideoNews;
import com.drabetro.mobile.model.Weather;
import com.drabetro.mobile.model.comment.CommentList;
import com.drabetro.mobile.net.BaseRequest;
import com.drabetro.mobile.net.ImageDownloadRequest;
import com.drabetro.mobile.net.PostRequest;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.FormFile;
import com.drabetro.mobile.util.FormUploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

	/**
	 * The single instance made by init; getInstance returns null until init has run at least once.
	 */
	private static ApiClient instance;
	/**
	 * Context used to resolve the localized error strings. Every method that maps a failure to
	 * NoMoreDataException reads it, so it must be set before the first request, which either
	 * constructor does.
	 */
	private static Context appContext;
	/**
	 * Authority used by every URL from buildUrl and by atCustomHost's comparison; set by the
	 * constructors and replaceable through setHost, which affects only builders made afterwards.
	 */
	private static String host;
	/**
	 * Path appended after the host in every URL from buildUrl, for example "mobile/index.php" in
	 * the default setup.
	 */
	private static String path;
	/**
	 * Request object shared by the submitting methods (login, registration, comments, votes,
	 * forms). Each of them re-targets it with setUriBuilder and then adds its own parameters
	 * before sending it.
	 */
	private static PostRequest formRequest;
	/**
	 * Request object shared by all loading methods, used the same way as formRequest: re-targeted
	 * with setUriBuilder, given parameters, then passed to executeRequest.
	 */
	private static ImageDownloadRequest plainRequest;

	/**
	 * Default setup: points the client at the built-in host and path and creates new request
	 * objects. Because those fields are static, this replaces whatever an earlier instance left
	 * there.
	 */
	private ApiClient(Context context) {
		setContext(context);
		setHost("api.newsportal.example");
		setPath("mobile/index.php");
		formRequest = new PostRequest();
		plainRequest = new ImageDownloadRequest();
	}

	/**
	 * Setup for a user-chosen server: domain becomes the static host and pathname the static path,
	 * with no checking of either value.
	 */
	private ApiClient(final String domain, final String pathname, Context context) {
		setContext(context);
		setHost(domain);
		setPath(pathname);
		formRequest = new PostRequest();
		plainRequest = new ImageDownloadRequest();
	}

	/**
	 * Builds every API address from the current static host and path: the scheme is http, the host
	 * is the encoded authority, the path is appended as is, and then app, controller and action
	 * are added as query parameters in that order. The builder is returned rather than a string,
	 * so the request object can still add the method's own parameters. Host and path are read at
	 * call time, so this fails to give a usable address before init has set them.
	 */
	public static Uri.Builder buildUrl(String app, String controller, String action) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("http");
		builder.encodedAuthority(host);
		builder.appendEncodedPath(path);
		builder.appendQueryParameter("app", app);
		builder.appendQueryParameter("controller", controller);
		builder.appendQueryParameter("action", action);

		return builder;
	}

	/**
	 * Returns whatever init last created, or null if init was never called.
	 */
	public static ApiClient getInstance() {
		return instance;
	}

	public static void setContext(Context context) {
		appContext = context;
	}

	public static void setHost(String domain) {
		host = domain;
	}

	/** The address on the custom host (stubs/server) when one is set, else the address as given. */
	public static String atCustomHost(String url) {
		return "api.newsportal.example".equals(host) ? url : url.replaceFirst("^http://[^/]+", "http://" + host);
	}

	public static void setPath(String pathname) {
		path = pathname;
	}

	/**
	 * Replaces the singleton and, through the constructors, the static host, path, context and
	 * both request objects. userSetting is read only when ifcustom is true; it must then hold the
	 * domain at index 0 and the path at index 1, or an array index error follows.
	 */
	public static ApiClient init(Context context, boolean ifcustom, String[] userSetting) {
		if (!ifcustom) {
			instance = new ApiClient(context);
		} else {
			instance = new ApiClient(userSetting[0], userSetting[1], context);
		}
		return instance;
	}

	/**
	 * Every request except the FormUploader uploads passes through here. The common version, type,
	 * phonetype and thumbsize parameters are added on top of whatever the caller set, so they go
	 * out with every call. The reply comes back as an Object, and callers either cast it to String
	 * or call toString before parsing it.
	 */
	private static Object executeRequest(BaseRequest baseRequest) throws NoMoreDataException, HttpFailureException {
		Object responseString = null;
		try {
			baseRequest.addParameter("version", "6.0.0");
			baseRequest.addParameter("type", "mobile");
			baseRequest.addParameter("phonetype", "android");
			int screenHeight = DrabeTro.getScreenHeight();
			// thumbsize is the screen height reported by DrabeTro when that is positive, otherwise
			// "480". A 1920-pixel-high screen sends "1920", and an unknown height of 0 sends
			// "480".
			if (screenHeight > 0) {
				baseRequest.addParameter("thumbsize", "" + screenHeight);
			} else {
				baseRequest.addParameter("thumbsize", "480");
			}
			responseString = baseRequest.execute();
		} catch (ClientProtocolException e) {
			// ClientProtocolException extends IOException, so this catch must stay ahead of the
			// IOException one for the code to compile. It keeps the library's own message, while
			// the two handlers below substitute the localized host_not_find and net_not_response
			// strings.
			throw new NoMoreDataException(e.getMessage());
		} catch (HttpFailureException e) {
			throw new NoMoreDataException(appContext.getString(R.string.host_not_find));
		} catch (IOException e) {
			throw new NoMoreDataException(appContext.getString(R.string.net_not_response));
		}

		return responseString;
	}

	/**
	 * Used to upload an avatar to server
	 * 
	 * @param file
	 *            the file to be uploaded
	 * @param userAuth
	 *            the auth code user logged or registered with
	 * @throws DrabeTroException
	 *             exception when upload failed
	 * @return a user object which stands for the logged user
	 */
	public UserInfo uploadAvatar(File file, String userAuth) throws DrabeTroException {
		// The avatar goes out as a multipart form through FormUploader.post, not through the
		// shared request objects. The file is sent under the field name "avatar" with a generic
		// binary content type, and the auth code is sent as the text field "userauth". Because
		// executeRequest is not involved, the common version and thumbsize parameters are not
		// added here.
		String jsonBack;
		try {
			Uri.Builder uriBuilder = buildUrl("mobile", "member", "avatar");
			InputStream inputStream = new FileInputStream(file);
			FormFile formItem = new FormFile(inputStream, file.getName(), "avatar", "application/octet-stream");
			Map<String, String> textParams = new HashMap<String, String>();
			textParams.put("userauth", userAuth);

			jsonBack = FormUploader.post(uriBuilder.toString(), textParams, formItem);
		} catch (FileNotFoundException e) {
			// A file that cannot be opened and any other I/O failure during the post are both
			// reported as DrabeTroException, so the caller never sees the raw IOException.
			throw new DrabeTroException("file not found!");
		} catch (IOException e) {
			throw new DrabeTroException("file upload faild");
		}

		try {
			JSONObject jsonObject = new JSONObject(jsonBack);
			// If "state" is missing, getBoolean throws JSONException, which lands in the handler
			// below. A false state, malformed JSON and a DataException from UserInfo therefore all
			// end in a null result.
			boolean status = jsonObject.getBoolean("state");
			if (status) {
				jsonObject = jsonObject.getJSONObject("data");
				return new UserInfo(jsonObject);
			}
			return null;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DataException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * get weather information
	 * 
	 * @param activity
	 *            the object execute this request
	 * @param cityCode
	 *            the code of a city
	 * @param cityName
	 *            the name of a city
	 * 
	 * @return the weather information of a city
	 * @throws NoMoreDataException
	 *             thrown while no data could be loaded
	 */
	public Weather getWeather(Activity activity, String cityCode, String cityName) throws NoMoreDataException {
		// The city code goes out as weatherid and the name as cityname.
		Uri.Builder uriBuilder = buildUrl("mobile", "weather", "weather");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("weatherid", cityCode);
		plainRequest.addParameter("cityname", cityName);

		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			boolean status = jsonObject.getBoolean("state");
			if (status) {
				// On a true state, the whole reply envelope (not just "data") is saved through
				// AppUtils together with the current time, before parsing. A later failure while
				// building Weather still leaves that copy saved.
				AppUtils.saveWeatherInfo(activity, responseString);
				AppUtils.saveWeatherRefreshTime(activity, System.currentTimeMillis());
				jsonObject = jsonObject.getJSONObject("data");
				return new Weather(jsonObject);
			}
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (Exception e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return null;
	}

	/**
	 * join the activity
	 * 
	 * @param contentId
	 * @param userAuth
	 * @param userInfo
	 * @return status with code and message
	 * @throws NoMoreDataException
	 */
	public StatusResult addActivity(int contentId, String userAuth, ArrayList<ShareInfo> userInfo)
			throws NoMoreDataException {
		// Form fields for joining an activity: the content id, the auth code, and one extra field
		// for each ShareInfo.
		Uri.Builder uriBuilder = buildUrl("mobile", "activity", "add");
		formRequest.setUriBuilder(uriBuilder);
		formRequest.addParameter("contentid", contentId);
		formRequest.addParameter("userauth", userAuth);
		int count = userInfo.size();
		for (int i = 0; i < count; i++) {
			// Each ShareInfo supplies one extra form field, with its title as the parameter name
			// and its description as the value. The pair is skipped when either side is empty, so
			// a field titled "phone" with the description "" is not sent at all.
			if (!AppUtils.isEmptyString(userInfo.get(i).getShareTitle())) {
				if (!AppUtils.isEmptyString(userInfo.get(i).getShareDesc())) {
					formRequest.addParameter(userInfo.get(i).getShareTitle(), userInfo.get(i).getShareDesc());
				}
			}
		}
		try {
			String jsonBack = (String) executeRequest(formRequest);
			JSONObject jsonObject = new JSONObject(jsonBack);
			// The reply is wrapped in StatusResult whatever its state, so the caller reads success
			// or failure from that object. Null is returned only after an HttpFailureException.
			return new StatusResult(jsonObject);
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return null;
	}

	/**
	 * @param title
	 * @param simple_desc
	 * @param user_name
	 * @param phone_number
	 * @param email
	 * @param fileList
	 * @param video_url
	 * @return status with code and message
	 * @throws NoMoreDataException
	 */
	public StatusResult submitBaoliaoWithFiles(String title, String simple_desc, String user_name, String phone_number,
			String email, List<File> fileList, String video_url) throws NoMoreDataException {
		// Files are uploaded before this request is built because uploadFiles re-targets the
		// shared formRequest at the upload URL. Setting the baoliao URL afterwards is what points
		// the request back at the submission endpoint.
		List<Integer> fileIdList;
		StringBuilder fileBuilder = new StringBuilder();
		try {
			fileIdList = uploadFiles(fileList);
			int size = fileIdList.size();
			// The ids are joined with commas and no trailing comma: ids 12, 15 and 20 become
			// "12,15,20", and a single id 7 stays "7".
			for (int i = 0; i < size; i++) {
				if (i == size - 1) {
					fileBuilder.append(fileIdList.get(i));
				} else {
					fileBuilder.append(fileIdList.get(i) + ",");
				}
			}
		} catch (Exception e) {
			// Any upload failure, including a missing file, discards every id. "image" then goes
			// out empty, but the text fields are still submitted.
			fileBuilder = null;
		}
		Uri.Builder uriBuilder = buildUrl("mobile", "baoliao", "baoliao");
		formRequest.setUriBuilder(uriBuilder);
		// An empty video URL is still sent, as an empty "video" parameter, rather than left out.
		if (!AppUtils.isEmptyString(video_url)) {
			formRequest.addParameter("video", video_url);
		} else {
			formRequest.addParameter("video", "");
		}
		// "image" is empty both when the upload failed and when the file list was empty.
		formRequest.addParameter("image", fileBuilder == null || AppUtils.isEmptyString(fileBuilder.toString()) ? "" : fileBuilder.toString());
		formRequest.addParameter("content", simple_desc);
		formRequest.addParameter("title", title);
		formRequest.addParameter("name", user_name);
		formRequest.addParameter("email", email);
		formRequest.addParameter("phone", phone_number);
		try {
			// The reply is returned as a StatusResult whatever its state. HttpFailureException
			// gives null, and bad JSON or a DataException becomes wrong_data_type.
			String jsonBack = (String) executeRequest(formRequest);
			JSONObject jsonObject = new JSONObject(jsonBack);
			return new StatusResult(jsonObject);
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return null;
	}

	/**
	 * A method submit user's baoliao information.
	 * 
	 * @param title
	 *            the baoliao's title
	 * @param simple_desc
	 *            the baoliao's short desc
	 * @param location
	 *            the specified location of the baoliao
	 * @param fields
	 *            all the field you want to post
	 * @param fileList
	 *            the file to be upload in this baoliao(can be image or record)
	 * @param video_url
	 *            the video's url that you have uploaded and gained
	 * @return status with code and message
	 * @throws NoMoreDataException
	 *             thrown while no data could be loaded
	 */
	public StatusResult submitBaoliao(String title, String simple_desc, String location, List<TextInputView> fields,
			List<File> fileList, String video_url) throws NoMoreDataException {
		// Follows the same order as submitBaoliaoWithFiles: upload the files, join the ids with
		// commas, then re-target formRequest. This version sends a location instead of contact
		// details, plus one parameter for each input view.
		List<Integer> fileIdList;
		StringBuilder fileBuilder = new StringBuilder();
		try {
			fileIdList = uploadFiles(fileList);
			int size = fileIdList.size();
			for (int i = 0; i < size; i++) {
				if (i == size - 1) {
					fileBuilder.append(fileIdList.get(i));
				} else {
					fileBuilder.append(fileIdList.get(i) + ",");
				}
			}
		} catch (Exception e) {
			// A failed upload clears the id list here too, so "image" goes out empty while the
			// rest of the form is still submitted.
			fileBuilder = null;
		}
		Uri.Builder uriBuilder = buildUrl("mobile", "baoliao", "baoliao");
		formRequest.setUriBuilder(uriBuilder);
		if (!AppUtils.isEmptyString(video_url)) {
			formRequest.addParameter("video", video_url);
		} else {
			formRequest.addParameter("video", "");
		}
		formRequest.addParameter("image", fileBuilder == null || AppUtils.isEmptyString(fileBuilder.toString()) ? "" : fileBuilder.toString());
		formRequest.addParameter("content", simple_desc);
		formRequest.addParameter("title", title);
		formRequest.addParameter("location", location);
		// Each TextInputView adds its own parameter name with its current value. The loop is
		// skipped when AppUtils.isEmptyObject reports the list as empty or when it has no entries.
		if (!AppUtils.isEmptyObject(fields) && fields.size() != 0) {
			for (TextInputView inputField : fields) {
				formRequest.addParameter(inputField.getParam(), inputField.getValue());
			}
		}
		try {
			String jsonBack = (String) executeRequest(formRequest);
			JSONObject jsonObject = new JSONObject(jsonBack);
			// The result is a StatusResult whatever its state. Null comes only from an
			// HttpFailureException.
			return new StatusResult(jsonObject);
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return null;
	}

	/**
	 * A method you can use to upload a certain file
	 * 
	 * @param file
	 *            the local file you want to upload
	 * @return status with code and message
	 * @throws DrabeTroException
	 *             thrown while upload failed
	 */
	public UploadResult uploadFile(File file) throws DrabeTroException {
		// The single file goes out under the field name "file1" through FormUploader.upload.
		String jsonBack;
		try {
			Uri.Builder uriBuilder = buildUrl("mobile", "upload", "upload");
			InputStream inputStream = new FileInputStream(file);
			FormFile formItem = new FormFile(inputStream, file.getName(), "file1", "application/octet-stream");
			// The shared formRequest is also pointed at the upload URL. A later form submission
			// therefore has to set its own URL on it, as every submitting method here does.
			formRequest.setUriBuilder(uriBuilder);
			jsonBack = FormUploader.upload(uriBuilder.toString(), formItem);
		} catch (FileNotFoundException e) {
			throw new DrabeTroException("file not found!");
		} catch (IOException e) {
			throw new DrabeTroException("file upload faild");
		}

		try {
			JSONObject jsonObject = new JSONObject(jsonBack);

			// The reply is wrapped in UploadResult without checking its state. Bad JSON or a
			// DataException gives null, while file and I/O problems are thrown as
			// DrabeTroException.
			return new UploadResult(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DataException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * get a article info
	 * 
	 * @param id
	 * @return
	 * @throws NoMoreDataException
	 */
	public ArticleDetail getArticle(int id) throws NoMoreDataException {
		// This is the pattern the detail loaders below share: target plainRequest, add contentid,
		// send, and parse the "data" object only when state is true. A false state and an
		// HttpFailureException give null. Malformed JSON, or a DataException from the model,
		// becomes NoMoreDataException with the wrong_data_type message.
		Uri.Builder uriBuilder = buildUrl("mobile", "article", "content");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("contentid", id);

		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			boolean status = jsonObject.getBoolean("state");
			if (status) {
				jsonObject = jsonObject.getJSONObject("data");
				return new ArticleDetail(jsonObject);
			}
			return null;
		} catch (HttpFailureException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
	}

	/**
	 * get a weibo info
	 * 
	 * @param weiboId
	 * @return
	 * @throws NoMoreDataException
	 */
	public MicroBlog getWeibo(String weiboId) throws NoMoreDataException {
		// Same shape as getArticle, but the id is sent as the string parameter "id". Any exception
		// other than HttpFailureException, not only JSON or data errors, is reported as
		// wrong_data_type.
		Uri.Builder uriBuilder = buildUrl("mobile", "weibo", "content");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("id", weiboId);

		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			boolean status = jsonObject.getBoolean("state");
			if (status) {
				jsonObject = jsonObject.getJSONObject("data");
				return new MicroBlog(jsonObject);
			}
			return null;
		} catch (HttpFailureException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (Exception e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
	}

	/**
	 * Get the slide content of a category
	 * 
	 * @param catId
	 *            the category id
	 * @param categoryName
	 * @param time
	 * @return the slide content, or null when the server reports no data
	 * @throws NoMoreDataException
	 *             thrown while no data could be loaded
	 */
	public ContentList getSlides(int catId, String categoryName, String time) throws NoMoreDataException {
		// Unlike the detail loaders, the whole reply goes to ContentList rather than its "data"
		// member, tagged with the category id, the category name and the "app:news" code.
		Uri.Builder uriBuilder = buildUrl("mobile", "content", "slide");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("catid", catId);
		plainRequest.addParameter("time", time);
		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			// A false state and an HttpFailureException both fall through to the final null. Bad
			// JSON or a DataException throws wrong_data_type.
			if (jsonObject.getBoolean("state")) {
				return new ContentList(jsonObject, catId, categoryName, "app:news");
			}
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return null;
	}
	
	/**
	 * The comment list comes from an external comment service instead of buildUrl. The full
	 * address, passed through atCustomHost, is set as the encoded path of an empty builder, and no
	 * scheme or authority is set separately. executeRequest still appends version, type, phonetype
	 * and thumbsize. The reply goes straight into CommentList without any state check, and both
	 * HttpFailureException and malformed JSON return null.
	 */
	public CommentList getComments(Activity activity, String cientId ,long topicId , int page_size , int pageNo)
			throws NoMoreDataException {
		Uri.Builder uriBuilder = new Uri.Builder();
		// a custom host (stubs/server) serves the Changyan list too
		uriBuilder.encodedPath(atCustomHost("http://changyan.sohu.com/api/2/topic/comments"));
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("client_id", cientId );
		plainRequest.addParameter("topic_id", topicId );
		plainRequest.addParameter("page_size", page_size );
		plainRequest.addParameter("page_no", pageNo );
		try {
			String res =(String) executeRequest(plainRequest) ;
			JSONObject jo =new JSONObject(res);
			CommentList commentList =new CommentList(jo);
			int comments = commentList.cmtSum;
			return commentList ;
		}catch(HttpFailureException e )
		{
			e.printStackTrace();
		}
		catch(JSONException e ) {
			
		}
		return null;
	}
	/**
	 * get app list
	 * 
	 * @param activity
	 *            the object which execute this request
	 * @return the app list
	 * @throws NoMoreDataException
	 *             thrown while no data could be loaded
	 */
	public ArrayList<AppInfo> getAppList(Activity activity) throws NoMoreDataException {
		// Unlike most loaders, the raw reply is saved through AppUtils.saveAllApp before state is
		// checked, so a reply with a false state is stored as well. A false state then returns
		// null.
		Uri.Builder uriBuilder = buildUrl("mobile", "index", "app");
		plainRequest.setUriBuilder(uriBuilder);
		ArrayList<AppInfo> appList = new ArrayList<AppInfo>();
		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString.toString());
			AppUtils.saveAllApp(activity, responseString.toString());
			boolean status = jsonObject.getBoolean("state");
			if (status) {
				// Errors in this block never reach the outer handlers. An empty data array throws
				// NoNewDataException, which the inner catch swallows, so the caller gets an empty
				// list rather than an error. Any failure while building an AppInfo ends the loop
				// the same way and keeps what was added so far: if the third of five entries
				// fails, two come back.
				try {
					JSONArray dataArray = jsonObject.getJSONArray("data");
					int len = dataArray.length();
					if (len == 0) {
						throw new NoNewDataException();
					} else if (len != 0) {
						for (int i = 0; i < len; i++) {
							AppInfo app = new AppInfo(dataArray.getJSONObject(i));
							// Entries whose url is exactly "app:weibo" are left out of the
							// returned list.
							if (!"app:weibo".equals(app.getUrl())) {
								appList.add(app);
							}
						}
					}
				} catch (Exception e) {
				}

			} else {
				return null;
			}

		} catch (HttpFailureException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (Exception e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}

		return appList;
	}

	/**
	 * Get the list of a commont topic
	 * 
	 * @param activity
	 *            the object which execute this request
	 * @param topicId
	 *            the ID of the comment topic
	 * @param page
	 *            the page of comment data that you want to load
	 * @param time
	 * @return a list of the topic's comments
	 * @throws NoMoreDataException
	 *             thrown while no data could be loaded
	 */
	public List<CacheableItem> getCommentList(Activity activity, int topicId, int page, String time)
			throws NoMoreDataException {
		// Paging state for a comment topic is loaded with the fixed id -6 and the topic id as
		// text.
		Uri.Builder uriBuilder = buildUrl("mobile", "comment", "index");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("topicid", topicId);
		plainRequest.addParameter("page", page);
		plainRequest.addParameter("time", time);
		List<CacheableItem> commentList = new ArrayList<CacheableItem>();
		SwitchState state = AppUtils.loadCommentPageState(activity, -6, "" + topicId);
		try {
			Object jsonBack = executeRequest(plainRequest);
			// The reply is read through toString instead of a cast, so any object executeRequest
			// returns is accepted here.
			JSONObject jsonObject = new JSONObject(jsonBack.toString());
			boolean status = jsonObject.getBoolean("state");
			if (status) {
				JSONArray dataArray = jsonObject.getJSONArray("data");
				int len = dataArray.length();
				TopicComment comment;
				for (int i = 0; i < len; i++) {
					JSONObject item = dataArray.getJSONObject(i);
					comment = new TopicComment(item);
					commentList.add(comment);
				}
				// After a page parses, the checked flag takes the server's "more" value and the
				// state is saved back with type "app:comment" under the same -6 and topic-id key.
				state.setChecked(jsonObject.getBoolean("more"));
				ContentDbFacade.saveRefreshInfoWithType(activity, -6, state, "" + topicId, "app:comment");
			} else {
				return null;
			}
		} catch (HttpFailureException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return commentList;
	}

	/**
	 * Get the content list of a specify category
	 * 
	 * @param activity
	 *            the object which execute this request
	 * @param catId
	 *            the specify category id
	 * @param page
	 *            the page of data you want to load
	 * @param keyword
	 * @param time
	 * @return a list of articles
	 * @throws NoMoreDataException
	 *             thrown while no data could be loaded
	 */
	public List<CacheableItem> getContentList(Activity activity, int catId, int page, String keyword, String time)
			throws NoMoreDataException {
		// This loader keeps no paging state: it sends the category, page, time and keyword and
		// only builds the list.
		List<CacheableItem> articleList = new ArrayList<CacheableItem>();
		Uri.Builder uriBuilder = buildUrl("mobile", "content", "index");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("catid", catId);
		plainRequest.addParameter("page", page);
		plainRequest.addParameter("time", time);
		plainRequest.addParameter("keyword", keyword);
		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);

			Boolean status = jsonObject.getBoolean("state");
			// time is overwritten with the server's "time" before state is checked, so each
			// ArticleItem carries the server's timestamp rather than the one sent. A reply without
			// "time" fails as wrong_data_type even when its state is false.
			time = jsonObject.getString("time");
			if (status) {
				// "data" is fetched as text and parsed again into a JSONArray before each entry
				// becomes an ArticleItem.
				JSONArray dataArray = new JSONArray(jsonObject.getString("data"));
				int len = dataArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject item = dataArray.getJSONObject(i);
					ArticleItem articleItem = new ArticleItem(item, catId, time);
					articleList.add(articleItem);
				}
			} else {
				// A false state returns the empty list instead of null. An HttpFailureException
				// also ends with the empty list, through the final return.
				return articleList;
			}
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return articleList;
	}

	/**
	 * Get the specify page of content list of a certain category
	 * 
	 * @param activity
	 *            the object which execute this request
	 * @param catId
	 *            the specify category id
	 * @param page
	 *            the specify page wanted to get data
	 * @param keyword
	 * @param time
	 * @param listKey
	 *            the key unique vary with other list so that the page state
	 *            won't make mistakes
	 * @return a list of article
	 * @throws NoMoreDataException
	 *             thrown while no data could be loaded
	 */
	public List<CacheableItem> getContentPage(Activity activity, int catId, int page, String keyword, String time,
			String listKey) throws NoMoreDataException {
		Uri.Builder uriBuilder = buildUrl("mobile", "content", "index");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("catid", catId);
		plainRequest.addParameter("page", page);
		plainRequest.addParameter("time", time);
		plainRequest.addParameter("keyword", keyword);
		List<CacheableItem> articleList = new ArrayList<CacheableItem>();
		// Page state for the category is loaded under "app:news" and updated from this reply, then
		// saved after every reply whose state is true.
		SwitchState state = AppUtils.loadCachedPageState(activity, catId, "app:news");
		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			time = jsonObject.getString("time");
			Boolean status = jsonObject.getBoolean("state");
			// On page 1, the state's text becomes the server time and its value becomes the "more"
			// flag. This happens even when the state field below is false, but in that case
			// nothing is saved.
			if (page == 1) {
				state.setText(time);
				state.setValue(jsonObject.getBoolean("more"));
			}

			if (status) {
				JSONArray dataArray = jsonObject.getJSONArray("data");
				int len = dataArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject item = dataArray.getJSONObject(i);
					ArticleItem articleItem = new ArticleItem(item, catId, time);
					articleList.add(articleItem);
				}
				// level records the last page that actually returned items. Page 3 with items sets
				// level 3, and page 3 with none sets level 2.
				if (articleList.size() > 0) {
					state.setLevel(page);
					// Only a non-empty first page replaces the cached news for this category, with
					// listKey keeping it apart from other lists. Later pages leave the cache
					// alone.
					if (page == 1) {
						ContentDbFacade.replaceNews(activity, articleList, catId, listKey);
					}
				} else {
					state.setLevel(page - 1);
				}
				// checked always mirrors the server's "more" flag, whatever the page number.
				state.setChecked(jsonObject.getBoolean("more"));
				ContentDbFacade.saveRefreshInfo(activity, catId, state, "app:news");
			} else {
				return null;
			}
		} catch (HttpFailureException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			// Unlike most loaders here, malformed JSON gives null instead of throwing. Only a
			// DataException becomes wrong_data_type.
			return null;
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return articleList;
	}

	/**
	 * Get the list of pictures in a group
	 * 
	 * @param activity
	 *            the object which execute this request
	 * @param page
	 *            the page of data
	 * @param time
	 * @return a list of pictures
	 * @throws NoMoreDataException
	 *             thrown while no data could be loaded
	 */
	public List<PictureItem> getPictureList(Activity activity, int page, String time) throws NoMoreDataException {
		Uri.Builder uriBuilder = buildUrl("mobile", "picture", "index");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("page", page);
		plainRequest.addParameter("time", time);
		List<PictureItem> imageList = new ArrayList<PictureItem>();
		// The state starts new on each call instead of being loaded from the cache.
		SwitchState state = new SwitchState();
		boolean status = false;
		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			time = jsonObject.getString("time");
			// Page 1 records the server time and, when state is true, the raw reply as the
			// first-page copy. Later pages copy the text saved under
			// "last_request_group_pic_time", so the stored time stays the one from page 1.
			if (page == 1) {
				state.setText(time);
				if (jsonObject.getBoolean("state")) {
					AppUtils.saveFirstPageInfo(activity, responseString, "first_page_group_info");
				}
			} else {
				state.setText(AppUtils.loadPageState(activity, "last_request_group_pic_time").getText()); 
			}
			status = jsonObject.getBoolean("state");
			if (status) {
				JSONArray dataArray = jsonObject.getJSONArray("data");
				int len = dataArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject item = dataArray.getJSONObject(i);
					PictureItem pictureItem = new PictureItem(item, time);
					imageList.add(pictureItem);
				}
				// level becomes the page when items came back, otherwise the page before it.
				// checked follows "more", and the state is saved through AppUtils under the same
				// key it was read from.
				if (imageList.size() > 0) {
					state.setLevel(page);
				} else {
					state.setLevel(page - 1);
				}
				state.setChecked(jsonObject.getBoolean("more"));
				AppUtils.savePageState(activity, state, "last_request_group_pic_time");
			} else {
				return null;
			}
		} catch (HttpFailureException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return imageList;
	}

	/**
	 * Get the list of pictures in a group
	 * 
	 * @param activity
	 *            the object which execute this request
	 * @param page
	 *            the page of data
	 * @param time
	 * @param cateId
	 *            the category id
	 * @return a list of pictures
	 * @throws NoMoreDataException
	 *             thrown while no data could be loaded
	 */
	public List<CacheableItem> getPictureListByClass(Activity activity, int page, String time, int cateId)
			throws NoMoreDataException {
		Uri.Builder uriBuilder = buildUrl("mobile", "picture", "index");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("page", page);
		plainRequest.addParameter("time", time);
		// A cateId of -1 leaves classifyid out of the request.
		if (cateId != -1) {
			plainRequest.addParameter("classifyid", cateId);
		}
		List<CacheableItem> imageList = new ArrayList<CacheableItem>();
		// Page state is keyed by cateId under "app:picture". It takes the time and "more" on page
		// 1, level and checked after each parsed page, and is saved through ContentDbFacade.
		SwitchState state = AppUtils.loadCachedPageState(activity, cateId, "app:picture");
		boolean status = false;
		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			time = jsonObject.getString("time");
			status = jsonObject.getBoolean("state");
			if (page == 1) {
				state.setText(time);
				state.setValue(jsonObject.getBoolean("more"));
			}
			if (status) {
				JSONArray dataArray = jsonObject.getJSONArray("data");
				int len = dataArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject item = dataArray.getJSONObject(i);
					// Unlike getPictureList, each PictureItem also carries the category id.
					PictureItem pictureItem = new PictureItem(item, time, cateId);
					imageList.add(pictureItem);
				}
				if (imageList.size() > 0) {
					state.setLevel(page);
				} else {
					state.setLevel(page - 1);
				}
				state.setChecked(jsonObject.getBoolean("more"));
				ContentDbFacade.saveRefreshInfo(activity, cateId, state, "app:picture");
			} else {
				return null;
			}
		} catch (HttpFailureException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return imageList;
	}

	/**
	 * Get the list which is different between classes.
	 * 
	 * @param activity
	 *            the object which execute this request
	 * @param page
	 *            the page of data
	 * @param time
	 * @param cateId
	 *            the category id
	 * @param loadAppCode
	 *            the app code, for example "app:vote"
	 * @return the list of items of the category
	 * @throws NoMoreDataException
	 *             thrown while no data could be loaded
	 */
	public List<CacheableItem> getClassifiedList(Activity activity, int page, String time, int cateId,
			String loadAppCode) throws NoMoreDataException {
		// The app code picks the controller: "app:survey" and "app:vote" get their own, while
		// "app:activity" and any other code fall back to "activity".
		String apiString = "activity";
		if (loadAppCode.equals("app:activity")) {
			apiString = "activity";
		} else if (loadAppCode.equals("app:survey")) {
			apiString = "survey";
		} else if (loadAppCode.equals("app:vote")) {
			apiString = "vote";
		}
		Uri.Builder uriBuilder = buildUrl("mobile", apiString, "index");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("page", page);
		plainRequest.addParameter("time", time);
		// Unlike the other category loaders, classifyid is always sent, as text, even for -1.
		plainRequest.addParameter("classifyid", "" + cateId);
		List<CacheableItem> imageList = new ArrayList<CacheableItem>();
		// Paging state is loaded and saved under the given app code. It follows the same page-1,
		// level and "more" rules as getContentPage.
		SwitchState state = AppUtils.loadCachedPageState(activity, cateId, loadAppCode);
		boolean status = false;
		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			time = jsonObject.getString("time");
			status = jsonObject.getBoolean("state");
			if (page == 1) {
				state.setText(time);
				state.setValue(jsonObject.getBoolean("more"));
			}
			if (status) {
				JSONArray dataArray = jsonObject.getJSONArray("data");
				int len = dataArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject item = dataArray.getJSONObject(i);
					// Every entry becomes a SignActivity2 tagged with the server time, the
					// category and the app code, whichever of the three controllers served it.
					SignActivity2 pictureItem = new SignActivity2(item, time, cateId, loadAppCode);
					imageList.add(pictureItem);
				}
				if (imageList.size() > 0) {
					state.setLevel(page);
				} else {
					state.setLevel(page - 1);
				}
				state.setChecked(jsonObject.getBoolean("more"));
				ContentDbFacade.saveRefreshInfo(activity, cateId, state, loadAppCode);
			} else {
				return null;
			}
		} catch (HttpFailureException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return imageList;
	}

	/**
	 * Get a row of topics in special page
	 * 
	 * @param activity
	 *            the object which execute this request
	 * @param time
	 * @return a list of slide topics
	 * @throws NoMoreDataException
	 *             thrown while no data could be loaded
	 */
	public List<CacheableItem> getSpecialSlides(Activity activity, String time) throws NoMoreDataException {
		// No paging state here. On a true state the whole reply is saved under
		// "first_page_special_info_slide", and every entry is returned as a SpecialItem with
		// category 0, stamped with the server time.
		Uri.Builder uriBuilder = buildUrl("mobile", "special", "slide");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("time", time);
		List<CacheableItem> specialItemList = new ArrayList<CacheableItem>();
		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			time = jsonObject.getString("time");
			boolean status = jsonObject.getBoolean("state");
			if (status) {
				AppUtils.saveFirstPageInfo(activity, responseString, "first_page_special_info_slide");
				JSONArray dataArray = jsonObject.getJSONArray("data");
				int len = dataArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject item = dataArray.getJSONObject(i);
					SpecialItem specialItem = new SpecialItem(item, time, 0);
					specialItemList.add(specialItem);
				}
				return specialItemList;
			} else {
				return null;
			}
		} catch (HttpFailureException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
	}

	/**
	 * Get a row of topics in special page with the category id specified
	 * 
	 * @param activity
	 *            the object which execute this request
	 * @param time
	 * @param cateId
	 *            the category id
	 * @return a list of slide topics
	 * @throws NoMoreDataException
	 *             thrown while no data could be loaded
	 */
	public List<CacheableItem> getSpecialSlidesByClass(Activity activity, String time, int cateId)
			throws NoMoreDataException {
		// Same as getSpecialSlides, except that -1 leaves out classifyid and the items carry
		// cateId.
		Uri.Builder uriBuilder = buildUrl("mobile", "special", "slide");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("time", time);
		if (cateId != -1) {
			plainRequest.addParameter("classifyid", "" + cateId);
		}
		List<CacheableItem> specialItemList = new ArrayList<CacheableItem>();
		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			time = jsonObject.getString("time");
			boolean status = jsonObject.getBoolean("state");
			if (status) {
				// The first-page copy uses the same key as getSpecialSlides, so whichever of the
				// two ran last is what is stored.
				AppUtils.saveFirstPageInfo(activity, responseString, "first_page_special_info_slide");
				JSONArray dataArray = jsonObject.getJSONArray("data");
				int len = dataArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject item = dataArray.getJSONObject(i);
					SpecialItem specialItem = new SpecialItem(item, time, cateId);
					specialItemList.add(specialItem);
				}
				return specialItemList;
			} else {
				return null;
			}
		} catch (HttpFailureException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
	}

	/**
	 * Files are sent one at a time, each as its own multipart request under the field "file1".
	 * Each reply's attachment id is added in file order, so three files give three ids in the same
	 * order, and an empty list gives an empty result with no request made.
	 */
	public List<Integer> uploadFiles(List<File> fileList) throws DrabeTroException {

		UploadResult uploadResult;
		List<Integer> fileIdList = new ArrayList<Integer>();
		String jsonBack;
		int size = fileList.size();
		try {
			for (int i = 0; i < size; i++) {
				Uri.Builder uriBuilder = buildUrl("mobile", "upload", "upload");
				InputStream inputStream = new FileInputStream(fileList.get(i));
				FormFile formItem = new FormFile(inputStream, fileList.get(i).getName(), "file1",
						"application/octet-stream");
				// Each pass re-targets the shared formRequest at the upload URL, which is why
				// callers set their own URL on it only after this method returns.
				formRequest.setUriBuilder(uriBuilder);
				jsonBack = FormUploader.upload(uriBuilder.toString(), formItem);
				JSONObject jsonObject = new JSONObject(jsonBack);
				uploadResult = new UploadResult(jsonObject);
				fileIdList.add(uploadResult.getAid());
			}
		} catch (FileNotFoundException e) {
			// A missing file or an I/O error aborts the whole call, although any files sent before
			// it have already been uploaded.
			throw new DrabeTroException("file not found!");
		} catch (IOException e) {
			throw new DrabeTroException("file upload faild");
		} catch (JSONException e) {
			// A malformed reply or a DataException stops the loop quietly and returns only the ids
			// collected so far. A bad second reply out of three returns just the first id.
			e.printStackTrace();
		} catch (DataException e) {
			e.printStackTrace();
		}
		return fileIdList;

	}

	/**
	 * vote
	 * 
	 * @param id
	 * @param optionId
	 * @param userAuth
	 * @param seccode
	 * @param sessionId
	 * @return
	 * @throws NoMoreDataException
	 */
	public JSONObject vote(int id, String optionId, String userAuth, String seccode, String sessionId)
			throws NoMoreDataException {
		// The option id, captcha code and session id go out as given, along with the content id
		// and auth code.
		Uri.Builder uriBuilder = buildUrl("mobile", "vote", "vote");
		formRequest.setUriBuilder(uriBuilder);
		formRequest.addParameter("contentid", id);
		formRequest.addParameter("optionid", optionId);
		formRequest.addParameter("userauth", userAuth);
		formRequest.addParameter("seccode", seccode);
		formRequest.addParameter("sessionid", sessionId);
		JSONObject jsonObject = null;
		try {
			String jsonBack = (String) executeRequest(formRequest);
			// The raw reply is returned without checking its state, so the caller reads the
			// outcome. HttpFailureException gives null, and any other exception becomes
			// wrong_data_type.
			jsonObject = new JSONObject(jsonBack);
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (Exception e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return jsonObject;
	}

	/**
	 * update
	 * 
	 * @param activity
	 * @param name
	 * @param auth
	 * @param sex
	 * @param birthday
	 * @param tel
	 * @param qq
	 * @param address
	 * @return
	 * @throws NoMoreDataException
	 */
	public JSONObject updateMember(Activity activity, String name, String auth, String sex, String birthday, String tel,
			String qq, String address) throws NoMoreDataException {
		// The same name value is sent as both usertruename and username.
		Uri.Builder uriBuilder = buildUrl("mobile", "member", "update");
		formRequest.setUriBuilder(uriBuilder);
		formRequest.addParameter("userauth", auth);
		formRequest.addParameter("usertruename", name);
		formRequest.addParameter("username", name);
		formRequest.addParameter("usersex", sex);
		formRequest.addParameter("userbirthday", birthday);
		formRequest.addParameter("userphone", tel);
		formRequest.addParameter("userqq", qq);
		formRequest.addParameter("useraddress", address);
		JSONObject jsonObject = null;
		try {
			String jsonBack = (String) executeRequest(formRequest);
			// The raw reply comes back unchecked. HttpFailureException leaves it null, and
			// malformed JSON becomes wrong_data_type.
			jsonObject = new JSONObject(jsonBack);
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return jsonObject;
	}

	/**
	 * member login
	 * 
	 * @param account
	 * @param password
	 * @return
	 * @throws NoMoreDataException
	 */
	public JSONObject login(String account, String password) throws NoMoreDataException {
		Uri.Builder uriBuilder = buildUrl("mobile", "member", "login");
		formRequest.setUriBuilder(uriBuilder);
		formRequest.addParameter("username", account);
		// The password is sent as the result of AppUtils.md5 applied to the text the user typed.
		formRequest.addParameter("password", AppUtils.md5(password));
		JSONObject jsonObject = null;
		try {
			String jsonBack = (String) executeRequest(formRequest);
			// As in updateMember, the raw reply is returned for the caller to inspect.
			// HttpFailureException gives null, and malformed JSON becomes wrong_data_type.
			jsonObject = new JSONObject(jsonBack);
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return jsonObject;
	}

	/**
	 * bind tel
	 * 
	 * @param auth
	 * @param token
	 * @param verificationCode
	 * @param tel
	 * @return
	 * @throws NoMoreDataException
	 */
	public JSONObject bindMobile(String auth, String token, String verificationCode, String tel)
			throws NoMoreDataException {
		Uri.Builder uriBuilder = buildUrl("mobile", "member", "bindmobile");
		formRequest.setUriBuilder(uriBuilder);
		formRequest.addParameter("userauth", auth);
		// The verification code is already a String, so String.valueOf passes it through
		// unchanged, and a null code becomes the text "null".
		formRequest.addParameter("reg_mobile_code", String.valueOf(verificationCode));
		// The token goes out as mobileuserkey, the same parameter that sendSmsCode and register
		// use.
		formRequest.addParameter("mobileuserkey", token);
		formRequest.addParameter("mobilenumber", tel);
		JSONObject jsonObject = null;
		try {
			String jsonBack = (String) executeRequest(formRequest);
			jsonObject = new JSONObject(jsonBack);
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return jsonObject;
	}

	/**
	 * thirdPartyLogin
	 * 
	 * @param account
	 * @param birthday
	 * @param name
	 * @param sex
	 * @param imgUrl
	 * @return
	 * @throws NoMoreDataException
	 */
	public JSONObject thirdPartyLogin(String account, String birthday, String name, String sex, String imgUrl)
			throws NoMoreDataException {
		Uri.Builder uriBuilder = buildUrl("mobile", "member", "thirdparty");
		formRequest.setUriBuilder(uriBuilder);
		// Profile data from the external account is posted as plain form fields, and the raw reply
		// is returned. Failures map as in login.
		formRequest.addParameter("username", account);
		formRequest.addParameter("birthday ", birthday);
		formRequest.addParameter("name", name);
		formRequest.addParameter("sex", sex);
		formRequest.addParameter("avatar", imgUrl);
		JSONObject jsonObject = null;
		try {
			String jsonBack = (String) executeRequest(formRequest);
			jsonObject = new JSONObject(jsonBack);
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return jsonObject;
	}

	/**
	 * register
	 * 
	 * @param mobileuserKey
	 * @param account
	 * @param email
	 * @param password
	 * @param verificationCode
	 * @param tel
	 * @return
	 * @throws NoMoreDataException
	 */
	public JSONObject register(String mobileuserKey, String account, String email, String password,
			String verificationCode, String tel) throws NoMoreDataException {
		Uri.Builder uriBuilder = buildUrl("mobile", "member", "register");
		formRequest.setUriBuilder(uriBuilder);
		formRequest.addParameter("username", account);
		formRequest.addParameter("email", email);
		// The password is hashed with AppUtils.md5 as in login. The phone number goes out as
		// "mobile" here, but as "mobilenumber" in bindMobile and sendSmsCode.
		formRequest.addParameter("password", AppUtils.md5(password));
		formRequest.addParameter("reg_mobile_code", String.valueOf(verificationCode));
		formRequest.addParameter("mobileuserkey", mobileuserKey);
		formRequest.addParameter("mobile", tel);
		JSONObject jsonObject = null;
		try {
			String jsonBack = (String) executeRequest(formRequest);
			jsonObject = new JSONObject(jsonBack);
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return jsonObject;
	}

	/**
	 * DrabeTro.setCurrentCity is first called with an empty string and, on a false state, with the
	 * server's message. What it holds after the call therefore belongs to this attempt.
	 */
	public boolean postComment(Activity activity, int topicId, String userAuth, int reply_id, String content, int anonymous)
			throws NoMoreDataException {
		DrabeTro.setCurrentCity("");
		Uri.Builder uriBuilder = buildUrl("mobile", "comment",
				"comment");
		formRequest.setUriBuilder(uriBuilder);
		formRequest.addParameter("topicid", topicId);
		// reply_id is sent as followid, and anonymous is sent as the given int, without
		// conversion.
		formRequest.addParameter("followid", reply_id);
		formRequest.addParameter("anonymous", anonymous);
		formRequest.addParameter("content", content);
		formRequest.addParameter("userauth", userAuth);
		try {
			String jsonBack = (String) executeRequest(formRequest);
			JSONObject jsonObject = new JSONObject(jsonBack);
			// true means the server's state was true. A refusal, and an HttpFailureException, both
			// give false.
			if (jsonObject.getBoolean("state")) {
				return true;
			} else {
				DrabeTro.setCurrentCity(jsonObject.getString("message"));
				return false;
			}
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (Exception e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return false;
	}

	/**
	 * Each ShareInfo can add two form fields: its title as a name with its description as the
	 * value, and its link as a name with its image as the value. Each pair is skipped when either
	 * of its sides is empty.
	 */
	public StatusResult submitSurveyAnswer(int surveyId, String userAuth, ArrayList<ShareInfo> userInfo)
			throws NoMoreDataException {
		Uri.Builder uriBuilder = buildUrl("mobile", "survey", "answer");
		formRequest.setUriBuilder(uriBuilder);
		formRequest.addParameter("contentid", surveyId);
		formRequest.addParameter("userauth", userAuth);
		for (int i = 0; i < userInfo.size(); i++) {
			if (!AppUtils.isEmptyString(userInfo.get(i).getShareTitle())) {
				if (!AppUtils.isEmptyString(userInfo.get(i).getShareDesc())) {
					AppUtils.noOpLog("Tool.isStringDataNull(filedsParams.get(i).getValue()"
							+ AppUtils.isEmptyString(userInfo.get(i).getShareDesc()));
					formRequest.addParameter(userInfo.get(i).getShareTitle(), userInfo.get(i).getShareDesc());
				}
			}

			if (!AppUtils.isEmptyString(userInfo.get(i).getShareLink())) {
				if (!AppUtils.isEmptyString(userInfo.get(i).getShareImage())) {
					formRequest.addParameter(userInfo.get(i).getShareLink(), userInfo.get(i).getShareImage());
				}
			}
		}
		try {
			String jsonBack = (String) executeRequest(formRequest);
			JSONObject jsonObject = new JSONObject(jsonBack);
			// The reply is wrapped in StatusResult whatever its state. Null comes only from an
			// HttpFailureException.
			return new StatusResult(jsonObject);
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return null;
	}

	/**
	 * @param account
	 * @param email
	 * @return status with code and message
	 * @throws NoMoreDataException
	 */
	public StatusResult getPassword(String account, String email) throws NoMoreDataException {
		// Sends the account name and email. The outcome comes back as a StatusResult, with null
		// only after an HttpFailureException.
		Uri.Builder uriBuilder = buildUrl("mobile", "member", "getpassword");
		formRequest.setUriBuilder(uriBuilder);
		formRequest.addParameter("username", account);
		formRequest.addParameter("email", email);
		try {
			String jsonBack = (String) executeRequest(formRequest);
			JSONObject jsonObject = new JSONObject(jsonBack);
			return new StatusResult(jsonObject);
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return null;
	}

	public StatusResult sendFeedback(String auth, String content, String email, String userInfo)
			throws NoMoreDataException {
		Uri.Builder uriBuilder = buildUrl("mobile", "index", "feedback");
		formRequest.setUriBuilder(uriBuilder);
		formRequest.addParameter("userauth", auth);
		formRequest.addParameter("content", content);
		formRequest.addParameter("email", email);
		// The app's version name and the system version are added to the auth code, content and
		// email.
		formRequest.addParameter("app_version", AppUtils.getAppVersionName(appContext));
		// The system version is "Android" joined to the release with no space, so release "9"
		// sends "Android9".
		formRequest.addParameter("system_version", "Android" + Build.VERSION.RELEASE);
		try {
			String jsonBack = (String) executeRequest(formRequest);
			JSONObject jsonObject = new JSONObject(jsonBack);
			return new StatusResult(jsonObject);
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return null;
	}

	/**
	 * Detail loader for the eventlive controller. A true state parses "data" into a TopicItem, and
	 * a false state or HttpFailureException gives null.
	 */
	public TopicItem getEventLive(int id) throws NoMoreDataException {
		Uri.Builder uriBuilder = buildUrl("mobile", "eventlive", "content");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("contentid", id);
		try {
			String jsonBack = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(jsonBack);
			boolean status = jsonObject.getBoolean("state");
			if (status) {
				jsonObject = jsonObject.getJSONObject("data");
				return new TopicItem(jsonObject);
			}
			return null;
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return null;
	}

	public ArrayList<CityGroup> getWeatherList(Activity activity) throws NoMoreDataException {
		Uri.Builder uriBuilder = buildUrl("mobile", "weather", "index");
		plainRequest.setUriBuilder(uriBuilder);
		ArrayList<CityGroup> cityList = new ArrayList<CityGroup>();
		try {
			String jsonBack = (String) executeRequest(plainRequest);
			// The raw city list is saved through AppUtils.saveAllCity before state is checked, so
			// a failed reply is stored as well.
			AppUtils.saveAllCity(activity, jsonBack);
			JSONObject jsonObject = new JSONObject(jsonBack);
			boolean status = jsonObject.getBoolean("state");
			if (status) {
				JSONArray cityArray = jsonObject.getJSONArray("data");
				int len = cityArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject item = cityArray.getJSONObject(i);
					// Each data entry becomes a CityGroup. A false state and an
					// HttpFailureException give null, and any other exception becomes
					// wrong_data_type.
					CityGroup cityGroup = new CityGroup(item);
					cityList.add(cityGroup);
				}
			} else {
				return null;
			}
		} catch (HttpFailureException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (Exception e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return cityList;
	}

	/**
	 * Get the special list
	 * 
	 * @param activity
	 *            the object which execute this request
	 * @param page
	 *            the page of data
	 * @param time
	 * @return the list of special page
	 * @throws NoMoreDataException
	 *             thrown while no data could be loaded
	 */
	public List<CacheableItem> getSpecialList(Activity activity, int page, String time) throws NoMoreDataException {
		Uri.Builder uriBuilder = buildUrl("mobile", "special", "index");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("page", page);
		plainRequest.addParameter("time", time);
		List<CacheableItem> specialItemList = new ArrayList<CacheableItem>();
		// Paging state uses the fixed id -5 under "app:special".
		SwitchState state = AppUtils.loadCachedPageState(activity, -5, "app:special");
		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			time = jsonObject.getString("time");
			boolean status = jsonObject.getBoolean("state");
			// Page 1 records the server time and the "more" flag. On a true state it also stores
			// the raw reply under "first_page_special_info".
			if (page == 1) {
				state.setText(time);
				if (status) {
					AppUtils.saveFirstPageInfo(activity, responseString, "first_page_special_info");
				}
				state.setValue(jsonObject.getBoolean("more"));
			}
			if (status) {
				JSONArray dataArray = jsonObject.getJSONArray("data");
				int len = dataArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject item = dataArray.getJSONObject(i);
					// Items are SpecialItems with category 0. level and checked follow
					// getContentPage's rules before the state is saved.
					SpecialItem specialItem = new SpecialItem(item, time, 0);
					specialItemList.add(specialItem);
				}
				if (specialItemList.size() > 0) {
					state.setLevel(page);
				} else {
					state.setLevel(page - 1);
				}
				state.setChecked(jsonObject.getBoolean("more"));
				ContentDbFacade.saveRefreshInfo(activity, -5, state, "app:special");
			} else {
				return null;
			}
		} catch (HttpFailureException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return specialItemList;
	}

	/**
	 * Get picture list of a category in picture page
	 * 
	 * @param activity
	 *            the object which execute this request
	 * @param page
	 *            the page of data need to be load
	 * @param time
	 * @param cateId
	 *            the category id
	 * @return the picture list of the category
	 * @throws NoMoreDataException
	 *             thrown while no data could be loaded
	 */
	public List<PictureItem> getPictureGroupList(Activity activity, int page, String time, int cateId)
			throws NoMoreDataException {
		Uri.Builder uriBuilder = buildUrl("mobile", "picture", "index");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("page", page);
		plainRequest.addParameter("time", time);
		// A cateId of -1 leaves classifyid out of the request, as in getPictureListByClass.
		if (cateId != -1) {
			plainRequest.addParameter("classifyid", cateId);
		}
		List<PictureItem> imageList = new ArrayList<PictureItem>();
		// The state starts from the cached "app:picture" state for the category, but it is saved
		// through AppUtils under the key with the category suffix below.
		SwitchState state = AppUtils.loadCachedPageState(activity, cateId, "app:picture");
		boolean status = false;
		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			time = jsonObject.getString("time");
			if (page == 1) {
				state.setText(time);
				if (jsonObject.getBoolean("state")) {
					// Both keys get cateId appended: category 7 uses "first_page_group_info7" and
					// "last_request_group_pic_time7", so categories do not overwrite each other's
					// first page or time.
					AppUtils.saveFirstPageInfo(activity, responseString, "first_page_group_info" + cateId);
				}
			} else {
				state.setText(AppUtils.loadPageState(activity, "last_request_group_pic_time" + cateId).getText());
			}
			status = jsonObject.getBoolean("state");
			if (status) {
				JSONArray dataArray = jsonObject.getJSONArray("data");
				int len = dataArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject item = dataArray.getJSONObject(i);
					// Unlike getPictureListByClass, items are built without the category id.
					PictureItem pictureItem = new PictureItem(item, time);
					imageList.add(pictureItem);
				}
				if (imageList.size() > 0) {
					state.setLevel(page);
				} else {
					state.setLevel(page - 1);
				}
				state.setChecked(jsonObject.getBoolean("more"));
				AppUtils.savePageState(activity, state, "last_request_group_pic_time" + cateId);
			} else {
				return null;
			}
		} catch (HttpFailureException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return imageList;
	}

	/**
	 * Register a client with your email and password
	 * 
	 * @param account
	 * @param email
	 * @param password
	 * @return the server response
	 * @throws NoMoreDataException
	 */
	public JSONObject registerByEmail(String account, String email, String password) throws NoMoreDataException {
		// Uses the same register endpoint as register, but sends no SMS code, user key or phone
		// number. The password is again hashed with AppUtils.md5.
		Uri.Builder uriBuilder = buildUrl("mobile", "member", "register");
		formRequest.setUriBuilder(uriBuilder);
		formRequest.addParameter("username", account);
		formRequest.addParameter("email", email);
		formRequest.addParameter("password", AppUtils.md5(password));
		JSONObject jsonObject = null;
		try {
			String jsonBack = (String) executeRequest(formRequest);
			jsonObject = new JSONObject(jsonBack);
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return jsonObject;
	}

	/**
	 * Get a linkedcontent
	 * 
	 * @param id
	 *            the id of this link
	 * @return link content
	 * @throws NoMoreDataException
	 */
	public LinkNews getLinkContent(int id) throws NoMoreDataException {
		// Detail loader for link content. A true state parses "data" into LinkNews, and a false
		// state or HttpFailureException gives null.
		Uri.Builder uriBuilder = buildUrl("mobile", "link", "content");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("contentid", id);

		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			boolean status = jsonObject.getBoolean("state");
			if (status) {
				jsonObject = jsonObject.getJSONObject("data");
				return new LinkNews(jsonObject);
			}
			return null;
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return null;
	}

	/**
	 * Load comment data you wanted to load
	 * 
	 * @param commentId
	 * @param lastId
	 * @param lastTime
	 * @return
	 * @throws NoMoreDataException
	 */
	public CommentPage getWeiboComments(String commentId, String lastId, String lastTime) throws NoMoreDataException {
		// Cursor paging: lastId and lastTime identify the last comment already shown.
		Uri.Builder uriBuilder = buildUrl("mobile", "weibo", "comments");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("id", commentId);
		plainRequest.addParameter("lastid", lastId);
		plainRequest.addParameter("lasttime", lastTime);
		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			boolean status = jsonObject.getBoolean("state");
			if (status) {
				// On a true state, the whole reply, not only "data", goes to CommentPage. Any
				// exception other than HttpFailureException is reported as wrong_data_type.
				return new CommentPage(jsonObject);
			}
			return null;
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (Exception e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return null;
	}

	/**
	 * Get live list
	 * 
	 * @param activity
	 *            the object which execute this request
	 * @param page
	 *            the page of data
	 * @param time
	 * @return live list
	 * @throws NoMoreDataException
	 *             thrown while no data could be loaded
	 */
	public List<CacheableItem> getLiveList(Activity activity, int page, String time) throws NoMoreDataException {
		Uri.Builder uriBuilder = buildUrl("mobile", "live", "index");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("page", page);
		plainRequest.addParameter("time", time);
		List<CacheableItem> liveItemList = new ArrayList<CacheableItem>();
		// Paging state uses the fixed id -7 under "app:live". On page 1, a true state stores the
		// raw reply under "first_page_live_info".
		SwitchState state = AppUtils.loadCachedPageState(activity, -7, "app:live");
		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			time = jsonObject.getString("time");
			boolean status = jsonObject.getBoolean("state");
			if (page == 1) {
				state.setText(time);
				if (status) {
					AppUtils.saveFirstPageInfo(activity, responseString, "first_page_live_info");
				}
				state.setValue(jsonObject.getBoolean("more"));
			}
			if (status) {
				JSONArray dataArray = jsonObject.getJSONArray("data");
				int len = dataArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject item = dataArray.getJSONObject(i);
					// Live entries are parsed as VideoItem with the server time. level and checked
					// follow the usual rules before the state is saved.
					VideoItem liveItem = new VideoItem(item, time);
					liveItemList.add(liveItem);
				}
				if (liveItemList.size() > 0) {
					state.setLevel(page);
				} else {
					state.setLevel(page - 1);
				}
				state.setChecked(jsonObject.getBoolean("more"));
				ContentDbFacade.saveRefreshInfo(activity, -7, state, "app:live");
			} else {
				return null;
			}
		} catch (HttpFailureException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return liveItemList;
	}

	/**
	 * Get special list of a category
	 * 
	 * @param activity
	 *            the object which execute this request
	 * @param page
	 *            the page of data need to load
	 * @param time
	 * @param cateId
	 *            the category id
	 * @return the special list of the category
	 * @throws NoMoreDataException
	 *             thrown while no data could be loaded
	 */
	public List<CacheableItem> getSpecialListByClass(Activity activity, int page, String time, int cateId)
			throws NoMoreDataException {
		Uri.Builder uriBuilder = buildUrl("mobile", "special", "index");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("page", page);
		plainRequest.addParameter("time", time);
		// A cateId of -1 leaves out classifyid.
		if (cateId != -1) {
			plainRequest.addParameter("classifyid", "" + cateId);
		}
		List<CacheableItem> specialItemList = new ArrayList<CacheableItem>();
		// State is keyed by cateId under "app:special". Unlike getSpecialList, no first-page copy
		// is saved.
		SwitchState state = AppUtils.loadCachedPageState(activity, cateId, "app:special");
		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			time = jsonObject.getString("time");
			boolean status = jsonObject.getBoolean("state");
			if (page == 1) {
				state.setText(time);
				state.setValue(jsonObject.getBoolean("more"));
			}
			if (status) {
				JSONArray dataArray = jsonObject.getJSONArray("data");
				int len = dataArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject item = dataArray.getJSONObject(i);
					SpecialItem specialItem = new SpecialItem(item, time, cateId);
					specialItemList.add(specialItem);
				}
				if (specialItemList.size() > 0) {
					state.setLevel(page);
				} else {
					state.setLevel(page - 1);
				}
				state.setChecked(jsonObject.getBoolean("more"));
				ContentDbFacade.saveRefreshInfo(activity, cateId, state, "app:special");
			} else {
				return null;
			}
		} catch (HttpFailureException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return specialItemList;
	}

	/**
	 * Get message code
	 * 
	 * @param key
	 * @param num
	 * @return
	 * @throws NoMoreDataException
	 */
	public JSONObject sendSmsCode(String key, String num) throws NoMoreDataException {
		Uri.Builder uriBuilder = buildUrl("mobile", "member", "sendmessage");
		formRequest.setUriBuilder(uriBuilder);
		// The key goes out as mobileuserkey, the same parameter that bindMobile and register send.
		formRequest.addParameter("mobileuserkey", key);
		formRequest.addParameter("mobilenumber", num);
		JSONObject jsonObject = null;
		try {
			String jsonBack = (String) executeRequest(formRequest);
			// The raw reply is returned for the caller to inspect. HttpFailureException gives
			// null, and malformed JSON becomes wrong_data_type.
			jsonObject = new JSONObject(jsonBack);
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return jsonObject;
	}

	/**
	 * Detail loader for a picture gallery. A true state parses "data" into GalleryNews.
	 */
	public GalleryNews getPictureContent(int id) throws NoMoreDataException {
		Uri.Builder uriBuilder = buildUrl("mobile", "picture", "content");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("contentid", id);

		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			boolean status = jsonObject.getBoolean("state");
			if (status) {
				jsonObject = jsonObject.getJSONObject("data");
				return new GalleryNews(jsonObject);
			}
			return null;
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return null;
	}

	/**
	 * Get feed list
	 * 
	 * @param lastId
	 *            the weibo id of the last item in the list
	 * @param lastTime
	 *            the weibo publish time of the last item
	 * @return the page data
	 * @throws NoMoreDataException
	 *             thrown while no data could be loaded
	 */
	public FeedPage getWeiboList(String lastId, String lastTime) throws NoMoreDataException {
		Uri.Builder uriBuilder = buildUrl("mobile", "weibo", "index");
		plainRequest.setUriBuilder(uriBuilder);
		// Cursor paging, as in getWeiboComments: the id and time of the last item shown go out as
		// lastid and lasttime.
		plainRequest.addParameter("lastid", lastId);
		plainRequest.addParameter("lasttime", lastTime);

		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject response = new JSONObject(responseString);
			boolean success = response.getBoolean("state");
			if (success) {
				// On a true state the whole reply goes to FeedPage. Any exception other than
				// HttpFailureException becomes wrong_data_type.
				return new FeedPage(response);
			}
			return null;
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (Exception e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return null;
	}

	/**
	 * Follows the same DrabeTro.setCurrentCity handling as postComment: it is cleared first and
	 * filled with the server message on refusal.
	 */
	public CommentAction supportComment(Activity activity, int id, String user_auth) throws NoMoreDataException {
		DrabeTro.setCurrentCity("");
		Uri.Builder uriBuilder = buildUrl("mobile", "comment",
				"support");
		formRequest.setUriBuilder(uriBuilder);
		formRequest.addParameter("commentid", id);
		formRequest.addParameter("userauth", user_auth);
		try {
			String responseString = (String) executeRequest(formRequest);
			JSONObject response = new JSONObject(responseString);

			boolean success = response.getBoolean("state");
			if (success) {
				// CommentAction is built from "data", and liked is set from the state, which is
				// always true on this path. A false state returns null after recording the
				// message.
				CommentAction returnSupport = new CommentAction(response.getJSONObject("data"));
				returnSupport.setLiked(response.getBoolean("state"));
				return returnSupport;
			} else {
				DrabeTro.setCurrentCity(response.getString("message"));
			}
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return null;
	}

	/**
	 * Get the survey list (flag 0) or the vote list (flag 1)
	 */
	public List<CacheableItem> getSurveyOrVoteList(Activity activity, int page, String time, int flag)
			throws NoMoreDataException {
		Uri.Builder uriBuilder = null;
		// flag 0 targets the survey controller and flag 1 the vote controller.
		switch (flag) {
		case 0:
			uriBuilder = buildUrl("mobile", "survey", "index");
			break;
		case 1:
			uriBuilder = buildUrl("mobile", "vote", "index");
			break;
		}
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("page", page);
		plainRequest.addParameter("time", time);
		List<CacheableItem> articleList = new ArrayList<CacheableItem>();
		// Page state comes from AppUtils.createPageState for the flag, not from the cache.
		SwitchState state = AppUtils.createPageState(activity, flag);
		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			time = jsonObject.getString("time");
			boolean status = jsonObject.getBoolean("state");
			// On page 1 the time is always recorded, but the first-page copy and the "more" value
			// are set only when state is true, under the survey or vote key.
			if (page == 1) {
				state.setText(time);
				if (status) {
					switch (flag) {
					case 0:
						AppUtils.saveFirstPageInfo(activity, responseString, "first_page_survey_info");
						break;
					case 1:
						AppUtils.saveFirstPageInfo(activity, responseString, "first_page_vote_info");
						break;
					}
					state.setValue(jsonObject.getBoolean("more"));
				}
			}
			if (status) {
				JSONArray dataArray = jsonObject.getJSONArray("data");
				int len = dataArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject item = dataArray.getJSONObject(i);
					// Items are plain ArticleItems with the server time and no category id.
					ArticleItem articleItem = new ArticleItem(item, time);
					articleList.add(articleItem);
				}
				if (articleList.size() > 0) {
					state.setLevel(page);
				} else {
					state.setLevel(page - 1);
				}
				state.setChecked(jsonObject.getBoolean("more"));
				// The state is saved under -3 with "app:survey" or under -2 with "app:vote".
				switch (flag) {
				case 0:
					ContentDbFacade.saveRefreshInfo(activity, -3, state, "app:survey");
					break;
				case 1:
					ContentDbFacade.saveRefreshInfo(activity, -2, state, "app:vote");
					break;
				}
			} else {
				return null;
			}
		} catch (HttpFailureException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return articleList;
	}

	/**
	 * Get topic information
	 * 
	 * @param contentId
	 *            specify the topic id
	 * @return information of a topic
	 * @throws NoMoreDataException
	 *             thrown while no data could be loaded
	 */
	public SpecialDetail getSpecialContent(int contentId) throws NoMoreDataException {
		Uri.Builder uriBuilder = buildUrl("mobile", "special", "content");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("contentid", contentId);
		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			boolean status = jsonObject.getBoolean("state");
			if (status) {
				// Detail loader for a special topic. A false state falls through to the final null
				// instead of returning early.
				return new SpecialDetail(jsonObject.getJSONObject("data"));
			}
		} catch (HttpFailureException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return null;
	}

	public CommentAction reportComment(Activity activity, int id, String auth) throws NoMoreDataException {
		// Same pattern as supportComment, aimed at the report action: the slot is cleared first,
		// filled with the message on refusal, and liked is set from the true state.
		DrabeTro.setCurrentCity("");
		Uri.Builder uriBuilder = buildUrl("mobile", "comment", "report");
		formRequest.setUriBuilder(uriBuilder);
		formRequest.addParameter("commentid", id);
		formRequest.addParameter("userauth", auth);
		try {
			String responseString = (String) executeRequest(formRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			boolean status = jsonObject.getBoolean("state");
			if (status) {
				CommentAction success = new CommentAction(jsonObject.getJSONObject("data"));
				success.setLiked(jsonObject.getBoolean("state"));
				return success;
			} else {
				DrabeTro.setCurrentCity(jsonObject.getString("message"));
			}
			return null;
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return null;
	}

	/**
	 * Get video article list
	 * 
	 * @param activity
	 *            the object which execute this request
	 * @param page
	 *            the page of data you wanted to load
	 * @param time
	 * @param cateId
	 *            the category id of the video list
	 * @return the list of the video articles
	 * @throws NoMoreDataException
	 *             thrown while no data could be loaded
	 */
	public List<CacheableItem> getVideoList(Activity activity, int page, String time, int cateId)
			throws NoMoreDataException {
		Uri.Builder uriBuilder = buildUrl("mobile", "video", "index");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("page", page);
		plainRequest.addParameter("time", time);
		// A cateId of -1 leaves out classifyid.
		if (cateId != -1) {
			plainRequest.addParameter("classifyid", "" + cateId);
		}
		List<CacheableItem> videoItemList = new ArrayList<CacheableItem>();
		// State is keyed by cateId under "app:video". Items are VideoItem2 with the time and
		// category, and the usual page-1, level and "more" rules apply.
		SwitchState state = AppUtils.loadCachedPageState(activity, cateId, "app:video");
		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			time = jsonObject.getString("time");
			boolean status = jsonObject.getBoolean("state");
			if (page == 1) {
				state.setText(time);
				state.setValue(jsonObject.getBoolean("more"));
			}
			if (status) {
				JSONArray dataArray = jsonObject.getJSONArray("data");
				int len = dataArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject item = dataArray.getJSONObject(i);
					VideoItem2 videoItem = new VideoItem2(item, time, cateId);
					videoItemList.add(videoItem);
				}
				if (videoItemList.size() > 0) {
					state.setLevel(page);
				} else {
					state.setLevel(page - 1);
				}
				state.setChecked(jsonObject.getBoolean("more"));
				ContentDbFacade.saveRefreshInfo(activity, cateId, state, "app:video");
			} else {
				return null;
			}
		} catch (HttpFailureException e) {
			e.printStackTrace();
			return null;
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return videoItemList;
	}

	/**
	 * Get a live
	 * 
	 * @param id
	 *            the id or the live
	 * @return the live detail info
	 * @throws NoMoreDataException
	 *             thrown while no data could be loaded
	 */
	public LiveItem getLiveContent(int id) throws NoMoreDataException {
		// Detail loader for a live broadcast. A true state parses "data" into LiveItem.
		Uri.Builder uriBuilder = buildUrl("mobile", "live", "content");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("contentid", id);

		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			boolean status = jsonObject.getBoolean("state");
			if (status) {
				jsonObject = jsonObject.getJSONObject("data");
				return new LiveItem(jsonObject);
			}
			return null;
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return null;
	}

	/**
	 * Get a video content
	 * 
	 * @param id
	 *            video id
	 * @return detail info of a video
	 * @throws NoMoreDataException
	 *             thrown while no data could be loaded
	 */
	public VideoNews getVideoContent(int id) throws NoMoreDataException {
		// Detail loader for a video. A false state falls through to the final null.
		Uri.Builder uriBuilder = buildUrl("mobile", "video", "content");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("contentid", id);

		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			boolean status = jsonObject.getBoolean("state");
			if (status) {
				jsonObject = jsonObject.getJSONObject("data");
				return new VideoNews(jsonObject);
			}
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return null;
	}

	/**
	 * Loads the signup form description for an activity, parsed from "data" into FormInfo.
	 */
	public FormInfo getActivitySignup(int id) throws NoMoreDataException {
		Uri.Builder uriBuilder = buildUrl("mobile", "activity", "signup");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("contentid", id);

		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			boolean status = jsonObject.getBoolean("state");
			if (status) {
				jsonObject = jsonObject.getJSONObject("data");
				return new FormInfo(jsonObject);
			}
			return null;
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return null;
	}

	/**
	 * Loads an activity's details from "data" into SignActivity.
	 */
	public SignActivity getActivityContent(int id) throws NoMoreDataException {
		Uri.Builder uriBuilder = buildUrl("mobile", "activity", "content");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("contentid", id);

		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			boolean status = jsonObject.getBoolean("state");
			if (status) {
				jsonObject = jsonObject.getJSONObject("data");
				return new SignActivity(jsonObject);
			}
			return null;
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return null;
	}

	/**
	 * Loads a vote's details from "data" into Vote.
	 */
	public Vote getVoteContent(int id) throws NoMoreDataException {
		Uri.Builder uriBuilder = buildUrl("mobile", "vote", "content");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("contentid", id);

		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			boolean status = jsonObject.getBoolean("state");
			if (status) {
				jsonObject = jsonObject.getJSONObject("data");
				return new Vote(jsonObject);
			}
			return null;
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return null;
	}

	/**
	 * Loads captcha data for a vote into CaptchaInfo. Only JSONException is mapped to
	 * wrong_data_type here.
	 */
	public CaptchaInfo getVoteSeccode(int id) throws NoMoreDataException {
		Uri.Builder uriBuilder = buildUrl("mobile", "vote", "vote_seccode");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("contentid", id);

		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			boolean status = jsonObject.getBoolean("state");
			if (status) {
				jsonObject = jsonObject.getJSONObject("data");
				return new CaptchaInfo(jsonObject);
			}
			return null;
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return null;
	}

	/**
	 * Loads a survey's details from "data" into Survey. A false state and an HttpFailureException
	 * give null.
	 */
	public Survey getSurveyContent(int id) throws NoMoreDataException {
		Uri.Builder uriBuilder = buildUrl("mobile", "survey", "content");
		plainRequest.setUriBuilder(uriBuilder);
		plainRequest.addParameter("contentid", id);

		try {
			String responseString = (String) executeRequest(plainRequest);
			JSONObject jsonObject = new JSONObject(responseString);
			boolean status = jsonObject.getBoolean("state");
			if (status) {
				jsonObject = jsonObject.getJSONObject("data");
				return new Survey(jsonObject);
			}
			return null;
		} catch (HttpFailureException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		} catch (DataException e) {
			throw new NoMoreDataException(appContext.getString(R.string.wrong_data_type));
		}
		return null;
	}
}
