/*
 * Runs the settings screen, where the user sees and clears cached temporary files and binds or
 * unbinds a phone number. onCreate starts ChcheSizeTask to measure the cache off the main thread
 * and fills the phone label from VSightDataManager. A tap on the clear row runs DeleteTask, which
 * empties the cache through TempFileManager and resets the size label. The phone row opens a
 * dialog whose input must pass checkPhoneNumber before it is saved and echoed into the same label.
 */
package com.jalvenor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvenor.HunanForestBotanicalGarden.R;
import com.jalvenor.model.TempFileManager;
import com.jalvenor.model.VSightDataManager;

public class SettingsActivity extends Activity implements OnClickListener {

	private TempFileManager m_tfm;
	/**
	 * Shows the cache size in parentheses; written by both background tasks in their
	 * onPostExecute, which runs on the main thread.
	 */
	private TextView cacheSize;
	
	private VSightDataManager m_vdm;
	/**
	 * Shows the bound number in parentheses, or the unbound text; updated by the dialog's bind
	 * button after it saves.
	 */
	private TextView bindPhone;
	/**
	 * Holds the latest dialog so the button listeners can read its input field and dismiss it;
	 * each call to showPhoneBindDialog replaces it.
	 */
	private Dialog bindDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		setContentView(R.layout.activity_settings);
		
		m_tfm = new TempFileManager();
		m_vdm = new VSightDataManager(this);
		
		
		
		TextView titile = (TextView) findViewById(R.id.activity_title);
		titile.setText("设置");
		
		ImageView left_button = (ImageView) findViewById(R.id.activity_topleft_button);
		left_button.setImageResource(R.drawable.back);
		left_button.setVisibility(View.VISIBLE);
		left_button.setOnClickListener(this);
		
		LinearLayout setPhone = (LinearLayout) findViewById(R.id.command_set_phone);
		setPhone.setOnClickListener(this);
		
		LinearLayout clearStorage = (LinearLayout) findViewById(R.id.command_clear_storage);
		clearStorage.setOnClickListener(this);
		
		cacheSize = (TextView) findViewById(R.id.storage_size);
		
		// The size is measured once per onCreate; the label keeps its layout text until the task
		// finishes, and is not measured again after a clear.
		ChcheSizeTask task = new ChcheSizeTask();
		task.execute();
		
		
		bindPhone = (TextView) findViewById(R.id.bind_phone);
		String phone = m_vdm.getPhone();
		// Both null and empty count as unbound, so the label shows the unbound text in either
		// case.
		if(phone != null && !phone.equals("")){
			bindPhone.setText("(" + phone + ")");
		}
		else{
			bindPhone.setText("(未绑定)");
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.command_set_phone:
			showPhoneBindDialog();
			break;
		case R.id.command_clear_storage:
			DeleteTask deleteTask = new DeleteTask();
			deleteTask.execute();
			break;
		case R.id.activity_topleft_button:
			finish();
			break;
		}
	}

	// 空号码视为有效（解除绑定），null 视为无效
	private boolean checkPhoneNumber( String cellPhone)
	{
		if(cellPhone == null || cellPhone.equals("") == false)
		{
			// Only exactly 11 characters can pass; null also ends here and returns false, since
			// the outer test lets null in.
			if( cellPhone != null && cellPhone.length() == 11)
			{
				for(int i=0;i< cellPhone.length();i++)
				{
					if( cellPhone.charAt(i)<'0' || cellPhone.charAt(i)>'9' )
					return false;
				}
				if( cellPhone.charAt(0) != '1' )
					return false;
				// The second digit must be 3, 4, 5, 7 or 8. Example: "13812345678" is all digits,
				// starts with 1 and has 3 second, so it returns true; "12812345678" fails here on
				// its second digit.
				if( cellPhone.charAt(1) != '3' && cellPhone.charAt(1) != '4'
						&& cellPhone.charAt(1) != '5' && cellPhone.charAt(1) != '8'
						&& cellPhone.charAt(1) != '7' )
						return false;
				return true;
			}
			else
			{
				return false;
			}
		}
		return true;
	}
	
	public void showPhoneBindDialog(){
		bindDialog = new Dialog(this);
		bindDialog.setContentView(R.layout.view_bind_phone_dialog);
		bindDialog.setTitle("绑定手机号码");
		bindDialog.setCanceledOnTouchOutside(false);
		
		TextView bindPhoneNum = (TextView) bindDialog.findViewById(R.id.bind_phone_number);
		// Pre-fills the input with the stored number so the user can edit it, or clear it to
		// unbind.
		bindPhoneNum.setText(m_vdm.getPhone());
		
		bindDialog.show();
		
		Button bind = (Button) bindDialog.findViewById(R.id.command_bind);
		bind.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView bindPhoneNum = (TextView) bindDialog.findViewById(R.id.bind_phone_number);
				String phoneNum = bindPhoneNum.getText().toString();
				// On failed validation the input text is replaced with the error message and the
				// dialog stays open; it is dismissed only after a valid save.
				if(!checkPhoneNumber(phoneNum)){
					bindPhoneNum.setText("号码有误");
				}else{
					// An empty input passes validation and unbinds: the stored phone is set to an
					// empty string and the label shows the unbound text.
					if(phoneNum == null || phoneNum.equals("")){
						bindPhone.setText("(未绑定)");
						m_vdm.setPhone("");
					}else{
						bindPhone.setText("(" + phoneNum + ")");
						m_vdm.setPhone(phoneNum);
					}
					bindDialog.dismiss();
					
				}
			}
		});
		
		Button cancel = (Button) bindDialog.findViewById(R.id.command_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bindDialog.dismiss();
			}
		});
	}
	
	class DeleteTask extends AsyncTask<String, Void, String>{
		/**
		 * The progress dialog is created in onPreExecute and cancelled in onPostExecute, so those
		 * two steps must run in order for each task instance.
		 */
		ProgressDialog pd;
		@Override
		protected String doInBackground(String... params) {
			m_tfm.clearTempFiles();
			return null;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = ProgressDialog.show(SettingsActivity.this, "", "正在清空缓存");
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pd.cancel();
			// The label is reset without measuring again, on the assumption that clearTempFiles
			// removed everything.
			cacheSize.setText("(空)");
			Toast.makeText(SettingsActivity.this, "已经清空缓存", Toast.LENGTH_SHORT).show();
		}
	}
	
	class ChcheSizeTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			long total = m_tfm.getTempFilePathSize();
			// A total of 0 becomes null, so onPostExecute shows the empty label. For example, 2048
			// goes back as "2048", is parsed again and passed to FormetFileSize.
			return total != 0 ? String.valueOf(total) : null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null){
				// Values of 0 or less, which only a negative total could produce here, also show
				// the empty label.
				if(Long.parseLong(result) > 0){
					cacheSize.setText("(" + m_tfm.FormetFileSize(Long.parseLong(result)) + ")");
				}else{
					cacheSize.setText("(空)");
				}
			}else{
				cacheSize.setText("(空)");
			}
		}
	}
}
