/*
 * Chooses the servers the SDK talks to at start-up. Initialize loads a domain list from a cache
 * file in the app's files directory, or from the built-in default when the cache is missing, empty
 * or unparseable. updateConfig then fetches each config url in turn until one returns domain JSON,
 * caches that reply and replaces the lists with it. updateLoginDomain then probes each login url
 * in turn and reports success on the first non-empty answer, and GetDomain exposes the chosen
 * domains. sDomainJson and sDomainCluster are shared static state changed from request-thread
 * callbacks, and running out of either list reports failure.
 */
package com.ff.sdk_g18;

import android.content.Context;

import com.lanvavex.frameworks.util.SimpleRequestThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SDKConfig {
	public static String PLATFORM_ID = "";
	public static String CHANNEL_ID = ""; //渠道id
	/**
	 * Absolute path of the cache file, set by Initialize; updateConfig writes to it, so Initialize
	 * must run first.
	 */
	private static String configFilename;
	private static final String TAG = "SDKConfig";

	/**
	 * Filled by updateLoginDomain: Domain is the login url, ApiDomain that url plus /api, and
	 * PaymentDomain the parsed payment url. The fields stay null until a login url is tried.
	 */
	public static class DomainCluster {
		public String ApiDomain;
		public String PaymentDomain;
		public String Domain;
	}

	/**
	 * Parsed domain JSON; config and login are used as queues, taken from the front as each url is
	 * tried.
	 */
	private static class DomainJson {
		public List<String> config;
		public List<String> login;
		public String payment;
	}

	public static void SET_CHANNEL_ID(String channelId) {
		CHANNEL_ID = channelId;
	}

	public interface InitCallback {
		void success();
		void failed();
	}
	private static DomainJson sDomainJson;
	private static DomainCluster sDomainCluster = new DomainCluster();
	/**
	 * Default domain JSON, used when there is no usable cache.
	 */
	private static String config_first =
			"{\n" +
					"\t\"config\": [\n" +
					"\t\t\"https://config.one.example/conf/config\",\n" +
					"\t\t\"https://config.two.example/conf/config\",\n" +
					"\t\t\"https://config.three.example/conf/config\"\n" +
					"\t],\n" +
					"\t\"login\": [\n" +
					"\t\t\"https://portal.two.example\"\n" +
					"\t],\n" +
					"\t\"payment\": \"https://pay.two.example\"\n" +
					"}";

	/**
	 * The lists are replaced only once the whole text has parsed. A JSONException, such as a
	 * missing key, leaves them as they were and returns false.
	 */
	private static boolean parseDomainJson(String jsonText) {
		F.d(TAG, "parseDomainJson```````````jsonText`" + jsonText);
		// Created on the first parse so later parses reuse the same lists.
		if (sDomainJson == null) {
			sDomainJson = new DomainJson();
			sDomainJson.config = new ArrayList<>();
			sDomainJson.login = new ArrayList<>();
		}

		try {
			JSONObject jsonObject = new JSONObject(jsonText);
			F.d(TAG, "parseDomainJson````````````" +  jsonObject);

			// getString returns each array as JSON text, which is parsed again below.
			String configArrayJson = jsonObject.getString("config");
			String loginArrayJson = jsonObject.getString("login");
			String payment = jsonObject.getString("payment");

			JSONArray configArray = new JSONArray(configArrayJson);
			JSONArray loginArray =new JSONArray(loginArrayJson);

			sDomainJson.config.clear();
			sDomainJson.login.clear();
			sDomainJson.payment = "";
			for (int i = 0; i < configArray.length(); ++i) {
				String configUrl = configArray.getString(i);
				F.d(TAG, "parseDomainJson``configUrl``````````" +  configUrl);
				sDomainJson.config.add(configUrl);
			}
			for (int i = 0; i < loginArray.length(); ++i) {
				String loginUrl = loginArray.getString(i);
				F.d(TAG, "parseDomainJson``loginUrl``````````" +  loginUrl);
				sDomainJson.login.add(loginUrl);
			}
			sDomainJson.payment = payment;
			return true;
		} catch (JSONException e) {
			F.d(TAG, "parseDomainJson```````````JSONException`" + e);
			return false;
		}
	}

	public static DomainCluster GetDomain() {
		return sDomainCluster;
	}

	// tries the login domains in order until one answers the check request
	private static void updateLoginDomain(InitCallback callback) {
		// Each call removes the url it tries, so n login urls give at most n probes before
		// failed().
		if(sDomainJson.login.size() == 0) {
			callback.failed();
			return;
		}

		String loginUrl = sDomainJson.login.get(0);
		sDomainJson.login.remove(0);

		// Set before the probe, so once the list runs out the cluster still holds the last url
		// tried.
		sDomainCluster.Domain = loginUrl;
		sDomainCluster.ApiDomain = loginUrl + "/api";
		sDomainCluster.PaymentDomain = sDomainJson.payment;

		// The next attempt starts from the reply callback, so attempts run one after another, each
		// on a new thread.
		new SimpleRequestThread(loginUrl + "/api/checkLoginUrl", null, (v)-> {
			if (v != null && !v.isEmpty()){
				callback.success();
			}else{
				updateLoginDomain(callback);
			}
		}, true).start();
	}

	// tries the config urls in order until one returns a config
	private static void updateConfig(InitCallback callback) {
		F.d(TAG, "updateConfig 2 ");

		// Example: with the three default config urls, the third bad reply empties the list and
		// the fourth call reports failed() without trying any login url.
		if(sDomainJson.config.size() == 0) {
			F.d(TAG, "updateConfig 2 failed");
			callback.failed();
			return;
		}

		String url = sDomainJson.config.get(0);
		sDomainJson.config.remove(0);
		F.d(TAG, "url:" + url);

		new SDKHttpRequestThread(url, null,(v)-> {
			F.d(TAG, "SDKHttpRequestThread");
			// A failed fetch ({"error":true,"code":N}) or a reply that is not domain JSON, such as an
			// error page, leaves the lists and the cache as they were: the next url is tried.
			if (v != null && !v.isEmpty() && parseDomainJson(v)) {
				// Written once parsed, so the next Initialize starts from this reply.
				WriteFileText(configFilename, v);
				F.d(TAG, "null  updateLoginDomain");
				updateLoginDomain(callback);
			} else {
				F.d(TAG, "updateConfig");
				updateConfig(callback);
			}
		}, true).start();
	}


	public static void Initialize(Context context, InitCallback callback ) {
		// The cache sits under the app's private files directory; its parent folders are created
		// on the first run.
		File file = new File(context.getFilesDir().getAbsolutePath(), "resources/examplesdk/example_domain_v1.txt");
		File parentDir = file.getParentFile();
		if (parentDir != null && !parentDir.exists()) {
			parentDir.mkdirs();
		}
		configFilename = file.getAbsolutePath();

		F.d(TAG, "Initialize```````````1`");
		F.d(TAG, "Initialize```````````name`" + configFilename);
		String str = SDKConfig.ReadFileText(configFilename);
		// ReadFileText returns an empty string for a missing or empty file.
		if (str.isEmpty()) {
			F.d(TAG, "Initialize```````````3`" + config_first);
			SDKConfig.parseDomainJson(config_first);
		} else {
			F.d(TAG, "Initialize```````````2`");
			F.d(TAG, "Initialize```````````2`" + str);
			// A cache that does not parse falls back to the built-in default.
			if (!SDKConfig.parseDomainJson(str)) {
				SDKConfig.parseDomainJson(config_first);
			}
		}
		F.d(TAG, "Initialize``````````4``");
		// Returns at once; the outcome arrives later through callback, on a request thread.
		updateConfig(callback);

	}

	/**
	 * Returns null for a missing file or one that cannot be opened; otherwise the whole file is
	 * read into one array sized from its length.
	 */
	public static byte[] ReadFileBytes(String filename) {
        File f = new File(filename);

        if (!f.exists()) {
            return null;
        }

        RandomAccessFile aFile = null;
        byte[] data = null;
        try {
            aFile = new RandomAccessFile(f, "r");
            data = new byte[(int) aFile.length()];
            aFile.readFully(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (aFile != null) {
                try {
                    aFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    public static String ReadFileText(final String filename) {
        final byte[] data = ReadFileBytes(filename);
        if (data == null || data.length == 0) {
           return "";
        }

        // Decoded with the platform default charset, the same one WriteFileText uses to encode.
        return new String(data);
    }

	public static boolean WriteFileBytes(String filename, byte[] data) {
		return WriteFileBytes(filename, data, 0, data.length);
	}


	public static boolean WriteFileBytes(String filename, byte[] data, int offset, int length) {
		File file = null;
		FileOutputStream os = null;
		try {
			file = new File(filename);
			if (!file.exists()) {
				file.createNewFile();
			}
			// FileOutputStream truncates the file, so it holds only the new bytes.
			os = new FileOutputStream(filename);
			os.write(data, offset, length);
			os.flush();

			// The finally block still closes the stream before true is returned.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean WriteFileText(String filename, String data) {
        return WriteFileBytes(filename, data.getBytes());
    }
}
