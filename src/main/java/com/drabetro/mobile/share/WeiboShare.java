/*
 * Drives sharing, reposting, commenting and following on Sina Weibo through SinaWeiboSdk, keeping
 * all state in static fields. authorizeAndShare runs the SDK authorization and saves the returned
 * token in memory and in TokenStore. It then calls shareStatus, repostStatus, commentStatus or
 * followUser on a worker thread, chosen by an operation code. Each of these operations checks the
 * in-memory token, calls the SDK and posts a numeric result code to resultHandler, which shows a
 * toast. When that code reports a missing or expired token, resultHandler re-runs
 * authorizeAndShare with the text, target and operation code that the last operation stored, so
 * each operation records those fields before it posts its result.
 */
package com.drabetro.mobile.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.AppConfig;
import com.drabetro.mobile.model.SharePlatform;
import com.drabetro.mobile.share.callback.AuthCallback;
import com.drabetro.mobile.share.callback.AuthException;
import com.drabetro.mobile.share.callback.AuthResult;
import com.drabetro.mobile.share.callback.SinaWeiboSdk;
import com.drabetro.mobile.share.callback.WeiboToken;
import com.drabetro.mobile.util.AppUtils;

public class WeiboShare {
	//新浪
    private static SinaWeiboSdk sinaApi = null;
    /**
     * Token used by every operation; it stays null until authorization completes or
     * storeAccessToken runs, and a null value makes an operation post code 4.
     */
    private static WeiboToken accessToken = null;
    /**
     * text, extraText, imagePath and lastOperationCode hold the last requested operation so that
     * resultHandler can repeat it after re-authorizing.
     */
    private static String text;
    private static String extraText;
    /**
     * For codes 1, 2 and 10 this holds the value passed to the SDK call rather than an image;
     * followUser stores the nickname here.
     */
    public static String imagePath;
    private static int lastOperationCode = 0;
	/**
	 * Dismissed by resultHandler, when it is set, before any message is handled.
	 */
	public static ProgressDialog progressDialog;

	/**
	 * Read through isSucceeded after the worker thread sends message 20 to the caller's handler.
	 */
	private static boolean succeeded = false;
    private static Activity currentActivity;

    // 6: 内容有效, 7: 内容为空, 8: 内容过长
    public static int validateContent(String content) {
		// The limit counts String.length() chars: 140 gives 6 and 141 gives 8.
		if (StringUtil.isEmpty(content)) {
			return 7;
		} else if (content.length() > 140) {
			return 8;
		} else {
			return 6;
		}
	}

    public static void authorizeAndShare(Activity activity, String text, int operationCode, String imagePath, Handler handler) {
        authorizeAndShare(activity, text, null, operationCode, imagePath, handler);
    }

    //认证后执行分享、转发、评论或关注
    public static void authorizeAndShare(final Activity activity, final String text, final String extraText, final int operationCode, final String imagePath, final Handler handler) {
		// Reset first so that a caller checking isSucceeded before the worker finishes sees false.
		succeeded = false;
        WeiboShare.setSucceeded(succeeded);
        currentActivity = activity;
		if (WeiboShare.isSinaApiMissing()) {
			initSinaApi(activity);
		}

		// onComplete moves the token saving and the chosen operation to a new thread, so the SDK
		// calls and the TokenStore file writes run there rather than on the callback's thread.
		sinaApi.authorize(activity, new AuthCallback() {
			@Override
			public void onComplete(final Bundle arg0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
					try {
						// The bundle values are read as strings, and a missing key gives null.
						String accessToken = arg0.getString("access_token");
						String uid = arg0.getString("uid");
						String expiresIn = arg0.getString("expires_in");

						// The secret comes from the SinaWeibo entry of the app config, not from
						// the authorization result.
						SharePlatform shareSinaBean = AppConfig.findSharePlatform(AppUtils.loadAppConfig(activity), "SinaWeibo");
						String appSecret = shareSinaBean.getAppSecret();

						WeiboShare.accessToken = new WeiboToken(accessToken, appSecret);
						WeiboShare.accessToken.setExpiresIn(expiresIn);
						// Saving here also fills TokenStore's cached TokenInfo, whose uid
						// followUser later passes to the SDK.
						TokenStore.getInstance(activity).saveToken(WeiboShare.accessToken.getToken(), WeiboShare.accessToken.getSecret(), WeiboShare.accessToken.getExpiresIn(), uid);

						// Codes 1 and 2 pass imagePath as the extra argument; 10 treats imagePath
						// as the user to follow. Any other code leaves succeeded false.
						switch (operationCode) {
							case 0:
								succeeded = shareStatus(activity, text, null);
								break;
							case 1:
								succeeded = repostStatus(activity, text, imagePath);
								break;
							case 2:
								succeeded = commentStatus(activity, text, imagePath);
								break;
							case 10:
								succeeded = followUser(activity, imagePath);
								break;
						}

						WeiboShare.setSucceeded(succeeded);
						// The caller learns of completion only through message 20, and it reads
						// the outcome from isSucceeded.
						AppUtils.sendMessage(handler, 20);

					} catch (Exception e) {
						// Failures here are only printed, and message 20 is not sent when one
						// occurs before it.
						e.printStackTrace();
					}
				}
				}).start();
			}

