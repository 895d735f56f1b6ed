/*
 * Skips the form when a phone number is already stored, and otherwise requires a trimmed,
 * non-empty number before either button acts.
 */
package cn.rentafen.kuaixiyiShop.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.rentafen.kuaixiyiShop.R;
import cn.rentafen.kuaixiyiShop.fragment.MainActivity;

/**
 * Launcher. A plain stand-in for the sign-in service, which can't be had here: no password and no
 * server call. The shop's phone number is stored as "userid" in the "config" preferences, which
 * every screen reads; 注册 hands the typed registration fields to UploadActivity.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private SharedPreferences sp;
	private EditText et_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// Any non-empty value counts as signed in. finish removes this screen, so Back from
		// MainActivity leaves the app. The return skips setContentView, so no views exist on this
		// path.
		if (!sp.getString("userid", "").equals("")) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_login);
		TopView top = (TopView) findViewById(R.id.top_view);
		top.setTitle("商家登录");
		// The launcher has no screen to go back to, so the arrow is hidden.
		top.setArrow(false);
		et_phone = (EditText) findViewById(R.id.et_login_phone);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Because of the trim, a number made only of spaces is refused just like an empty one.
		String phone = et_phone.getText().toString().trim();
		if (phone.equals("")) {
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		// The number is stored before the switch, so registering saves it as well. commit writes
		// synchronously, so the next screen reads the new value.
		sp.edit().putString("userid", phone).commit();
		switch (v.getId()) {
		case R.id.btn_login:
			startActivity(new Intent(this, MainActivity.class));
			// Only login finishes this screen; after registering, Back returns to the form.
			finish();
			break;
		case R.id.btn_register:
			Intent intent = new Intent(this, UploadActivity.class);
			intent.putExtra("userid", phone);
			intent.putExtra("name", text(R.id.et_login_name));
			intent.putExtra("shopName", text(R.id.et_login_shop_name));
			intent.putExtra("addr", text(R.id.et_login_addr));
			intent.putExtra("province", text(R.id.et_login_province));
			intent.putExtra("city", text(R.id.et_login_city));
			intent.putExtra("district", text(R.id.et_login_district));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Every id passed here must be an EditText in activity_login, or the cast fails.
	 */
	private String text(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}
}
