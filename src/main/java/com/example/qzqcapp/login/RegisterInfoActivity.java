/*
 * Collects a user's profile details, shows saved values from shared preferences and sends edits to
 * a remote service. onCreate makes one of two scroll views visible based on the saved user type
 * and wires the buttons. initSettings fills the fields and builds a chain of region spinners from
 * a local SQLite table, where each choice reloads the levels below it. A submit click checks the
 * email and birth date, then starts HttpThread, and httpServer posts two JSON bodies. The worker
 * reports back to handler by message code; the handler cancels the progress dialog and shows an
 * error or the success dialog, which either refetches the profile into preferences or sends the
 * user to LoginActivity.
 */
package com.example.qzqcapp.login;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.activity.ActivitySupport;
import com.example.database.DBManager;
import com.example.mode.MyAdapter;
import com.example.mode.MyListItem;
import com.example.qzqcapp.R;
import com.example.qzqcapp.tabhost.FirstActivity;
import com.example.util.ClassPathResource;
import com.example.util.HttpURLTools;
import com.example.util.JSONUtils;
import com.example.util.L;
import com.example.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RegisterInfoActivity extends ActivitySupport
{
	private static final String DEBUG_TAG = null;
	/**
	 * One of three message codes HttpThread sends to handler; success uses the bare literal 0 and
	 * a failed request uses 2.
	 */
	private static final int SUBMIT_ERROR = 1;
	/**
	 * onCreate makes only one of the two scroll views visible; info_perfect1 switches from
	 * ScrollViewfromuser to this one.
	 */
	private ScrollView ScrollViewfromschool;
	private SQLiteDatabase db;
	private DBManager dbm;
	private EditText info_QQ,info_address,info_birth,info_code,info_email,info_expand, info_realname
			,info_nikename;
	private TextView info_QQ1,info_address1,info_birth1,info_code1,info_email1,info_realname1,info_nikename1;
	private LinearLayout info_if_expand;
	private Button info_perfect,info_perfect1;
	private static final int REQUEST_TIMEOUT = 5 * 1000;// 设置请求超时5秒钟
	private static final int SO_TIMEOUT = 10 * 1000; // 设置等待数据超时时间10秒钟
	private TextView spinner_province1,spinner_city1,spinner_area1,spinner_street1,spinner_gender1;
	private ProgressDialog mDialog;
	private ScrollView ScrollViewfromuser;
	/**
	 * Reply body of the last profile post after brackets, braces, quotes and the "msg:" prefix are
	 * stripped; it is written in httpServer and read in HttpThread, both on the worker thread.
	 */
	private String responseMsg = "";
	private Spinner spinner_province = null;
	private Spinner spinner_city = null;
	private Spinner spinner_area = null;
	private Spinner spinner_street = null;
	private Spinner spinner_gender = null;

	/**
	 * Name and code of the current choice at each region level and for gender. The spinner
	 * listeners set them and httpServer sends them; each stays null until its listener fires.
	 */
	private String province = null;
	private String city = null;
	private String area = null;
	private String street = null;
	private String pcode_province = null;
	private String pcode_city = null;
	private String pcode_area = null;
	private String pcode_street = null;
	private String gender = null;
	private String pcode_gender = null;

	/**
	 * Title bar views: p_title shows the heading, b_return goes back and p_transform submits.
	 */
	private TextView p_title;
	private TextView b_return;
	private TextView p_transform;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUBMIT_ERROR:
				mDialog.cancel();
				DisplayToast("信息完善失败！");
				break;
			case 0:
				mDialog.cancel();
				showDialog();
				break;
			case 2:
				mDialog.cancel();
				Toast.makeText(getApplicationContext(), "URL验证失败！",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void onPause() {

		super.onPause();
	}

	/**
	 * Back is always consumed. If more than 2000 ms have passed since mExitTime, it opens
	 * FirstActivity on tab "4" when the saved usertype is non-empty or firstdialog is set, and
	 * otherwise opens LoginActivity. A second press within 2000 ms calls isExit instead.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {

				if (sp.getString("usertype", "") != null
						&& (!sp.getString("usertype", "").equals("") || sp
								.getBoolean("firstdialog", false))) {
					Intent intent = new Intent();
					intent.setClass(context, FirstActivity.class);
					intent.putExtra("CurrentTab", "4");
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent();
					intent.setClass(RegisterInfoActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				}

				// Records this press, so a repeat within 2000 ms takes the isExit branch.
				mExitTime = System.currentTimeMillis();
			} else {
				isExit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.login_infor_register);

		ScrollViewfromschool = (ScrollView) findViewById(R.id.ScrollViewfromschool);
		ScrollViewfromuser = (ScrollView) findViewById(R.id.ScrollViewfromuser);
		// Uses the same rule as the back key: a known user type or the firstdialog flag selects
		// the user view, and anything else selects the school view.
		if (sp.getString("usertype", "") != null
				&& (!sp.getString("usertype", "").equals("") || sp
						.getBoolean("firstdialog", false)))
			ScrollViewfromuser.setVisibility(View.VISIBLE);
		else
			ScrollViewfromschool.setVisibility(View.VISIBLE);

		// Must run before the listeners below, because it looks up b_return, p_transform and the
		// buttons they are set on.
		initSettings();

		b_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {

					if (sp.getString("usertype", "") != null
							&& (!sp.getString("usertype", "").equals("") || sp
									.getBoolean("firstdialog", false))) {
						// Disabling the button keeps a repeated tap from launching the activity a
						// second time before finish takes effect.
						b_return.setClickable(false);
						Intent intent = new Intent();
						intent.setClass(context, FirstActivity.class);
						intent.putExtra("CurrentTab", "4");
						startActivity(intent);
						finish();
					} else {
						b_return.setClickable(false);
						Intent intent = new Intent();
						intent.setClass(RegisterInfoActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					}
				} catch (Exception e) {
					Log.e(DEBUG_TAG, e.toString());
				}
			}
		});

		p_transform.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Submission is refused when the email field holds text that is not an email
					// address, or the birth date has fewer than three "-"-separated parts. Empty
					// fields go on to submit.
					if (!info_email.getText().toString().equals("")
							&& !ClassPathResource.isEmail(info_email.getText().toString())) {
						DisplayToast("请输入正确email");
					} else if (!info_birth.getText().toString().equals("")
							&& info_birth.getText().toString().split("-").length < 3) {
						DisplayToast("请输入正确出生日期");
					} else {
						// The spinner's gender name and code are saved before the worker thread
						// starts. httpServer sends the name saved under "childgender".
						sp.edit().putString("childgender", gender).commit();
						sp.edit().putString("childgendercod", pcode_gender)
								.commit();

						// A new dialog is made on each submit; the handler cancels whichever one
						// mDialog points to when the result arrives.
						mDialog = new ProgressDialog(RegisterInfoActivity.this);
						mDialog.setTitle("提示");
						mDialog.setMessage("正在提交详细信息，请稍等……");
						mDialog.show();
						// The network call runs off the main thread, and its outcome comes back
						// only through handler.
						Thread submitThread = new Thread(new HttpThread());
						submitThread.start();
					}
				} catch (Exception e) {
					Log.e(DEBUG_TAG, e.toString());
				}
			}
		});

		info_perfect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Uses the same checks and submit path as the p_transform handler above.
					if (!info_email.getText().toString().equals("")
							&& !ClassPathResource.isEmail(info_email.getText().toString())) {
						DisplayToast("请输入正确email");
					} else if (!info_birth.getText().toString().equals("")
							&& info_birth.getText().toString().split("-").length < 3) {
						DisplayToast("请输入正确出生日期");
					} else {
						sp.edit().putString("childgender", gender).commit();
						sp.edit().putString("childgendercod", pcode_gender)
								.commit();

						mDialog = new ProgressDialog(RegisterInfoActivity.this);
						mDialog.setTitle("提示");
						mDialog.setMessage("正在提交详细信息，请稍等……");
						mDialog.show();
						Thread submitThread = new Thread(new HttpThread());
						submitThread.start();
					}
				} catch (Exception e) {
					Log.e(DEBUG_TAG, e.toString());
				}
			}
		});

		// Only swaps the two scroll views; nothing is saved or sent.
		info_perfect1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					ScrollViewfromuser.setVisibility(View.GONE);
					ScrollViewfromschool.setVisibility(View.VISIBLE);
					
				} catch (Exception e) {
					Log.e(DEBUG_TAG, e.toString());
				}
			}
		});
	}

	/**
	 * Each MyListItem carries a display name and a code; the gender listener stores both in gender
	 * and pcode_gender.
	 */
	public void initspinner_gender() {
		List<MyListItem> listData = new ArrayList<MyListItem>();
		listData.add(new MyListItem("王子", "男", ""));
		listData.add(new MyListItem("公主", "女", ""));
		MyAdapter adapter = new MyAdapter(this, listData);
		spinner_gender.setAdapter(adapter);
		spinner_gender
				.setOnItemSelectedListener(new SpinnerOnSelectedListener_gender());
	}

	/**
	 * Looks up the views and loads their text from shared preferences. A missing key shows as "".
	 */
	private void initSettings() {
		p_title = (TextView)findViewById(R.id.title);
		p_title.setText("我的资料");
		b_return = (TextView)findViewById(R.id.back);
		p_transform = (TextView)findViewById(R.id.transform);
		p_transform.setText("完成");

		TextView info_username = (TextView) findViewById(R.id.info_username);
		TextView info_username1 = (TextView) findViewById(R.id.info_username1);
		LinearLayout info_login = (LinearLayout) findViewById(R.id.info_login);
		// The login row and the saved username appear only when firstdialog is set.
		if (sp.getBoolean("firstdialog", false)) {
			info_login.setVisibility(View.VISIBLE);
			info_username.setText(sp.getString("username", ""));
			info_username1.setText(sp.getString("username", ""));
		} else {
			info_login.setVisibility(View.GONE);
		}

		spinner_province = (Spinner) findViewById(R.id.province);
		spinner_city = (Spinner) findViewById(R.id.city);
		spinner_area = (Spinner) findViewById(R.id.area);
		spinner_street = (Spinner) findViewById(R.id.street);
		spinner_gender = (Spinner) findViewById(R.id.info_gender);

		spinner_province1 = (TextView) findViewById(R.id.province1);
		spinner_province1.setText(sp.getString("home_province", ""));
		spinner_city1 = (TextView) findViewById(R.id.city1);
		spinner_city1.setText(sp.getString("home_city", ""));
		spinner_area1 = (TextView) findViewById(R.id.area1);
		spinner_area1.setText(sp.getString("home_area", ""));
		spinner_street1 = (TextView) findViewById(R.id.street1);
		spinner_street1.setText(sp.getString("home_street", ""));
		spinner_gender1 = (TextView) findViewById(R.id.info_gender1);
		spinner_gender1.setText(sp.getString("childgender", ""));

		spinner_province.setPrompt("省");
		spinner_city.setPrompt("城市");
		spinner_area.setPrompt("地区");
		spinner_street.setPrompt("街道");

		info_realname = (EditText) findViewById(R.id.info_realname);
		info_realname1 = (TextView) findViewById(R.id.info_realname1);
		info_realname1.setText(sp.getString("realname", ""));
		info_address = (EditText) findViewById(R.id.info_address);
		info_address1 = (TextView) findViewById(R.id.info_address1);
		info_address1.setText(sp.getString("address", ""));

		info_birth = (EditText) findViewById(R.id.info_birth);
		info_birth1 = (TextView) findViewById(R.id.info_birth1);
		info_birth1.setText(sp.getString("birth", ""));
		info_perfect = (Button) findViewById(R.id.info_perfect);
		info_perfect1 = (Button) findViewById(R.id.info_perfect1);

		info_QQ = (EditText) findViewById(R.id.info_QQ);
		info_QQ1 = (TextView) findViewById(R.id.info_QQ1);
		info_QQ1.setText(sp.getString("QQ", ""));
		info_email = (EditText) findViewById(R.id.info_email);
		info_email1 = (TextView) findViewById(R.id.info_email1);
		info_email1.setText(sp.getString("email", ""));

		info_expand = (EditText) findViewById(R.id.info_expand);
		info_if_expand = (LinearLayout) findViewById(R.id.info_if_expand);
		// When ifextend is true, this hides the row holding info_expand, whose text httpServer
		// still sends as invitecode.
		if (sp.getBoolean("ifextend", false))
			info_if_expand.setVisibility(View.GONE);
		else
			info_if_expand.setVisibility(View.VISIBLE);

		info_nikename = (EditText) findViewById(R.id.info_nikename);
		info_nikename1 = (TextView) findViewById(R.id.info_nikename1);
		// A saved value of "NULL" or "" leaves both fields blank, so the literal text NULL is not
		// shown.
		if ((sp.getString("nikename", "") != null)
				&& (!(sp.getString("nikename", "").equals("NULL")))
				&& (!(sp.getString("nikename", "").equals("")))) {
			info_nikename.setText(sp.getString("nikename", ""));
			info_nikename1.setText(sp.getString("nikename", ""));
		}

		info_code = (EditText) findViewById(R.id.info_code);
		info_code1 = (TextView) findViewById(R.id.info_code1);
		if ((sp.getString("code", "") != null)
				&& (!(sp.getString("code", "").equals("NULL")))
				&& (!(sp.getString("code", "").equals("")))) {
			info_code.setText(sp.getString("code", ""));
			info_code1.setText(sp.getString("code", ""));
		}

		// The province spinner is loaded first, because its listener fills the city, area and
		// street spinners.
		initspinner_province();
		initspinner_gender();
	}

	/**
	 * Builds the province list from rows whose leve is "1", after a placeholder entry whose code
	 * is "", and attaches the listener that cascades downward. The code is found by column name,
	 * while the name is read from column index 3 as bytes and decoded as UTF-8.
	 */
	public void initspinner_province() {
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		List<MyListItem> listData = new ArrayList<MyListItem>();
		listData.add(new MyListItem("请选择省份", "", ""));
		Cursor c = null;
		try {
			String sql = "select * from tb_prov_city_area_street where leve=\"1\"";
			c = db.rawQuery(sql, null);
			c.moveToFirst();
			// The loop adds every row except the last, and the statements after it add the last
			// row, so each row is added once; a single-row result skips the loop. With no rows,
			// moveToFirst fails and the first read throws, so the empty catch leaves only the
			// placeholder. Any other read failure likewise keeps only the rows added so far.
			while (!c.isLast()) {
				String code = c.getString(c.getColumnIndex("code"));
				byte[] pname = c.getBlob(3);// 将字段name的值保存到二进制数组中
				String name = new String(pname, "utf-8");// 将二进制数组中的值转换为字符串
				listData.add(new MyListItem(name, code, ""));
				c.moveToNext();
			}
			String code = c.getString(c.getColumnIndex("code"));
			byte[] pname = c.getBlob(3);// 将字段name的值保存到二进制数组中
			String name = new String(pname, "utf-8");// 将二进制数组中的值转换为字符串
			listData.add(new MyListItem(name, code, ""));
		} catch (Exception e) {
		}
		if (c != null) {
			c.close();
		}
		// Closed after the cursor; each spinner load opens its own connection through a new
		// DBManager.
		dbm.closeDatabase();
		db.close();
		MyAdapter adapter = new MyAdapter(this, listData);
		spinner_province.setAdapter(adapter);
		spinner_province
				.setOnItemSelectedListener(new SpinnerOnSelectedListener_province());
	}

	/**
	 * Loads the rows whose parentId equals pcode, after a placeholder whose code is "". Setting
	 * the new adapter replaces any earlier city choice. Rows are read the same way as in
	 * initspinner_province.
	 */
	public void initspinner_city(String pcode) {
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		List<MyListItem> listData = new ArrayList<MyListItem>();
		listData.add(new MyListItem("请选择城市", "", ""));
		Cursor c = null;
		try {
			String sql = "select * from tb_prov_city_area_street where parentId = ?";
			c = db.rawQuery(sql, new String[] { pcode });
			c.moveToFirst();
			while (!c.isLast()) {
				String code = c.getString(c.getColumnIndex("code"));
				byte[] pname = c.getBlob(3);// 将字段name的值保存到二进制数组中
				String name = new String(pname, "utf-8");// 将二进制数组中的值转换为字符串
				listData.add(new MyListItem(name, code, ""));
				c.moveToNext();
			}
			String code = c.getString(c.getColumnIndex("code"));
			byte[] pname = c.getBlob(3);// 将字段name的值保存到二进制数组中
			String name = new String(pname, "utf-8");// 将二进制数组中的值转换为字符串
			listData.add(new MyListItem(name, code, ""));
		} catch (Exception e) {
		}
		if (c != null) {
			c.close();
		}
		dbm.closeDatabase();
		db.close();
		MyAdapter adapter = new MyAdapter(this, listData);
		spinner_city.setAdapter(adapter);
		spinner_city
				.setOnItemSelectedListener(new SpinnerOnSelectedListener_city());
	}

	/**
	 * Follows the same pattern for the area level, keyed by the parent code passed in.
	 */
	public void initspinner_area(String pcode) {
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		List<MyListItem> listData = new ArrayList<MyListItem>();
		listData.add(new MyListItem("请选择区/县", "", ""));
		Cursor c = null;
		try {
			String sql = "select * from tb_prov_city_area_street where parentId = ?";
			c = db.rawQuery(sql, new String[] { pcode });
			c.moveToFirst();
			while (!c.isLast()) {
				String code = c.getString(c.getColumnIndex("code"));
				byte[] pname = c.getBlob(3);// 将字段name的值保存到二进制数组中
				String name = new String(pname, "utf-8");// 将二进制数组中的值转换为字符串
				listData.add(new MyListItem(name, code, ""));
				c.moveToNext();
			}
			String code = c.getString(c.getColumnIndex("code"));
			byte[] pname = c.getBlob(3);// 将字段name的值保存到二进制数组中
			String name = new String(pname, "utf-8");// 将二进制数组中的值转换为字符串
			listData.add(new MyListItem(name, code, ""));
		} catch (Exception e) {
		}
		if (c != null) {
			c.close();
		}
		dbm.closeDatabase();
		db.close();
		MyAdapter adapter = new MyAdapter(this, listData);
		spinner_area.setAdapter(adapter);
		spinner_area
				.setOnItemSelectedListener(new SpinnerOnSelectedListener_area());
	}

	/**
	 * Follows the same pattern for the street level, keyed by the parent code passed in.
	 */
	public void initspinner_street(String pcode) {
		dbm = new DBManager(this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		List<MyListItem> listData = new ArrayList<MyListItem>();
		listData.add(new MyListItem("请选择街道", "", ""));
		Cursor c = null;
		try {
			String sql = "select * from tb_prov_city_area_street where parentId = ?";
			c = db.rawQuery(sql, new String[] { pcode });
			c.moveToFirst();
			while (!c.isLast()) {
				String code = c.getString(c.getColumnIndex("code"));
				byte[] pname = c.getBlob(3);// 将字段name的值保存到二进制数组中
				String name = new String(pname, "utf-8");// 将二进制数组中的值转换为字符串
				listData.add(new MyListItem(name, code, ""));
				c.moveToNext();
			}
			String code = c.getString(c.getColumnIndex("code"));
			byte[] pname = c.getBlob(3);// 将字段name的值保存到二进制数组中
			String name = new String(pname, "utf-8");// 将二进制数组中的值转换为字符串
			listData.add(new MyListItem(name, code, ""));
		} catch (Exception e) {
		}
		if (c != null) {
			c.close();
		}
		dbm.closeDatabase();
		db.close();
		MyAdapter adapter = new MyAdapter(this, listData);
		spinner_street.setAdapter(adapter);
		spinner_street
				.setOnItemSelectedListener(new SpinnerOnSelectedListener_street());
	}

	/**
	 * A province choice reloads all three lower spinners with the province code. Each new adapter
	 * comes with its own listener, so later choices cascade further. Picking the placeholder
	 * passes code "" as parentId.
	 */
	class SpinnerOnSelectedListener_province implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> adapterView, View view, int position,
				long id) {
			province = ((MyListItem) adapterView.getItemAtPosition(position)).getName();
			pcode_province = ((MyListItem) adapterView.getItemAtPosition(position))
					.getPcode();
			initspinner_city(pcode_province);
			initspinner_area(pcode_province);
			initspinner_street(pcode_province);
		}

		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}

	/**
	 * A city choice rebuilds area and street from the city's code and leaves the province
	 * untouched.
	 */
	class SpinnerOnSelectedListener_city implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> adapterView, View view, int position,
				long id) {
			city = ((MyListItem) adapterView.getItemAtPosition(position)).getName();
			pcode_city = ((MyListItem) adapterView.getItemAtPosition(position)).getPcode();
			initspinner_area(pcode_city);
			initspinner_street(pcode_city);
		}

		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}

	class SpinnerOnSelectedListener_area implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> adapterView, View view, int position,
				long id) {
			area = ((MyListItem) adapterView.getItemAtPosition(position)).getName();
			pcode_area = ((MyListItem) adapterView.getItemAtPosition(position)).getPcode();
			initspinner_street(pcode_area);
		}

		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}

	/**
	 * Street is the lowest level, so this listener only records the choice.
	 */
	class SpinnerOnSelectedListener_street implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> adapterView, View view, int position,
				long id) {
			street = ((MyListItem) adapterView.getItemAtPosition(position)).getName();
			pcode_street = ((MyListItem) adapterView.getItemAtPosition(position))
					.getPcode();
		}

		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}

	/**
	 * gender holds the display name and pcode_gender the code; the submit handlers copy both into
	 * preferences.
	 */
	class SpinnerOnSelectedListener_gender implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> adapterView, View view, int position,
				long id) {
			gender = ((MyListItem) adapterView.getItemAtPosition(position)).getName();
			pcode_gender = ((MyListItem) adapterView.getItemAtPosition(position))
					.getPcode();

		}

		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}

	/**
	 * Each call makes a new client with a 5 s connect timeout and a 10 s read timeout. A timeout
	 * throws inside execute, and httpServer then returns false.
	 */
	public HttpClient getHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		return httpClient;
	}

	/**
	 * Runs on the worker thread and returns true only when the profile post answers HTTP 200,
	 * leaving the stripped body in responseMsg. Any exception, including a timeout, is printed and
	 * yields false, which HttpThread reports as code 2.
	 */
	private boolean httpServer() {
		boolean registerValidate = false;
		String urlStr = getString(R.string.centerfirst)
				+ getString(R.string.user_detailed);
		HttpPost request = new HttpPost(urlStr);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {

			JSONObject ClientKey = new JSONObject();
			ClientKey.put("appcode", "YOUR_APP_CODE");
			ClientKey.put("appsecret", "YOUR_APP_SECRET");
			ClientKey.put("openid", sp.getString("openid", ""));
			ClientKey.put("nikename", info_nikename.getText().toString());

			ClientKey.put("realname", info_realname.getText().toString());
			// childgender is the gender the click handlers saved under "childgender".
			ClientKey.put("childgender", sp.getString("childgender", ""));
			// The date has at least three "-"-separated parts, which the click handlers check. For
			// example, "2010-05-01" gives year "2010", month "05", day "01".
			if (!(info_birth.getText().toString()).equals("")) {
				String s = info_birth.getText().toString();
				String[] date = s.split("-");
				ClientKey.put("birthyear", date[0]);
				ClientKey.put("birthmonth", date[1]);
				ClientKey.put("birthday", date[2]);
			}
			// Region codes and names are the ones last chosen in the spinners. A level never
			// chosen is still null, and org.json drops a key whose value is null.
			ClientKey.put("resideprovincecode", pcode_province);
			ClientKey.put("resideprovince", province);
			ClientKey.put("residecitycode", pcode_city);
			ClientKey.put("residecity", city);
			ClientKey.put("residedistcode", pcode_area);
			ClientKey.put("residedist", area);
			ClientKey.put("residestreetcode", pcode_street);
			ClientKey.put("residestreet", street);
			ClientKey.put("userqq", info_QQ.getText().toString());
			ClientKey.put("address", info_address.getText().toString());
			ClientKey.put("postcode", info_code.getText().toString());
			String content = String.valueOf(ClientKey);

			// Email and invite code go in a separate body to the user_best endpoint, sent before
			// the profile. The return value depends only on the later profile request.
			JSONObject ClientKey_email = new JSONObject();
			ClientKey_email.put("appcode", "YOUR_APP_CODE");
			ClientKey_email.put("appsecret", "YOUR_APP_SECRET");
			ClientKey_email.put("openid", sp.getString("openid", ""));
			ClientKey_email.put("email", info_email.getText().toString());
			ClientKey_email.put("invitecode", info_expand.getText().toString());
			String content_email = String.valueOf(ClientKey_email);

			L.i(getString(R.string.centerfirst)
					+ getString(R.string.user_best), content_email);
			HttpURLTools.HttpPostServer(getString(R.string.centerfirst)
					+ getString(R.string.user_best), "json", content_email);

			// The profile JSON travels as the single form field "json", URL-encoded as UTF-8.
			params.add(new BasicNameValuePair("json", content));
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = getHttpClient().execute(request);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				registerValidate = true;
				responseMsg = EntityUtils.toString(response.getEntity());
				// Stripping every bracket, brace and quote, and then "msg:", reduces a reply such
				// as [{"msg":"error"}] to error, which HttpThread compares against. A reply with
				// more members keeps them joined by commas: {"msg":"ok","id":5} becomes ok,id:5.
				responseMsg = responseMsg.replace("[", "");
				responseMsg = responseMsg.replace("]", "");
				responseMsg = responseMsg.replace("{", "");
				responseMsg = responseMsg.replace("}", "");
				StringBuffer result = new StringBuffer();
				for (int i = 0; i < responseMsg.length(); i++) {
					char c = responseMsg.charAt(i);
					if (c != '\"') {
						result.append(c);
					}
				}
				responseMsg = result.toString();
				String prefix = "msg:";
				responseMsg = responseMsg.replace(prefix, "");
		        Log.i("responseMsg", responseMsg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return registerValidate;

	}
	
	/**
	 * When firstdialog is set, confirming clears the saved profile keys, fetches the profile
	 * again, stores it and opens FirstActivity on tab "4". Otherwise confirming sends the user to
	 * LoginActivity.
	 */
	private void showDialog() {
		if (sp.getBoolean("firstdialog", false)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("恭喜您，已经完善信息，您将的到我们更好的服务！");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					// Clearing first means any key the later fetch does not write keeps "" instead
					// of an older value.
					sp.edit().putString("birth","").commit();
					sp.edit().putString("email","").commit();
					sp.edit().putString("home_province","").commit();
					sp.edit().putString("home_city","").commit();
					sp.edit().putString("home_area","").commit();
					sp.edit().putString("home_street","").commit();
					sp.edit().putString("home_provincecode","").commit();
					sp.edit().putString("home_citycode","").commit();
					sp.edit().putString("home_areaid","").commit();
					sp.edit().putString("home_streetcode","").commit();
					sp.edit().putString("address","").commit();
					sp.edit().putString("QQ","").commit();
					sp.edit().putString("code","").commit();
					dialog.dismiss();

					try {
						String url = getString(R.string.schoolfirst)
								+ getString(R.string.get_user_school);
						JSONObject ClientKey = new JSONObject();
						ClientKey.put("appcode", "YOUR_APP_CODE");
						ClientKey.put("appsecret", "YOUR_APP_SECRET");
						ClientKey.put("openid", sp.getString("openid", ""));

						String content = String.valueOf(ClientKey);
						L.i(url, content);
						HttpURLTools httppost = new HttpURLTools(
								RegisterInfoActivity.this);
						httppost.HttpPost(url, "json", content,
								new HttpURLTools.HttpPostCallback() {

									@Override
									public void HttpPost(
											String responseMsg) {
										// Square brackets are removed from the reply before its
										// "msg" member is read; that member is then parsed again
										// for each field below.
										String msg = JSONUtils
												.getString(
														responseMsg.replace(
																"[", "")
																.replace(
																		"]",
																		""),
														"msg", "");
										// A usertype of "1" stores the name as childname in the
										// "userdata" file through SPUtils. Any other value stores
										// it as realname.
										if (JSONUtils
												.getString(msg, "usertype", "")
												.equals("1")) {
											SPUtils.put(
													"userdata",
													context,
													"childname",
													JSONUtils
															.getString(
																	msg, "name",
																	""));
										} else {
											sp.edit()
													.putString(
															"realname",
															JSONUtils.getString(
																	msg, "name",
																	"")).commit();
										}
										// Each field below falls back to "" or false when missing,
										// overwriting the value cleared above.
										sp.edit()
												.putString(
														"birth",
														JSONUtils
																.getString(msg,
																		"birthday",
																		"")).commit();
										sp.edit()
												.putString(
														"email",
														JSONUtils
																.getString(msg,
																		"email",
																		"")).commit();
										sp.edit()
												.putBoolean(
														"ifextend",
														JSONUtils
																.getBoolean(
																		msg,
																		"ifextend",
																		false))
												.commit();
										sp.edit()
												.putString(
														"home_province",
														JSONUtils
																.getString(msg,
																		"resideprovince",
																		"")).commit();
										sp.edit()
												.putString(
														"home_city",
														JSONUtils
																.getString(msg,
																		"residecity",
																		"")).commit();
										sp.edit()
												.putString(
														"home_area",
														JSONUtils
																.getString(msg,
																		"residedist",
																		"")).commit();
										sp.edit()
												.putString(
														"home_street",
														JSONUtils
																.getString(msg,
																		"residestreet",
																		"")).commit();

										sp.edit()
												.putString(
														"home_provincecode",
														JSONUtils
																.getString(
																		msg,
																		"resideprovincecode",
																		"")).commit();
										sp.edit()
												.putString(
														"home_citycode",
														JSONUtils
																.getString(
																		msg,
																		"residecitycode",
																		"")).commit();
										sp.edit()
												.putString(
														"home_areaid",
														JSONUtils
																.getString(
																		msg,
																		"residedistcode",
																		"")).commit();
										sp.edit()
												.putString(
														"home_streetcode",
														JSONUtils
																.getString(
																		msg,
																		"residestreetcode",
																		"")).commit();

										sp.edit()
												.putString(
														"address",
														JSONUtils.getString(msg,
																"address", ""))
												.commit();
										sp.edit()
												.putString(
														"QQ",
														JSONUtils.getString(msg,
																"userqq", ""))
												.commit();
										sp.edit()
												.putString(
														"code",
														JSONUtils.getString(msg,
																"postcode", ""))
												.commit();

										sp.edit()
												.putString(
														"nikename",
														JSONUtils.getString(
																msg, "nikename",
																"")).commit();
										// Leaving the activity happens only inside this callback,
										// so the activity stays open until the fetch answers.
										Intent intent = new Intent();
										intent.setClass(
												context,
												FirstActivity.class);
										intent.putExtra("CurrentTab", "4");
										startActivity(intent);
										finish();

									}
								});
					} catch (Exception e) {
						Log.e(DEBUG_TAG, e.toString());
					}
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("恭喜您，已经完善信息，请登陆");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(RegisterInfoActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * Shows title as the message; confirming opens FirstActivity on tab "0".
	 */
	private void showDialog(String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(title);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(RegisterInfoActivity.this, FirstActivity.class);
				intent.putExtra("CurrentTab", "0");
				startActivity(intent);
				finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Turns the result of httpServer into a handler code: 2 when it returned false, SUBMIT_ERROR
	 * when the stripped reply is exactly "error", and 0 otherwise, which leads to showDialog.
	 */
	class HttpThread implements Runnable {
		// 新建一个http请求任务，将结果发送给handler
		public void run() {
			boolean registerValidate = httpServer();
			Message msg = handler.obtainMessage();
			if (registerValidate) {
				// The comparison is on the whole stripped text, so a reply like msg:error,id:5
				// becomes error,id:5 and takes the success path.
				if (responseMsg.equals("error")) {
					msg.what = SUBMIT_ERROR;
					handler.sendMessage(msg);
				} else {
					msg.what = 0;
					handler.sendMessage(msg);
				}

			} else {
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}
	}
}
