/*
 * Keeps a per-device count of completed purchases by charge id in a properties file in app
 * storage, and uploads those counts at most once per calendar day. The constructor makes sure the
 * file exists and reads IMSI, IMEI and a preferences store. addChargeCountByChargeId records each
 * purchase. sendChargeInfo reads every count, skips the upload if today's date is already stored,
 * and otherwise posts a JSON Bean on a background task. Only an "ok" reply stores today's date and
 * empties the file, so counts build up across days until an upload is accepted.
 */
package com.Cyvilio.DefendtheCook_1;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ChargeUtils {
	private String url = "http://stats.example/dcp/userInfoLog/receiverProps";
	private String gpid = null;
	private String imei = null;
	private String imsi = null;
	private String appPath = null;

	private SharedPreferences settings = null;

	/**
	 * Creates an empty charge.properties if none exists, so the later loads in
	 * addChargeCountByChargeId and queryAllChargeInfo find a file instead of failing. A creation
	 * failure is only printed, and construction goes on.
	 */
	public ChargeUtils(Context context, String gpid) {
		this.gpid = gpid;
		appPath = context.getApplicationContext().getFilesDir()
				.getAbsolutePath();
		File file = new File(appPath, "charge.properties");
		if (!file.exists()) {
			System.out.println("----file not exist!----");
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// An absent or empty IMSI becomes "000000", so the uploaded Bean always carries a
		// non-empty imsi; imei is stored as returned.
		imsi = mTelephonyMgr.getSubscriberId();
		if (imsi == null || imsi.equals(""))
			imsi = "000000";
		imei = mTelephonyMgr.getDeviceId();
		// This "settings" store holds only the date of the last accepted upload, under key "date".
		settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/**
	 * 通过ChargeId来对其计费次数加1
	 */
	public void addChargeCountByChargeId(String chargeId) {
		if (chargeId == null || chargeId.equals(""))
			return;

		try {

			Properties p = new Properties();
			FileInputStream in = new FileInputStream(appPath
					+ "/charge.properties");
			p.load(in);
			String value = p.getProperty(chargeId);
			if (value != null && !value.equals("")) {
				int intValue = Integer.valueOf(value);
				value = String.valueOf(intValue + 1);
				p.setProperty(chargeId, value);
			} else {
				p.setProperty(chargeId, "1");
			}
			FileOutputStream out = new FileOutputStream(appPath
					+ "/charge.properties");
			p.store(out, null);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs only after the server accepts an upload, so reported counts start again from zero and
	 * are not sent twice.
	 */
	private void clearAllChargeInfo(){
		try {

			Properties p = new Properties();
			FileInputStream in = new FileInputStream(appPath + "/charge.properties");
			p.load(in);
            p.clear();
			FileOutputStream out = new FileOutputStream(appPath
					+ "/charge.properties");
			p.store(out, null);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询所有计费项
	 */
	private List<SubitemBean> queryAllChargeInfo() {

		List<SubitemBean> list = new ArrayList<SubitemBean>();
		try {

			Properties p = new Properties();
			FileInputStream in = new FileInputStream(appPath
					+ "/charge.properties");
			p.load(in);
			@SuppressWarnings("unchecked")
			Enumeration<String> e = (Enumeration<String>) p.propertyNames();
			while (e.hasMoreElements()) {
				String key = e.nextElement();
				System.out.println("name:" + key + ",count:"
						+ p.getProperty(key));

				SubitemBean subBean = new SubitemBean();
				subBean.setName(key);
				subBean.setCount(Integer.parseInt(p.getProperty(key)));
				list.add(subBean);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return list;

	}

	/**
	 * Gives a day-level string such as "yyyy-MM-dd", so two calls on the same day compare equal
	 * and the daily check below works.
	 */
	private String getCurrentDateFormatByYYYYMMDD() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date currentDate = new Date(System.currentTimeMillis());
		String currentDateStr = formatter.format(currentDate);
		return currentDateStr;
	}

	private String getDateFromSharedPreference() {
		// Returns "" before any upload has succeeded, and that never equals a formatted date, so
		// the first call always tries to send.
		return settings.getString("date", "");
	}

	private void saveDateToSharedPreference() {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("date", getCurrentDateFormatByYYYYMMDD());
		editor.commit();
	}

	/**
	 * Call after construction. With nothing recorded it returns at once; otherwise it sends only
	 * when the stored date is not today's.
	 */
	public void sendChargeInfo() {

		List<SubitemBean> list = queryAllChargeInfo();
		System.out.println("list.size---->"+list.size());
		if (list.size() == 0)
			return;
		System.out.println("getCurrentDateFormatByYYYYMMDD---->"+getCurrentDateFormatByYYYYMMDD());
		System.out.println("getDateFromSharedPreference---->"+getDateFromSharedPreference());
		// The equals test decides here: the reference test only passes when the two strings are
		// different objects, and the equals test requires different text. A day with an accepted
		// upload therefore sends nothing more.
		if (getCurrentDateFormatByYYYYMMDD() != getDateFromSharedPreference()
				&& !getCurrentDateFormatByYYYYMMDD().equals(
						getDateFromSharedPreference())) {// 判断发送数据的日期是否一已经发送过
			Bean bean = new Bean();

			bean.setImei(imei);
			bean.setImsi(imsi);
			bean.setGpid(gpid);

			bean.setProps(list);

			String jsonString = JSON.toJSONString(bean);
			System.out.println("jsonString---->" + jsonString);
			new SendJsonTask().execute(jsonString);
		}
	}

	/**
	 * Posts the JSON to url on a worker thread and returns the reply's "result" field. It returns
	 * null for empty input or a network failure, and onPostExecute treats null as not accepted.
	 */
	private class SendJsonTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String jsonString = params[0];
			String uploadStatus = null;
			if (jsonString != null && !jsonString.equals("")) {

				HttpClient httpClient = new DefaultHttpClient();
				HttpPost request = new HttpPost(url);
				request.addHeader("Content-Type",
						"application/json; charset=UTF-8");
				try {
					request.setEntity(new StringEntity(jsonString, "utf-8"));
					HttpResponse response = httpClient.execute(request);
					String result = EntityUtils.toString(response.getEntity(),
							"utf-8");
					// 获取返回结果的json格式（result字段的值）
					uploadStatus = JSON.parseObject(result).getString("result");

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return uploadStatus;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			System.out.println("result---->" + result);
			// Only the exact string "ok" counts as success. Any other value leaves the date and
			// counts as they were, so the next sendChargeInfo call tries again.
			if ("ok".equals(result)) {// 发送成功
				saveDateToSharedPreference();
				clearAllChargeInfo();
			}
		}

	}

	/**
	 * One entry of the uploaded props list: a charge id and its purchase count, serialized by
	 * fastjson through its getters.
	 */
	public class SubitemBean {
		private String name;
		private Integer count;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Integer getCount() {
			return count;
		}

		public void setCount(Integer count) {
			this.count = count;
		}

	}

	/**
	 * Top-level JSON body of the upload: device identifiers, the gpid passed to the constructor,
	 * and the list of per-id counts.
	 */
	public class Bean {
		private String imei;
		private String imsi;
		private String gpid;
		private List<SubitemBean> props;

		public String getImei() {
			return imei;
		}

		public void setImei(String imei) {
			this.imei = imei;
		}

		public String getImsi() {
			return imsi;
		}

		public void setImsi(String imsi) {
			this.imsi = imsi;
		}

		public String getGpid() {
			return gpid;
		}

		public void setGpid(String gpid) {
			this.gpid = gpid;
		}

		public List<SubitemBean> getProps() {
			return props;
		}

		public void setProps(List<SubitemBean> props) {
			this.props = props;
		}
	}
}
