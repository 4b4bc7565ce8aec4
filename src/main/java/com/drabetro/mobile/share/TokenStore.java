/*
 * Persists the Weibo token fields as key/value pairs in a private properties file named config,
 * inside the app's private directory also named config, and caches them as a TokenInfo. Every save
 * reads the whole file, changes one key and rewrites the file, so saveToken rewrites it four
 * times. Reads go to the file on each call, except getToken, which builds the TokenInfo once and
 * then returns the cached object.
 */
package com.drabetro.mobile.share;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class TokenStore {
    /**
     * Shared by all callers; the Context passed on the first getInstance call is kept in this
     * static field, and contexts passed on later calls are ignored.
     */
    private static TokenStore instance = null;

    private Context context ;   	// 上下文
	/**
	 * Cache filled by saveToken or by the first getToken that finds stored values; null means
	 * nothing is cached yet.
	 */
	private TokenInfo tokenInfo = null;		// Token实体类

	/**
	 * 外部的获取方式
	 */
	public static TokenStore getInstance(Context context){
		if(instance == null){
			instance=new TokenStore();
			instance.context = context;
        }

        return instance;
	}

    /**
     * 配置文件保存
     */
    private void saveProperties(Properties properties) {
        FileOutputStream stream = null;
        try {
            File dir = context.getDir("config", Context.MODE_PRIVATE);
            File file = new File(dir, "config");
            // FileOutputStream truncates the file, so the properties passed in become the whole
            // file.
            stream = new FileOutputStream(file);
            properties.store(stream, null);
            stream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            // If opening failed, the stream is still null, and the NullPointerException from close
            // is swallowed here.
            try {
                stream.close();
            }
            catch (Exception e) {
            }
        }
    }

	/*********************		token，信息保存	    *********************************/
	// 获取授权token
    public String getAccessToken() {
		return getProperty("accessToken");
    }

	// 保存过期时间
    public void saveExpiresIn(long expiresIn) {
		saveProperty("expiresIn", String.valueOf(expiresIn));
    }

	// 保存授权token
    public void saveAccessToken(String accessToken) {
		saveProperty("accessToken", accessToken);
    } 

	/**
	 * 保存属性
	 */
   public void saveProperty(String key, String value) {
	    Properties props = loadProperties();
	    // Properties rejects a null value with NullPointerException, so a null value fails before
	    // the file is touched.
	    props.setProperty(key, value);
	    saveProperties(props);
   }

   /**
	 * 保存token
	 */
   public void saveToken(String accessToken, String accessSecret,long expiresIn, String uid) {
	   if (this.tokenInfo == null) {
		   this.tokenInfo = new TokenInfo();
	   }
	   this.tokenInfo.setUid(uid);
	   this.tokenInfo.setAccessToken(accessToken);
	   this.tokenInfo.setAccessSecret(accessSecret);
	   this.tokenInfo.setExpiresIn(expiresIn);

	   saveUid(uid);
	   saveAccessToken(accessToken);
	   saveAccessSecret(accessSecret);
	   saveExpiresIn(expiresIn);
   }

	// 获取access_secret
	public String getAccessSecret() {
		return getProperty("accessSecret");
	}

	// 保存access_secret
	public void saveAccessSecret(String accessSecret) {
		saveProperty("accessSecret", accessSecret);
	}

	// 获取保存的uid
	public String getUid() {
		return getProperty("uid");
	}

	// 保存uid
	public void saveUid(String uid) {
		saveProperty("uid", uid);
	}

	// 获取过期时间
	public long getExpiresIn() {
		return StringUtil.toLong(getProperty("expiresIn"));
	}

    /**** 获取Token *****/
	public TokenInfo getToken() {
		if (this.tokenInfo == null) {
			// Returns null when either the token or the secret is missing from the file; the uid
			// and the expiry are not checked.
			if (StringUtil.isEmpty(getAccessToken())
					|| StringUtil.isEmpty(getAccessSecret())) {
				return this.tokenInfo;
			}
			this.tokenInfo = new TokenInfo();
			this.tokenInfo.setAccessToken(getAccessToken());
			this.tokenInfo.setAccessSecret(getAccessSecret());
			this.tokenInfo.setExpiresIn(getExpiresIn());
			this.tokenInfo.setUid(getUid());
		}
		return this.tokenInfo;
	}
    
	/*********************		保存信息获取		*********************************/
	// 获取保存的属性
	public String getProperty(String key){
        String res = null;
        Properties props = loadProperties();
        if (props != null) {
            res = props.getProperty(key);
        }
	    return res;
	}

    /**
	 * 读取配置文件
	 */
    public Properties loadProperties() {
        // A missing or unreadable file is ignored and yields an empty Properties, so getProperty
        // then returns null for every key.
        Properties props = new Properties();
        FileInputStream stream = null;
        try {
            File dir = context.getDir("config", Context.MODE_PRIVATE);
            String path = dir.getPath() + File.separator + "config";
            stream =new FileInputStream(path);

            props.load(stream);
        } catch (Exception e) {
        } finally {
            try {
                stream.close();
            }
            catch (Exception e) {
            }
        }
        return props;
    }

}
