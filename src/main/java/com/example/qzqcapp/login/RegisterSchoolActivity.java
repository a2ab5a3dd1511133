/*
 * Lets a user bind an account to a kindergarten school and class. Cascading spinners are filled
 * from the local tb_prov_city_area_street table for province, city, area and street, and from
 * server requests for schools and classes; each selection reloads the lists below it and records
 * names and codes in fields. Submitting runs RegisterThread, which calls registerServer off the
 * main thread and reports a result code to handler. On success, handler either refreshes the
 * stored binding from the server and opens FirstActivity, or offers RegisterInfoActivity. Stored
 * preferences decide whether the screen shows a summary of an existing binding or the blank form,
 * and where back navigation leads.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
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
import com.example.util.HttpURLTools;
import com.example.util.HttpURLTools.HttpPostCallback;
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
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSchoolActivity extends ActivitySupport {
	/**
	 * Connection timeout in milliseconds (5 * 1000 = 5000), applied by getHttpClient; SO_TIMEOUT
	 * below is the socket read timeout of 10 * 1000 = 10000 ms.
	 */
	private static final int REQUEST_TIMEOUT = 5 * 1000;
	private static final int SO_TIMEOUT = 10 * 1000;
	/**
	 * Each of the province, city, area and street loaders replaces this with a fresh DBManager.
	 * Each loader opens it, queries and closes it before returning, so neither field holds an open
	 * connection between calls.
	 */
	private DBManager dbm;
	private SQLiteDatabase db;
	private static final String DEBUG_TAG = null;
	private TextView b_return, p_title, p_transform;
	private EditText school_childname;
	private Button school_perfect,school_perfect1;
	private TextView name1,name,spinner_province1,spinner_city1,spinner_area1,spinner_street1,spinner_school_usertypes1;
	private TextView spinner_school1,spinner_class1,school_childname1;
	private ScrollView scrollViewfromregister,scrollViewfromuser;
	private Spinner spinner_province = null;
	private Spinner spinner_city = null;
	private Spinner spinner_area = null;
	private Spinner spinner_street = null;
	private Spinner spinner_school_usertypes = null;
	private Spinner spinner_school = null;
	private Spinner spinner_class = null;
	/**
	 * Display names of the current selections, written by the matching spinner listeners.
	 */
	private String province = null;
	private String city = null;
	private String area = null;
	private String street = null;
	private String types = null;
	/**
	 * Codes of the selected user type, class and school; registerServer sends them as auth_type,
	 * classid and schoolid.
	 */
	private String pcode_types = null;
	private String pcode_class = null;
	private String pcode_school = null;
    private String school = null;
    private String classs = null;
	/**
	 * Message codes handled by handler: SUBMIT_ERROR (1) for an "error" reply, 0 for any other
	 * HTTP 200 reply, and 2 for a non-200 status or a request that threw.
	 */
	private static final int SUBMIT_ERROR = 1;
	private ProgressDialog mDialog;
	/**
	 * Written by registerServer on the worker thread and read right afterwards by RegisterThread
	 * on that same thread. It holds the reply body with brackets, braces, quotes and "msg:"
	 * removed.
	 */
	private String responseMsg = "";

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * When more than 2000 ms have passed since mExitTime, the back key leaves to FirstActivity tab
	 * "4" for an already set-up user, or to LoginActivity otherwise. A second press within 2000 ms
	 * goes to isExit. Returning true consumes the key, so the default back handling does not also
	 * run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				// The same test appears in onCreate, the back button and handler: a user counts as
				// set up when the stored usertype is non-empty or the firstdialog flag is true.
				if (sp.getString("usertype", "") != null && (!sp.getString("usertype", "").equals("") || sp.getBoolean("firstdialog", false))) {
					Intent intent = new Intent();
					intent.setClass(context,FirstActivity.class);
					intent.putExtra("CurrentTab", "4");
					startActivity(intent);
					RegisterSchoolActivity.this.finish();
				} else {
					Intent intent = new Intent();
					intent.setClass(RegisterSchoolActivity.this,LoginActivity.class);
					startActivity(intent);
					RegisterSchoolActivity.this.finish();
				}
				// Recording the time makes a second press within the next 2000 ms take the isExit
				// branch.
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
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_school_register);
		scrollViewfromregister =  (ScrollView)findViewById(R.id.scrollViewfromregister);
		scrollViewfromuser =  (ScrollView)findViewById(R.id.scrollViewfromuser);
		p_transform = (TextView) findViewById(R.id.transform);
		// Picks one of two panels. An already set-up user sees the read-only summary of the stored
		// binding. A new user sees the blank form, and the transform label reads "跳过" (skip).
		if (sp.getString("usertype", "") != null && (!sp.getString("usertype", "").equals("") || sp.getBoolean("firstdialog", false))) {
			scrollViewfromuser.setVisibility(ScrollView.VISIBLE);
		}else{
			scrollViewfromregister.setVisibility(ScrollView.VISIBLE);
			p_transform.setText("跳过");
			
		}
		
		
		// 数据库中获取数据
		initSettings();
		// 返回
		b_return.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					if (sp.getString("usertype", "") != null && (!sp.getString("usertype", "").equals("") || sp.getBoolean("firstdialog", false)) ) {
						// Disabling the view keeps a second tap from starting another activity
						// while this one finishes.
						b_return.setClickable(false);
						Intent intent = new Intent();
						intent.setClass(context,
								FirstActivity.class);
						intent.putExtra("CurrentTab", "4");
						startActivity(intent);
						RegisterSchoolActivity.this.finish();
					}  else {
						b_return.setClickable(false);
						Intent intent = new Intent();
						intent.setClass(RegisterSchoolActivity.this,
								LoginActivity.class);
						startActivity(intent);
						RegisterSchoolActivity.this.finish();
					}
				} catch (Exception e) {
					Log.e(DEBUG_TAG, e.toString());
				}
			}
		});

		// 填写个人信息
		p_transform.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					// With a stored usertype, the user goes straight to RegisterInfoActivity.
					// Otherwise a dialog warns that skipping leaves no kindergarten bound, and
					// only the positive button continues; the negative button just closes the
					// dialog.
					if(sp.getString("usertype", "")!=null && !sp.getString("usertype","").equals("")){
						Intent intent = new Intent();
						intent.setClass(RegisterSchoolActivity.this,RegisterInfoActivity.class);
						startActivity(intent);
						RegisterSchoolActivity.this.finish();
					}else{
						AlertDialog.Builder builder = new AlertDialog.Builder(
								RegisterSchoolActivity.this);
						builder.setTitle("提示");
						builder.setMessage("您还没有绑定幼儿园，将不能享受幼儿园服务，您确定要跳过？");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										Intent intent = new Intent();
										intent.setClass(
												RegisterSchoolActivity.this,
												RegisterInfoActivity.class);
										startActivity(intent);
										RegisterSchoolActivity.this.finish();
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										dialog.dismiss();
										
									}
								});
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				
				} catch (Exception e) {
					Log.e(DEBUG_TAG, e.toString());
				}
			}
		});

		// 完善信息
		school_perfect.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {
					// Checks run in order: an empty name first, then a class still at "请选择班级",
					// which is the placeholder that initspinner_class puts at position 0.
					if (TextUtils.isEmpty(school_childname.getText()
							.toString())) {
						DisplayToast("姓名为必填项目，请填写");
					} else if (classs.equals("请选择班级")) {
						DisplayToast("请将详细的班级信息填全！");
					} else {
						// The network call must not run on the main thread, so RegisterThread does
						// it. handler cancels this dialog for every code RegisterThread sends.
						mDialog = new ProgressDialog(RegisterSchoolActivity.this);
						mDialog.setTitle("提交");
						mDialog.setMessage("正在验证幼儿园，请稍后...");
						mDialog.show();
						Thread submitThread = new Thread(new RegisterThread());
						submitThread.start();
					}
				} catch (Exception e) {
					Log.e(DEBUG_TAG, e.toString());
				}
			}
		});
		//重新填写
		school_perfect1.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {
					// Swaps the summary for the editable form so an already bound user can choose
					// a new school and class.
					scrollViewfromuser.setVisibility(ScrollView.GONE);
					scrollViewfromregister.setVisibility(ScrollView.VISIBLE);
				} catch (Exception e) {
					Log.e(DEBUG_TAG, e.toString());
				}
			}
		});
	}

	/**
	 * 初始化
	 */

	private void initSettings() {
		// Looks up the views and fills the read-only summary from stored preferences. It then
		// loads the province list and the user type list.
		p_title = (TextView) findViewById(R.id.title);
		p_title.setText("我的幼儿园");
		b_return = (TextView) findViewById(R.id.back);
		name1 = (TextView) findViewById(R.id.name1);
		
		
		school_perfect = (Button) findViewById(R.id.school_perfect);
		school_perfect1= (Button) findViewById(R.id.school_perfect1);
		school_childname = (EditText) findViewById(R.id.school_childname);
		school_childname1= (TextView) findViewById(R.id.school_childname1);
		// The stored childname takes priority over realname for prefilling the name field and the
		// summary. childname is a student's name (usertype "1"), realname a teacher's.
		if(sp.getString("childname", "")!=null && !sp.getString("childname","").equals("")){
			school_childname.setText(sp.getString("childname", ""));
			name1.setText("学生姓名");
			school_childname1.setText(sp.getString("childname", ""));
		}else if(sp.getString("realname", "")!=null && !sp.getString("realname","").equals("")){
			school_childname.setText(sp.getString("realname", ""));
			name1.setText("老师姓名");
			school_childname1.setText(sp.getString("realname", ""));
		}
		spinner_province1 = (TextView) findViewById(R.id.province1);
		spinner_province1.setText(sp.getString("province", ""));
		spinner_city1 = (TextView) findViewById(R.id.city1);
		spinner_city1.setText(sp.getString("city", ""));
		spinner_area1 = (TextView) findViewById(R.id.area1);
		spinner_area1.setText(sp.getString("area", ""));
		spinner_street1 = (TextView) findViewById(R.id.street1);
		spinner_street1.setText(sp.getString("street", ""));
		spinner_school_usertypes1 = (TextView) findViewById(R.id.school_usertypes1);
		// The summary maps stored usertype "2" to teacher and "3" to administrator; any other
		// value, including empty, shows student.
		if(sp.getString("usertype", "").equals("2")){
			spinner_school_usertypes1.setText("老师");
		}else if(sp.getString("usertype", "").equals("3")){
			spinner_school_usertypes1.setText("管理员");			
		}else{
			spinner_school_usertypes1.setText("学生");	
		}
		spinner_school1 = (TextView) findViewById(R.id.school1);
		spinner_school1.setText(sp.getString("school", ""));
		spinner_class1 = (TextView) findViewById(R.id.classs1);
		spinner_class1.setText(sp.getString("class", ""));
		
		
		spinner_province = (Spinner) findViewById(R.id.province);
		spinner_city = (Spinner) findViewById(R.id.city);
		spinner_area = (Spinner) findViewById(R.id.area);
		spinner_street = (Spinner) findViewById(R.id.street);
		spinner_school_usertypes = (Spinner) findViewById(R.id.school_usertypes);
		spinner_school = (Spinner) findViewById(R.id.school);
		spinner_class = (Spinner) findViewById(R.id.classs);
		// Prompts are the titles shown when a spinner opens its choices in dialog mode.
		spinner_province.setPrompt("省");
		spinner_city.setPrompt("城市");
		spinner_area.setPrompt("地区");
		spinner_street.setPrompt("街道");
		spinner_school_usertypes.setPrompt("认证类型");
		spinner_school.setPrompt("幼儿园");
		spinner_class.setPrompt("班级");
		name = (TextView) findViewById(R.id.name);
		// Only the top level and the type list are loaded here; city, area, street, school and
		// class fill in as the levels above them are selected.
		initspinner_province();
		initspinner_school_usertypes();

	}

	/**
	 * school_usertypes
	 */
	public void initspinner_school_usertypes() {
		// Only teacher and student are offered for binding; the administrator type appears only in
		// the summary.
		List<MyListItem> list = new ArrayList<MyListItem>();
		list.add(new MyListItem("老师", "2", ""));
		list.add(new MyListItem("学生", "1", ""));
		MyAdapter myAdapter = new MyAdapter(RegisterSchoolActivity.this, list);
		spinner_school_usertypes.setAdapter(myAdapter);
		spinner_school_usertypes
				.setOnItemSelectedListener(new SpinnerOnSelectedListener_school_usertypes());
	}

	class SpinnerOnSelectedListener_school_usertypes implements
			OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			// The type name labels the name field: choosing "老师" makes it "老师姓名" (teacher's name).
			// pcode_types is later sent as auth_type.
			types = ((MyListItem) adapterView.getItemAtPosition(position))
					.getName();
			pcode_types = ((MyListItem) adapterView.getItemAtPosition(position))
					.getPcode();
			name.setText(types+"姓名");
		}

		public void onNothingSelected(AdapterView<?> adapterView) {

		}
	}

	/**
	 * province
	 */
	public void initspinner_province() {
		// Reads the level-1 rows of tb_prov_city_area_street into the province spinner, after a
		// "请选择省份" placeholder with an empty code.
		dbm = new DBManager(RegisterSchoolActivity.this);
		dbm.openDatabase();
		db = dbm.getDatabase();
		List<MyListItem> list = new ArrayList<MyListItem>();
		list.add(new MyListItem("请选择省份", "", ""));
		Cursor cursor = null;
		try {
			// The leve column selects the top level; the lower levels are found through parentId
			// instead.
			String sql = "select * from tb_prov_city_area_street where leve=\"1\"";
			cursor = db.rawQuery(sql, null);
			// Rows are added while the cursor is not on the last row, and the last row is read
			// after the loop, so each row is added once. For example, with 3 rows the loop adds
			// rows 1 and 2 and the block after it adds row 3. With no rows, the first read throws,
			// and the empty catch leaves only the placeholder.
			cursor.moveToFirst();
			while (!cursor.isLast()) {
				String code = cursor.getString(cursor.getColumnIndex("code"));
				// The fourth column (index 3) holds the title as UTF-8 bytes, which are decoded to
				// the display string.
				byte title_blob[] = cursor.getBlob(3);
				String title = new String(title_blob, "utf-8");
				list.add(new MyListItem(title, code, ""));
				cursor.moveToNext();
			}
			String code = cursor.getString(cursor.getColumnIndex("code"));
			byte title_blob[] = cursor.getBlob(3);
			String title = new String(title_blob, "utf-8");
			list.add(new MyListItem(title, code, ""));
		} catch (Exception e) {

		}
		// Runs whether or not the query failed, since the catch swallows the exception and falls
		// through to here.
		if (cursor != null) {
			cursor.close();
		}
		dbm.closeDatabase();
		db.close();
		MyAdapter myAdapter = new MyAdapter(RegisterSchoolActivity.this, list);
		spinner_province.setAdapter(myAdapter);
		spinner_province.setOnItemSelectedListener(new SpinnerOnSelectedListener_province());
	}

	class SpinnerOnSelectedListener_province implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			// The province code goes to all four lower loaders. City, area and street restart at
			// their placeholders, and the school list is requested with the province code sent as
			// areaId.
			province = ((MyListItem) adapterView.getItemAtPosition(position))
					.getName();
			String pcode = ((MyListItem) adapterView.getItemAtPosition(position))
                    .getPcode();
            initspinner_city(pcode);
            initspinner_area(pcode);
            initspinner_street(pcode);
            initspinner_school(pcode);
            }
		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {

		}
	}

	/**
	 * city
	 */
    public void initspinner_city(String pcode) {
        // Lists the rows whose parentId equals pcode, using the same read loop as the province
        // loader. A placeholder selection passes its empty code here.
        dbm = new DBManager(RegisterSchoolActivity.this);
        dbm.openDatabase();
        db = dbm.getDatabase();
        List<MyListItem> list = new ArrayList<MyListItem>();
        list.add(new MyListItem("请选择城市", "", ""));
        Cursor cursor = null;
        try {
            // The ? placeholder binds pcode as a query argument rather than splicing it into the
            // SQL text.
            String sql = "select * from tb_prov_city_area_street where parentId = ?";
            cursor = db.rawQuery(sql, new String[] { pcode });
            cursor.moveToFirst();
            while (!cursor.isLast()) {
                String code = cursor.getString(cursor.getColumnIndex("code"));
                byte title_blob[] = cursor.getBlob(3);
                String title = new String(title_blob, "utf-8");
                list.add(new MyListItem(title, code, ""));
                cursor.moveToNext();
            }
            String code = cursor.getString(cursor.getColumnIndex("code"));
            byte title_blob[] = cursor.getBlob(3);
            String title = new String(title_blob, "utf-8");
            list.add(new MyListItem(title, code, ""));
        } catch (Exception e) {

        }
        if (cursor != null) {
            cursor.close();
        }
        dbm.closeDatabase();
        db.close();
        MyAdapter myAdapter = new MyAdapter(RegisterSchoolActivity.this, list);
        spinner_city.setAdapter(myAdapter);
        spinner_city.setOnItemSelectedListener(new SpinnerOnSelectedListener_city());
    }

    class SpinnerOnSelectedListener_city implements OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                int position, long id) {
            // A city choice refreshes area, street and school with the city code and leaves the
            // province list as it is.
            city = ((MyListItem) adapterView.getItemAtPosition(position))
                    .getName();
            String pcode = ((MyListItem) adapterView.getItemAtPosition(position))
                    .getPcode();
            initspinner_area(pcode);
            initspinner_street(pcode);
            initspinner_school(pcode);
        }
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

	/**
	 * area
	 */
    public void initspinner_area(String pcode) {
        // Same query and loop as the city loader, filling the area spinner under the "请选择区/县"
        // placeholder.
        dbm = new DBManager(RegisterSchoolActivity.this);
        dbm.openDatabase();
        db = dbm.getDatabase();
        List<MyListItem> list = new ArrayList<MyListItem>();
        list.add(new MyListItem("请选择区/县", "", ""));
        Cursor cursor = null;
        try {
            String sql = "select * from tb_prov_city_area_street where parentId = ?";
            cursor = db.rawQuery(sql, new String[] { pcode });
            cursor.moveToFirst();
            while (!cursor.isLast()) {
                String code = cursor.getString(cursor.getColumnIndex("code"));
                byte title_blob[] = cursor.getBlob(3);
                String title = new String(title_blob, "utf-8");
                list.add(new MyListItem(title, code, ""));
                cursor.moveToNext();
            }
            String code = cursor.getString(cursor.getColumnIndex("code"));
            byte title_blob[] = cursor.getBlob(3);
            String title = new String(title_blob, "utf-8");
            list.add(new MyListItem(title, code, ""));
        } catch (Exception e) {

        }
        if (cursor != null) {
            cursor.close();
        }
        dbm.closeDatabase();
        db.close();
        MyAdapter myAdapter = new MyAdapter(RegisterSchoolActivity.this, list);
        spinner_area.setAdapter(myAdapter);
        spinner_area.setOnItemSelectedListener(new SpinnerOnSelectedListener_area());
    }

    class SpinnerOnSelectedListener_area implements OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                int position, long id) {
            // An area choice refreshes street and school with the area code.
            area = ((MyListItem) adapterView.getItemAtPosition(position))
                    .getName();
            String pcode = ((MyListItem) adapterView.getItemAtPosition(position))
                    .getPcode();
            initspinner_street(pcode);
            initspinner_school(pcode);
        }
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

	/**
	 * street
	 */
    public void initspinner_street(String pcode) {
        // Same query and loop again, filling the street spinner under the "请选择街道" placeholder.
        dbm = new DBManager(RegisterSchoolActivity.this);
        dbm.openDatabase();
        db = dbm.getDatabase();
        List<MyListItem> list = new ArrayList<MyListItem>();
        list.add(new MyListItem("请选择街道", "", ""));
        Cursor cursor = null;
        try {
            String sql = "select * from tb_prov_city_area_street where parentId = ?";
            cursor = db.rawQuery(sql, new String[] { pcode });
            cursor.moveToFirst();
            while (!cursor.isLast()) {
                String code = cursor.getString(cursor.getColumnIndex("code"));
                byte title_blob[] = cursor.getBlob(3);
                String title = new String(title_blob, "utf-8");
                list.add(new MyListItem(title, code, ""));
                cursor.moveToNext();
            }
            String code = cursor.getString(cursor.getColumnIndex("code"));
            byte title_blob[] = cursor.getBlob(3);
            String title = new String(title_blob, "utf-8");
            list.add(new MyListItem(title, code, ""));
        } catch (Exception e) {

        }
        if (cursor != null) {
            cursor.close();
        }
        dbm.closeDatabase();
        db.close();
        MyAdapter myAdapter = new MyAdapter(RegisterSchoolActivity.this, list);
        spinner_street.setAdapter(myAdapter);
        spinner_street.setOnItemSelectedListener(new SpinnerOnSelectedListener_street());
    }

	class SpinnerOnSelectedListener_street implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			// A street choice refreshes only the school list, with the street code.
			street = ((MyListItem) adapterView.getItemAtPosition(position))
					.getName();
			String pcode = ((MyListItem) adapterView.getItemAtPosition(position))
                    .getPcode();
            Log.i("street>>>>>>>", pcode);
			initspinner_school(pcode);
		}
		public void onNothingSelected(AdapterView<?> adapterView) {
		}

	}

	/**
	 * school
	 * 
	 */
    public void initspinner_school(String pcode) {
        // Posts the code as areaId to the school endpoint, built from two string resources. The
        // callback turns the JSON array in the reply's "msg" field into schoolname and schoolid
        // items after a placeholder.
        String url = getString(R.string.schoolfirst) + getString(R.string.get_school);
        HttpURLTools httppost = new HttpURLTools(RegisterSchoolActivity.this);
        httppost.HttpPost(url, "areaId", pcode, new HttpPostCallback() {
            @Override
            public void HttpPost(String object) {
                String responseMsg = object;
                L.i(responseMsg);
                // With "msg" absent, JSONUtils gives "", and parsing that as a JSONArray throws.
                // The catch then leaves the placeholder plus any schools added before the failure.
                String json_msg = JSONUtils.getString(responseMsg, "msg", "");
                List<MyListItem> list = new ArrayList<MyListItem>();
                list.add(new MyListItem("请选择学校", "", ""));
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(json_msg);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // 遍历 jsonarray 数组，把每一个对象转成 json 对象
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        list.add(new MyListItem(jsonObject2.getString("schoolname"),
                                jsonObject2.getString("schoolid"), ""));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter is set even after a parse failure, so the old school entries are
                // replaced and the placeholder is still shown.
                MyAdapter myAdapter = new MyAdapter(RegisterSchoolActivity.this, list);
                spinner_school.setAdapter(myAdapter);
                spinner_school.setOnItemSelectedListener(new SpinnerOnSelectedListener_school());
            }
        });
    }

    class SpinnerOnSelectedListener_school implements OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                int position, long id) {
            // pcode_school keeps the chosen school id for registerServer, and the class list is
            // reloaded for that school.
            school = ((MyListItem) adapterView.getItemAtPosition(position)).getName();
            pcode_school = ((MyListItem) adapterView.getItemAtPosition(position))
                    .getPcode();
            initspinner_class(pcode_school);
            L.i(pcode_school);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

	/**
	 * class
	 * 
	 */
    public void initspinner_class(String pcode) {
        // Same pattern as the school loader: posts schoolId and reads classname and classid from
        // the "msg" array.
        String url = getString(R.string.schoolfirst) + getString(R.string.get_class);
        L.i(url);
        HttpURLTools httppost = new HttpURLTools(RegisterSchoolActivity.this);
        httppost.HttpPost(url, "schoolId", pcode, new HttpPostCallback() {
            @Override
            public void HttpPost(String object) {
                String responseMsg = object;
                L.i(responseMsg);
                String json_msg = JSONUtils.getString(responseMsg, "msg", "");
                List<MyListItem> list = new ArrayList<MyListItem>();
                list.add(new MyListItem("请选择班级", "", ""));
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(json_msg);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // 遍历 jsonarray 数组，把每一个对象转成 json 对象
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                        list.add(new MyListItem(jsonObject2.getString("classname"),
                                jsonObject2.getString("classid"), ""));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MyAdapter myAdapter = new MyAdapter(RegisterSchoolActivity.this, list);
                spinner_class.setAdapter(myAdapter);
                spinner_class.setOnItemSelectedListener(new SpinnerOnSelectedListener_class());
            }
        });
    }

    class SpinnerOnSelectedListener_class implements OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                int position, long id) {
            // classs is what the submit button compares against the placeholder; pcode_class is
            // sent as classid.
            classs = ((MyListItem) adapterView.getItemAtPosition(position)).getName();
            pcode_class = ((MyListItem) adapterView.getItemAtPosition(position))
                    .getPcode();
        }

        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }

	/**
	 * Converts the outcome of registerServer into a handler code. HTTP 200 with a cleaned reply of
	 * exactly "error" gives SUBMIT_ERROR, any other 200 reply gives 0, and no 200 or an exception
	 * gives 2.
	 */
	class RegisterThread implements Runnable {
		public void run() {
			boolean registerValidate = RegisterSchoolActivity.this.registerServer();
			// obtainMessage returns a pooled Message already targeted at handler.
			Message msg = handler.obtainMessage();
			if (registerValidate) {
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

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// RegisterThread sends SUBMIT_ERROR when the server answers "error".
			case SUBMIT_ERROR:
				mDialog.cancel();
				DisplayToast("绑定幼儿园失败！");
				break;
			case 0:
				mDialog.cancel();
				// The certification flag is reset to false after every successful submit.
				sp.edit().putBoolean("certification", false).commit();
				// For an already set-up user, the stored location and school fields are blanked
				// and then refetched from the server. A new user instead gets the dialog offering
				// to continue to RegisterInfoActivity.
				if (sp.getString("usertype", "") != null && (!sp.getString("usertype", "").equals("") || sp.getBoolean("firstdialog", false))) {
					SPUtils.put("userdata", context, "provincecode","");
                    SPUtils.put("userdata", context, "province", "");
                    SPUtils.put("userdata", context, "citycode", "");
                    SPUtils.put("userdata", context, "city", "");
                    SPUtils.put("userdata", context, "area", "");
                    SPUtils.put("userdata", context, "areaid", "");
                    SPUtils.put("userdata", context, "streetcode", "");
                    SPUtils.put("userdata", context, "street", "");
                    SPUtils.put("userdata", context, "class", "");
                    SPUtils.put("userdata", context, "classid", "");
                    SPUtils.put("userdata", context, "schoolid", "");
                    SPUtils.put("userdata", context, "school", "");
                    SPUtils.put("userdata", context, "status", "");
                    L.i("classid", "classid" + sp.getString("classid", ""));
                    // 获得反馈信息
                    try {
                        // The request posts, under form field "json", a JSON object with the fixed
                        // appcode and appsecret and the stored openid.
                        String url = getString(R.string.schoolfirst)
                                + getString(R.string.get_user_school);
                        JSONObject ClientKey = new JSONObject();
                        ClientKey.put("appcode",
                                "YOUR_APP_CODE");
                        ClientKey.put("appsecret", "YOUR_APP_SECRET");
                        ClientKey.put("openid", sp.getString("openid", ""));
                        String content = String.valueOf(ClientKey);
                        L.i(url);
                        HttpURLTools httppost = new HttpURLTools(RegisterSchoolActivity.this);
                        httppost.HttpPost(url, "json", content,
                                new HttpPostCallback() {
                                    @Override
                                    public void HttpPost(String object) {
                                        String responseMsg = object;
                                        // Strips every square bracket, so a reply wrapped in a
                                        // one-element array such as [{"msg":{...}}] parses as the
                                        // object {"msg":{...}}.
                                        responseMsg = responseMsg.replace("[", "");
                                        responseMsg = responseMsg.replace("]", "");
                                        L.i("responseMsg", responseMsg);
                                        // "msg" is read as a nested object whose fields are copied
                                        // into the userdata preferences; a missing field is stored
                                        // as "" because of the default.
                                        String json_msg = JSONUtils.getString(responseMsg, "msg", "");
                                        SPUtils.put("userdata", context, "provincecode",JSONUtils.getString(json_msg, "provincecode", ""));
                                        SPUtils.put("userdata", context, "province",JSONUtils.getString(json_msg, "province", ""));
                                        SPUtils.put("userdata", context, "citycode", JSONUtils.getString(json_msg, "citycode", ""));
                                        SPUtils.put("userdata", context, "city",JSONUtils.getString(json_msg, "city", ""));
                                        SPUtils.put("userdata", context, "area",JSONUtils.getString(json_msg, "area", ""));
                                        SPUtils.put("userdata", context, "areaid",JSONUtils.getString(json_msg, "areaid", ""));
                                        SPUtils.put("userdata", context, "streetcode",JSONUtils.getString(json_msg, "streetcode", ""));
                                        SPUtils.put("userdata", context, "street",JSONUtils.getString(json_msg, "street", ""));
                                        // class is written plainly here and then overwritten just
                                        // below, depending on status.
                                        SPUtils.put("userdata", context, "class",JSONUtils.getString(json_msg, "classname", ""));
                                        SPUtils.put("userdata", context, "classid",JSONUtils.getString(json_msg, "classid", ""));
                                        SPUtils.put("userdata", context, "schoolid",JSONUtils.getString(json_msg, "schoolid", ""));
                                        SPUtils.put("userdata", context, "school",JSONUtils.getString(json_msg, "schoolname", ""));
                                        SPUtils.put("userdata", context, "usertype",JSONUtils.getString(json_msg, "usertype", ""));
                                        SPUtils.put("userdata", context, "status",JSONUtils.getString(json_msg, "status", ""));
                                        // Status "2" shows the class name as is; any other status
                                        // prefixes it with "正在验证：" (verifying).
                                        if (sp.getString("status", "").equals("2")) {
                                            SPUtils.put("userdata", context, "class",JSONUtils.getString(json_msg, "classname", ""));
                                        } else {
                                            SPUtils.put("userdata", context, "class",
                                                    "正在验证：" + JSONUtils.getString(json_msg, "classname", ""));
                                        }
                                        // The returned name goes to childname for usertype "1" and
                                        // to realname otherwise, matching what initSettings reads
                                        // when prefilling.
                                        if (JSONUtils.getString(json_msg, "usertype", "").equals("1")) {
                                            SPUtils.put("userdata", context, "childname",
                                                    JSONUtils.getString(json_msg, "name", ""));
                                        } else {
                                            sp.edit().putString("realname",
                                                    JSONUtils.getString(json_msg, "name", "")).commit();
                                        }
                                        // FirstActivity is started only from inside the callback,
                                        // after the reply has been stored, so the next screen
                                        // reads the refreshed values.
                                        Intent intent = new Intent();
                                        intent.setClass(RegisterSchoolActivity.this,
                                                FirstActivity.class);
                                        intent.putExtra("CurrentTab", "4");
                                        startActivity(intent);
                                        RegisterSchoolActivity.this.finish();
                                    }
                                });
                    } catch (Exception e) {
                        Log.e(DEBUG_TAG, e.toString());
                    }
				} else {
					showDialog("幼儿园信息完善成功，请完善更多信息");
				}
				break;
			case 2:
				// Code 2 covers both a non-200 status and any exception thrown inside
				// registerServer.
				mDialog.cancel();
				Toast.makeText(getApplicationContext(), "URL验证失败！",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;

			}
		}

	};

	/**
	 * Posts the binding to the set_schoolmassage endpoint. The body is a single form field "json"
	 * holding the fixed app values, the selected type, school and class codes, the stored openid
	 * and the entered name. It returns true only on HTTP 200, and only then fills responseMsg;
	 * exceptions are printed and leave the result false.
	 */
	private boolean registerServer() {
		boolean registerValidate = false;
		String urlStr = getString(R.string.schoolfirst) + getString(R.string.set_schoolmassage);
		// 实例化HttpPost
		HttpPost request = new HttpPost(urlStr);
		// 创建参数队列
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			JSONObject ClientKey = new JSONObject();
			ClientKey.put("appcode","YOUR_APP_CODE");
			ClientKey.put("appsecret", "YOUR_APP_SECRET");
			ClientKey.put("auth_type", pcode_types);
			ClientKey.put("schoolid", pcode_school);
			ClientKey.put("classid", pcode_class);
			// The openid is read through SPUtils from the "userdata" store, while the rest of the
			// class reads preferences through sp.
			ClientKey.put("openid", SPUtils.get("userdata", this, "openid", ""));
			ClientKey.put("name", school_childname.getText().toString());
			String contents = String.valueOf(ClientKey);
			NameValuePair pair1 = new BasicNameValuePair("json", contents);
			params.add(pair1);

			// The form body is encoded as UTF-8, so a name in Chinese characters reaches the
			// server intact.
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// 发送请求
			HttpResponse httpResponse = getHttpClient().execute(request);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				registerValidate = true;
				// 去掉括号、引号和 "msg:" 前缀，只保留消息内容
				responseMsg = EntityUtils.toString(httpResponse.getEntity());
				// Worked example: the body {"msg":"error"} loses its braces to become
				// "msg":"error", then its quotes to become msg:error, then the prefix to become
				// error, which is what RegisterThread matches. Every occurrence of "msg:" is
				// removed, not only a leading one.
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
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return registerValidate;
	}

	/**
	 * Shown to a new user after a successful submit. The positive button opens
	 * RegisterInfoActivity with the title extra "学校注册", the negative button opens LoginActivity,
	 * and both finish this activity.
	 */
	private void showDialog(String mess) {
		AlertDialog.Builder builder = new AlertDialog.Builder(RegisterSchoolActivity.this);
		builder.setTitle("提示");
		builder.setMessage(mess);
		builder.setPositiveButton("确定",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(RegisterSchoolActivity.this,
								RegisterInfoActivity.class);
						intent.putExtra("title", "学校注册");
						startActivity(intent);
						RegisterSchoolActivity.this.finish();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(RegisterSchoolActivity.this,
								LoginActivity.class);
						startActivity(intent);
						RegisterSchoolActivity.this.finish();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Builds a new DefaultHttpClient on each call with a 5000 ms connect timeout and a 10000 ms
	 * socket timeout. A stalled registerServer request therefore fails after those limits and ends
	 * as code 2.
	 */
	@Override
	public HttpClient getHttpClient() {
		// 创建 HttpParams 以用来设置 HTTP 参数
		HttpParams httpParams = new BasicHttpParams();
		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);
		// 创建一个 HttpClient 实例
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		return httpClient;
	}
}
