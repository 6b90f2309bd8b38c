package com.example.obsato;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obsato.mobile.R;

/**
 * Shows the free and the premium message balance, with a way to the message packs.
 */
public class AboutActivity extends Activity {
	/**
	 * Six-digit prefix that the premium count is stored behind (see getencryptvalue). Its first
	 * digit must not be 0, or the decode would lose it.
	 */
	public static String encrypt_value = "493172";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		SharedPreferences mshare = getSharedPreferences("newfile", MODE_PRIVATE);
		String remainingmsg_premium = mshare.getString("RemainderForPremium", "0");
		// The unset "0" is plain decimal; any other value is binary, with the count after the prefix
		int premium = remainingmsg_premium.equals("0") ? 0
				: Integer.parseInt(String.valueOf(Long.parseLong(remainingmsg_premium, 2)).substring(6));
		TextView txt_free_msg_bal = (TextView) findViewById(R.id.txt_free_msg_bal);
		txt_free_msg_bal.setText("Free messages left: " + mshare.getInt("RemainderForFree", 10));
		TextView txt_premium_msg_bal = (TextView) findViewById(R.id.txt_premium_msg_bal);
		txt_premium_msg_bal.setText("Premium messages left: " + premium);
		findViewById(R.id.btn_premium_msg_pack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(getApplicationContext(), PremiumActivity.class);
				startActivity(i);
			}
		});
	}
}