			@Override
			public void onError(AuthException arg0) {
				Toast.makeText(currentActivity, "授权异常 : " + arg0.getMessage(),
						Toast.LENGTH_SHORT).show();
			}

			// Cancelling posts nothing, so neither resultHandler nor the caller's handler hears
			// about it.
			@Override
			public void onCancel() {
			}

			@Override
			public void onResult(AuthResult arg0) {
				Toast.makeText(currentActivity, "授权失败 : " + arg0.getMessage(),
						Toast.LENGTH_LONG).show();
			}
		});
	
	}
    
	public static void initSinaApi(Context context) {
		// Called lazily by authorizeAndShare and by each operation when sinaApi is null; it
		// configures the shared SDK instance with the key, secret and redirect URI from the
		// SinaWeibo config entry.
		sinaApi = SinaWeiboSdk.getInstance();
		SharePlatform platform = AppConfig.findSharePlatform(AppUtils.loadAppConfig(context), "SinaWeibo");
		String appKey = platform.getAppKey();
		String appSecret = platform.getAppSecret();
		String redirectUri = platform.getRedirectUri();
		
		sinaApi.setAppKeyAndSecret(appKey, appSecret);
		sinaApi.setRedirectUri(redirectUri);
	}

    public static void setSucceeded(boolean succeeded) {
        WeiboShare.succeeded = succeeded;
    }

    public static boolean isSucceeded() {
        return succeeded;
    }

    public static boolean followUser(Activity activity, String nickname) {
        // The activity, nickname and code are recorded first so that a code 4 or 5 replay repeats
        // this follow.
        currentActivity = activity;
        imagePath = nickname;
        lastOperationCode = 10;
        if (WeiboShare.isSinaApiMissing()) {
            initSinaApi(activity);
        }

        Message message = new Message();
        // 17 is the follow failure code, and it stays unless a later branch replaces it.
        message.what = 17;
        boolean result = false;
        // The null check comes before the expiry check, which would otherwise dereference a null
        // token; getExpiresIn is compared with System.currentTimeMillis, so it is read as a
        // millisecond timestamp.
        if (accessToken == null) {
            message.what = 4;
        } else if (accessToken.getExpiresIn() < System.currentTimeMillis()) {
            message.what = 5;
        } else {
            try {
                // The uid comes from TokenStore, while the token and the secret come from the
                // in-memory accessToken.
                TokenInfo tokenInfo = TokenStore.getInstance(activity).getToken();
                sinaApi.follow(activity,
                        accessToken.getToken(),
                        accessToken.getSecret(),
                        tokenInfo.getUid(),
                        nickname);
                message.what = 16;
                result = true;
            } catch (AuthException e) {
                // Only error code 20019 or a message containing repeat maps to 11; any other SDK
                // error keeps the failure code.
                if (e.getErrorCode() == 20019 || e.getMessage().contains("repeat")) {
                    message.what = 11;
                }
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Posted for every outcome, so each call produces exactly one toast through resultHandler.
        resultHandler.sendMessage(message);
        return result;
    }

    /**
     * Same behaviour as followUser.
     */
    public static boolean followUser2(Activity activity, String nickname) {
        return WeiboShare.followUser(activity, nickname);
    }

    public static boolean isSinaApiMissing() {
        return sinaApi == null;
    }

    public static boolean shareStatus(Activity activity, String text) {
        return shareStatus(activity, text, null);
    }

    public static boolean shareStatus(Activity activity, String text, String extraText) {
        currentActivity = activity;
        WeiboShare.text = text;
        // extraText is only stored for a replay; updateStatus receives just the text.
        WeiboShare.extraText = extraText;
        lastOperationCode = 0;
        if (WeiboShare.isSinaApiMissing()) {
            initSinaApi(activity);
        }
        Message message = new Message();
        // 10 is the share failure code, and it is kept when a non-repeat SDK error occurs.
        message.what = 10;
        boolean result = false;
        if (accessToken == null) {
            message.what = 4;
        } else if (accessToken.getExpiresIn() < System.currentTimeMillis()) {
            message.what = 5;
        } else {
            // Content is validated only after the token checks, so an expired token with empty
            // text posts 5, not 7.
            int validationResult = WeiboShare.validateContent(text);
            if (validationResult != 6) {
                message.what = validationResult;
            } else {
                try {
                    sinaApi.updateStatus(activity,
                            accessToken.getToken(),
                            accessToken.getSecret(),
                            WeiboShare.text);
                    message.what = 9;
                    result = true;
                } catch (AuthException e) {
                    if (e.getErrorCode() == 20019 || e.getMessage().contains("repeat")) {
                        message.what = 11;
                    }
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        resultHandler.sendMessage(message);
        return result;
    }

    public static boolean repostStatus(Activity activity, String text, String extraText) {
        // The third argument lands in the imagePath slot and extraText becomes null;
        // authorizeAndShare code 1 passes its imagePath here, so that value reaches repost
        // unchanged.
        return WeiboShare.repostStatus(activity, text, extraText, null);
    }

    public static boolean repostStatus(Activity activity, String text, String imagePath, String extraText) {
        currentActivity = activity;
        WeiboShare.text = text;
        WeiboShare.extraText = extraText;
        WeiboShare.imagePath = imagePath;
        lastOperationCode = 1;
        if (WeiboShare.isSinaApiMissing()) {
            initSinaApi(activity);
        }
        Message message = new Message();
        // 13 is the repost failure code; 12 replaces it on success.
        message.what = 13;
        boolean result = false;
        if (accessToken == null) {
            message.what = 4;
        } else if (accessToken.getExpiresIn() < System.currentTimeMillis()) {
            message.what = 5;
        } else {
            int validationResult = WeiboShare.validateContent(text);
            if (validationResult != 6) {
                message.what = validationResult;
            } else {
                try {
                    sinaApi.repost(activity,
                            accessToken.getToken(),
                            accessToken.getSecret(),
                            WeiboShare.text, imagePath);
                    message.what = 12;
                    result = true;
                } catch (AuthException e) {
                    if (e.getErrorCode() == 20019 || e.getMessage().contains("repeat")) {
                        message.what = 11;
                    }
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        resultHandler.sendMessage(message);
        return result;
    }

    /**
     * Same behaviour as commentStatus.
     */
    public static boolean commentStatus2(Activity activity, String text, String imagePath) {
        return commentStatus(activity, text, imagePath);
    }

    public static boolean commentStatus(Activity activity, String text, String imagePath) {
        currentActivity = activity;
        // extraText is left as the previous operation set it, so a replay of a comment passes that
        // older value along.
        WeiboShare.text = text;
        WeiboShare.imagePath = imagePath;
        lastOperationCode = 2;
        if (WeiboShare.isSinaApiMissing()) {
            initSinaApi(activity);
        }
        Message message = new Message();
        // 15 is the comment failure code; 14 replaces it on success.
        message.what = 15;
        boolean result = false;
        if (accessToken == null) {
            message.what = 4;
        } else if (accessToken.getExpiresIn() < System.currentTimeMillis()) {
            message.what = 5;
        } else {
            int validationResult = WeiboShare.validateContent(text);
            if (validationResult != 6) {
                message.what = validationResult;
            } else {
                try {
                    sinaApi.comment(activity,
                            accessToken.getToken(),
                            accessToken.getSecret(),
                            WeiboShare.text, imagePath);
                    message.what = 14;
                    result = true;
                } catch (AuthException e) {
                    if (e.getErrorCode() == 20019 || e.getMessage().contains("repeat")) {
                        message.what = 11;
                    }
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        resultHandler.sendMessage(message);
        return result;
    }

    public static void storeAccessToken(String accessToken, String refreshToken, long expiresIn) {
		// Sets only the in-memory token used by the operations; TokenStore is not updated, so
		// getToken and followUser's uid still come from earlier saves.
		WeiboShare.accessToken = new WeiboToken(accessToken, refreshToken);
		WeiboShare.accessToken.setExpiresIn(expiresIn);
	}

	/**
	 * Handles each posted result on the thread whose Looper the Handler was bound to when the
	 * class was initialised, and shows a toast on currentActivity; codes without a case only
	 * dismiss the dialog.
	 */
	public static Handler resultHandler = new Handler()
    {
		@Override
		public void handleMessage(Message msg)
        {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			switch (msg.what)
            {
                case 0: // 授权错误
                    Toast.makeText(currentActivity, currentActivity.getString(R.string.OAUTH_ERROR),Toast.LENGTH_SHORT).show();
                    break;

                case 1: // 获取RequestToken成功
                    Toast.makeText(currentActivity, currentActivity.getString(R.string.OAUTH_RequestToken_ACCESS),Toast.LENGTH_SHORT).show();
                    break;

                case 2: // 获取RequestToken异常
                    Toast.makeText(currentActivity, currentActivity.getString(R.string.OAUTH_RequestToken_ERROR),Toast.LENGTH_SHORT).show();
                    break;

                case 3: // 获取AccessToken成功
                    Toast.makeText(currentActivity, currentActivity.getString(R.string.OAUTH_AccessToken_ACCESS),Toast.LENGTH_SHORT).show();
                    break;

                case 4: // 获取AccessToken异常
                    Toast.makeText(currentActivity, currentActivity.getString(R.string.OAUTH_AccessToken_ERROR),Toast.LENGTH_SHORT).show();
                    // Codes 4 and 5 re-authorize and then repeat the last requested operation with
                    // the last saved text and target.
                    // The null handler means the worker's final sendMessage to it has nothing to
                    // target.
                    authorizeAndShare(currentActivity, text, extraText, lastOperationCode, imagePath, null);
                    break;

                case 5: // AccessToken过期
                    Toast.makeText(currentActivity,currentActivity.getString(R.string.OAUTH_AccessToken_SXPIRED), Toast.LENGTH_SHORT).show();
                    // Same replay as code 4, after the expiry toast.
                    WeiboShare.authorizeAndShare(currentActivity, text, extraText, lastOperationCode, imagePath, null);
                    break;
                case 7: // 错误:内容为空
                    Toast.makeText(currentActivity, currentActivity.getString(R.string.Weibo_Message_NULL),Toast.LENGTH_SHORT).show();
                    break;
                case 8: // 错误:内容过长
                    Toast.makeText(currentActivity, currentActivity.getString(R.string.Weibo_Message_LONG),Toast.LENGTH_SHORT).show();
                    break;
                case 9: // 分享成功
                    Toast.makeText(currentActivity, currentActivity.getString(R.string.Weibo_Share_Success),Toast.LENGTH_SHORT).show();
                    break;
                case 10: // 分享失败
                    Toast.makeText(currentActivity, currentActivity.getString(R.string.Weibo_Share_Error),Toast.LENGTH_SHORT).show();
                    break;
                case 11: // 分享失败 : 重复微博
                    Toast.makeText(currentActivity, currentActivity.getString(R.string.Weibo_Share_Repeat),Toast.LENGTH_SHORT).show();
                    break;
                case 12: // 转播成功
                    Toast.makeText(currentActivity, currentActivity.getString(R.string.Weibo_repost_Success),Toast.LENGTH_SHORT).show();
                    break;
                case 13: // 转播失败
                    Toast.makeText(currentActivity, currentActivity.getString(R.string.Weibo_repost_Error),Toast.LENGTH_SHORT).show();
                    break;
                case 14: // 评论成功
                    Toast.makeText(currentActivity, currentActivity.getString(R.string.Weibo_Comment_Success),Toast.LENGTH_SHORT).show();
                    break;
                case 15: // 评论失败
                    Toast.makeText(currentActivity, currentActivity.getString(R.string.Weibo_Comment_Error),Toast.LENGTH_SHORT).show();
                    break;
                case 16: // 收听成功
                    Toast.makeText(currentActivity, currentActivity.getString(R.string.Weibo_Listen_Success),Toast.LENGTH_SHORT).show();
                    break;
                case 17: // 收听失败
                    Toast.makeText(currentActivity, currentActivity.getString(R.string.Weibo_Listen_Error),Toast.LENGTH_SHORT).show();
                    break;
			}
		}
	};

}
