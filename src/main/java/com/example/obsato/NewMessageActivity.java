/*
 * Runs the compose screen for a scheduled text message. The user picks or types a recipient,
 * writes the message, can choose a repeat interval and an occurrence count, then taps one of six
 * send buttons. The buttons differ mainly in the start offset and the messageTime code they set.
 * Each button checks the occurrence count against the free and premium quotas, normalises the
 * number in valid_number_check and, if that succeeds, opens ScheduleActivity. Handlers share the
 * draft through the private "newfile" preferences and several static fields. Tapping the title
 * opens a promo-code dialog: its values go into an XML file that an AsyncTask uploads, and the
 * server's reply is shown as a toast.
 */
package com.example.obsato;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsato.mobile.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * Activity for one message draft; every listener is wired in onCreate and reads or writes the
 * shared preferences held in mshare.
 */
public class NewMessageActivity extends Activity {

	// INSTANCE VARIABLES
	Button btn_login;
	TextView txt_newmessage;
	Calendar rightNow = Calendar.getInstance();
	int newclickcount = 0;
	RelativeLayout repeatrelativeLayout, endrepeatrelativeLayout;
	RelativeLayout repeatOptions_never;
	RelativeLayout repeatOptions_everyday;
	RelativeLayout repeatOptions_everyweek;
	RelativeLayout repeatOptions_every2weeks;
	RelativeLayout repeatOptions_everymonth;
	RelativeLayout repeatOptions_everyyear;
	ImageView imgCheckedTxtNever;
	ImageView imgCheckedTxtEveryday;
	ImageView imgCheckedTxtEveryweek;
	ImageView imgCheckedTxtEvery2weeks;
	ImageView imgCheckedTxtEverymonth;
	ImageView imgCheckedTxtEveryyear;
	LinearLayout repeatOptionsLayout;
	EditText msg_bar, enterID, enterPC;
	/**
	 * 0 while the repeat options are collapsed, 1 after a tap on the repeat row has expanded them;
	 * each tap on that row flips it.
	 */
	int repeatclickcount;
	TextView repeatselectedtxt;
	View hor_view;
	/**
	 * plus_minus is the last value parsed by the plus and minus buttons, and is what they store as
	 * occurance; occurance is the count parsed when a send button is tapped; no_of_occ is the
	 * count compared against the quotas.
	 */
	int plus_minus, occurance, no_of_occ;
	EditText editText1;
	EditText editNumOccurances;
	Dialog adminfree_dialog;
	DatePicker datePickerEndRepeat;
	Dialog endrepeatdialog, selectdatedialog;
	private Button btn_send_msg_one_hr, btn_send_msg_one_day, btn_send_msg_one_week, btn_send_msg_one_month,
			btn_send_msg_schedule;
	/**
	 * offsetmilisec is the start time of the first message in epoch milliseconds, set by each send
	 * button; endmilisecond is read from the enddatemili preference, defaulting to the present
	 * time.
	 */
	long offsetmilisec, endmilisecond, temp;
	private Button sendMsgNow;
	String  comparision_str;
	String endrepeatdate;
	private Button btnMinus;
	private Button btnPlus;
	protected static final int PICK_CONTACT = 0;
	static  Date date;
	long firstmsgtime;
	/**
	 * Starts as "schedule"; only the send-now button sets it to "now".
	 */
	static String send_now = "schedule";// now,schedule
	/**
	 * Recipient and message of the current draft. Being static, their values outlive this activity
	 * instance. onCreate, the contacts picker, contactExists and the send buttons all overwrite
	 * them.
	 */
	static String number= "", messageBody= "", name = "",photo_uri = "";
	/**
	 * Code for the send button that was used: 1 now, 2 one hour, 3 one day, 4 one week, 5 one
	 * month, 6 custom schedule. It is assigned right after valid_number_check returns.
	 */
	public static int messageTime= 1;
	/**
	 * 1 when the recipient came from the contacts picker, a list selection or a successful contact
	 * lookup, so the number is read from preferences and has its punctuation stripped. 0 when
	 * editText1 holds typed text that is used as the number as it stands.
	 */
	public static int flagContactSelected = 0;
	/**
	 * Id passed to the last createXML call; uplodeXml builds the file path from it to delete the
	 * upload, so createXML has to run first.
	 */
	static String freeid = null;
	ImageButton btn_contacts;
	/**
	 * Parsed server reply from the registration task; doInBackground assigns it and returns it to
	 * onPostExecute.
	 */
	public JSONObject dbcAs;
	int reqCode, resultCode;
	SharedPreferences mshare; 
	/**
	 * remainingmsg is the free allowance and decryptvalue the premium allowance decoded by
	 * getdecryptvalue; both are loaded once in onCreate.
	 */
	int remainingmsg, decryptvalue;
	String remainingmsg_premium; 
	String numberModified;
	private ImageButton closeGoBackButton;
	LinearLayout loginLayout1, loginLayout2;
	EditText editUsername, editPassword;
	Button btnSubmit;
	Editable etext;
	Dialog userpass_check_dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_message_screen);
		// Every handler below reads and writes this private preferences file. Keys such as
		// contactname, number, photouri, message, repeatid, txt, endtxt, occurance and enddatemili
		// carry the draft between taps and across restarts.
		mshare =  this.getSharedPreferences("newfile",MODE_PRIVATE);
		/* Typeface */
		Typeface title_tf = Typeface.createFromAsset(getAssets(), "Futura LT/FuturaLT-Book.ttf");
		// LAYOUT VARIABLES
		txt_newmessage = (TextView) findViewById(R.id.txt_newmessage);
		txt_newmessage.setTypeface(title_tf);
		repeatrelativeLayout = (RelativeLayout) findViewById(R.id.repeatrelativeLayout);
		endrepeatrelativeLayout = (RelativeLayout) findViewById(R.id.endrepeatrelativeLayout);
		hor_view = findViewById(R.id.hor_view);
		repeatselectedtxt = (TextView) findViewById(R.id.repeatselectedtxt);
		repeatOptionsLayout = (LinearLayout) findViewById(R.id.repeatOptionsLayout);
		repeatOptions_never = (RelativeLayout) findViewById(R.id.repeatOptions_never);
		imgCheckedTxtNever = (ImageView) findViewById(R.id.imgCheckedTxtNever);
		repeatOptions_everyday = (RelativeLayout) findViewById(R.id.repeatOptions_everyday);
		imgCheckedTxtEveryday = (ImageView) findViewById(R.id.imgCheckedTxtEveryday);
		repeatOptions_everyweek = (RelativeLayout) findViewById(R.id.repeatOptions_everyweek);
		imgCheckedTxtEveryweek = (ImageView) findViewById(R.id.imgCheckedTxtEveryweek);
		repeatOptions_every2weeks = (RelativeLayout) findViewById(R.id.repeatOptions_every2weeks);
		imgCheckedTxtEvery2weeks = (ImageView) findViewById(R.id.imgCheckedTxtEvery2weeks);
		repeatOptions_everymonth = (RelativeLayout) findViewById(R.id.repeatOptions_everymonth);
		imgCheckedTxtEverymonth = (ImageView) findViewById(R.id.imgCheckedTxtEverymonth);
		repeatOptions_everyyear = (RelativeLayout) findViewById(R.id.repeatOptions_everyyear);
		imgCheckedTxtEveryyear = (ImageView) findViewById(R.id.imgCheckedTxtEveryyear);
		btnMinus = (Button) findViewById(R.id.btnMinus);
		btnPlus = (Button) findViewById(R.id.btnPlus);
		editNumOccurances = (EditText) findViewById(R.id.editNumOccurances);
		// Free allowance, 10 when the key is absent. It is read only here, so the send buttons
		// compare against the value from when the screen was created.
		remainingmsg = mshare.getInt("RemainderForFree", 10);
		remainingmsg_premium = mshare.getString("RemainderForPremium", "0");
		/* decode the stored premium message count */
		decryptvalue=getdecryptvalue(remainingmsg_premium);
		msg_bar = (EditText) findViewById(R.id.msg_bar);
		msg_bar.setTypeface(title_tf);
		editText1 = (EditText) findViewById(R.id.editText1);
		editText1.setTypeface(title_tf);
		// A "clicked" flag means the draft was chosen from a list. The flag is reset to
		// "notclicked" so it takes effect once, the recipient counts as a picked contact, and
		// name, number and message are restored, with the cursor placed after the message.
		if (mshare.getString("listclick", null).equals("clicked")) {
			SharedPreferences.Editor ed = mshare.edit();
			ed.putString("listclick", "notclicked");
			ed.commit();
			flagContactSelected = 1;
			number = mshare.getString("number", null);
			messageBody = mshare.getString("message", null);
			name = mshare.getString("contactname", null);
			msg_bar.setText(messageBody);
			msg_bar.setSelection(msg_bar.getText().length());
			editText1.setText(name);
		}
		else if (mshare.getString("listclick", "notclicked").equals("notclicked")) {
			name = mshare.getString("contactname", null);
			editText1.setText(name);
			number = mshare.getString("number", null);
			photo_uri = mshare.getString("photouri", null);
			messageBody = mshare.getString("message", null);
			msg_bar.setText(messageBody);
			msg_bar.setSelection(msg_bar.getText().length());

		}
		
		
		
		
		/* CLOSE AND GO BACK BUTTON */
		closeGoBackButton = (ImageButton) findViewById(R.id.btn_close_goback);
		closeGoBackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears only the saved message and contact name before returning to
				// MessageActivity; number and photouri stay in preferences.
				Intent myIntentLoad = new Intent(v.getContext(), MessageActivity.class);
				SharedPreferences.Editor ed = mshare.edit();
				ed.putString("message", null);
				ed.putString("contactname", null);
				ed.commit();
				startActivity(myIntentLoad);
			}
		});
		
		

		/* CONTACTS BUTTON */
		btn_contacts = (ImageButton) findViewById(R.id.btn_contacts);
		btn_contacts.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset before the picker opens. A cancelled pick returns null data, which
				// onActivityResult sends to its itemclick check. A returned row sets the flag back
				// to 1.
				flagContactSelected = 0;
				// Picking from phone-number rows gives a URI for a single number row, which
				// onActivityResult then queries for number, name and contact id.
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
				startActivityForResult(intent, 1001);
			}
		});

		/* TITLE OPENS THE PROMO CODE REGISTRATION DIALOG */
		txt_newmessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap on the title, so the id and code fields always
				// start empty.
				adminfree_dialog = new Dialog(NewMessageActivity.this);
				adminfree_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				adminfree_dialog.setContentView(R.layout.promo_code);
				enterID = (EditText) adminfree_dialog.findViewById(R.id.enterID);
				enterPC = (EditText) adminfree_dialog.findViewById(R.id.enterPC);
				btnSubmit = (Button) adminfree_dialog.findViewById(R.id.btnSubmit);
				btnSubmit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The upload runs on a worker thread. The dialog closes at once without
						// waiting, and onPostExecute later reports the reply as a toast.
						new adminRegistration(NewMessageActivity.this, enterID.getText().toString(),
								enterPC.getText().toString()).execute();
						adminfree_dialog.dismiss();
					}
				});
				adminfree_dialog.show();
			}
		});

		/* REPEAT RELATIVE LAYOUT */
		repeatrelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the options list. While selectrepeatid is "0" (no interval picked yet),
				// only the list is shown or hidden. After a pick, expanding hides the divider and
				// the end-repeat row while the list shows. Collapsing brings them back but leaves
				// the list visible. Each branch redraws the tick for the stored repeatid, with "1"
				// as the default.
				if (repeatclickcount == 0) {
					if (mshare.getString("selectrepeatid", "0").equalsIgnoreCase("0")) {
						repeatOptionsLayout.setVisibility(View.VISIBLE);
						repeatimgdisplay(mshare.getString("repeatid", "1"));
						repeatclickcount = 1;
					} else {
						repeatclickcount = 1;
						hor_view.setVisibility(View.GONE);
						endrepeatrelativeLayout.setVisibility(View.GONE);
						repeatOptionsLayout.setVisibility(View.VISIBLE);
						repeatimgdisplay(mshare.getString("repeatid", "1"));
					}
				} else {
					if (mshare.getString("selectrepeatid", "0").equalsIgnoreCase("0")) {
						repeatclickcount = 0;
						repeatOptionsLayout.setVisibility(View.GONE);
						repeatimgdisplay(mshare.getString("repeatid", "1"));
					} else {
						repeatclickcount = 0;
						hor_view.setVisibility(View.VISIBLE);
						endrepeatrelativeLayout.setVisibility(View.VISIBLE);
						repeatOptionsLayout.setVisibility(View.VISIBLE);
						repeatimgdisplay(mshare.getString("repeatid", "1"));
					}
				}
			}
		});

		/* REPEAT NEVER LAYOUT */
		repeatOptions_never.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Never hides the end-repeat row because a single send has no end; the other five
				// options show it. Every option closes the list, stores its label in txt and its
				// id in repeatid, and sets selectrepeatid to "1" so the repeat row knows a choice
				// exists.
				repeatOptionsLayout.setVisibility(View.GONE);
				hor_view.setVisibility(View.VISIBLE);
				endrepeatrelativeLayout.setVisibility(View.GONE);
				SharedPreferences.Editor ed = mshare.edit();
				ed.putString("txt", "Never");
				ed.putString("repeatid", "1");
				ed.putString("selectrepeatid", "1");
				ed.commit();
				// Reads back the values just committed, so the tick and the label always match
				// what preferences hold.
				repeatimgdisplay(mshare.getString("repeatid", "1"));
				repeatselectedtxt.setText(mshare.getString("txt", "Never"));
			}
		});

		/* REPEAT EVERYDAY LAYOUT */
		repeatOptions_everyday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				repeatOptionsLayout.setVisibility(View.GONE);
				hor_view.setVisibility(View.VISIBLE);
				endrepeatrelativeLayout.setVisibility(View.VISIBLE);
				SharedPreferences.Editor ed = mshare.edit();
				// The label stored in txt is also the key repeatmsg uses for the cycle length, so
				// it must keep exactly this spelling.
				ed.putString("txt", "Every Day");
				ed.putString("repeatid", "2");
				ed.putString("selectrepeatid", "1");
				ed.commit();
				repeatimgdisplay(mshare.getString("repeatid", "1"));
				repeatselectedtxt.setText(mshare.getString("txt", "Never"));

			}
		});

		/* REPEAT EVERYWEEK LAYOUT */
		repeatOptions_everyweek.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				repeatOptionsLayout.setVisibility(View.GONE);
				hor_view.setVisibility(View.VISIBLE);
				endrepeatrelativeLayout.setVisibility(View.VISIBLE);
				SharedPreferences.Editor ed = mshare.edit();
				ed.putString("txt", "Every Week");
				ed.putString("repeatid", "3");
				ed.putString("selectrepeatid", "1");
				ed.commit();
				repeatimgdisplay(mshare.getString("repeatid", "1"));
				repeatselectedtxt.setText(mshare.getString("txt", "Never"));
			}
		});

		/* REPEAT EVERY2WEEKS LAYOUT */
		repeatOptions_every2weeks.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				repeatOptionsLayout.setVisibility(View.GONE);
				hor_view.setVisibility(View.VISIBLE);
				endrepeatrelativeLayout.setVisibility(View.VISIBLE);
				SharedPreferences.Editor ed = mshare.edit();
				// Stored as "Every 2 Week", the exact text repeatmsg maps to 14 days.
				ed.putString("txt", "Every 2 Week");
				ed.putString("repeatid", "4");
				ed.putString("selectrepeatid", "1");
				ed.commit();
				repeatimgdisplay(mshare.getString("repeatid", "1"));
				repeatselectedtxt.setText(mshare.getString("txt", "Never"));
			}
		});

		/* REPEAT EVERYMONTH LAYOUT */
		repeatOptions_everymonth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				repeatOptionsLayout.setVisibility(View.GONE);
				hor_view.setVisibility(View.VISIBLE);
				endrepeatrelativeLayout.setVisibility(View.VISIBLE);
				SharedPreferences.Editor ed = mshare.edit();
				ed.putString("txt", "Every Month");
				ed.putString("repeatid", "5");
				ed.putString("selectrepeatid", "1");
				ed.commit();
				repeatimgdisplay(mshare.getString("repeatid", "1"));
				repeatselectedtxt.setText(mshare.getString("txt", "Never"));

			}
		});

		/* REPEAT EVERYYEAR LAYOUT */
		repeatOptions_everyyear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				repeatOptionsLayout.setVisibility(View.GONE);
				hor_view.setVisibility(View.VISIBLE);
				endrepeatrelativeLayout.setVisibility(View.VISIBLE);
				SharedPreferences.Editor ed = mshare.edit();
				ed.putString("txt", "Every Year");
				ed.putString("repeatid", "6");
				ed.putString("selectrepeatid", "1");
				ed.commit();
				repeatimgdisplay(mshare.getString("repeatid", "1"));
				repeatselectedtxt.setText(mshare.getString("txt", "Never"));

			}
		});

		/* END REPEAT RELATIVE LAYOUT */
		endrepeatrelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				endrepeatrelativeLayout.setVisibility(View.VISIBLE);
			}
		});

		
        // Occurrences start at 1. Unless the user clears the field, every send stores endtxt
        // "NotNever" and passes the both-values check.
        editNumOccurances.setText("1");
		/* PLUS BUTTON */
		btnPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field leaves plus_minus at its previous value, and that value is still
				// stored as occurance. Example: a field showing 3 becomes 4, and occurance is
				// saved as 4.
				if (!editNumOccurances.getText().toString().equalsIgnoreCase("")) {
					plus_minus = Integer.parseInt(editNumOccurances.getText().toString());
					editNumOccurances.setText(String.valueOf(++plus_minus));
                    editNumOccurances.setSelection(editNumOccurances.getText().length());
				}
				SharedPreferences.Editor ed1 = mshare.edit();
				ed1.putInt("occurance", plus_minus);
				ed1.commit();
			}
		});

		/* MINUS BUTTON */
		btnMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!editNumOccurances.getText().toString().equalsIgnoreCase("")) {
					plus_minus = Integer.parseInt(editNumOccurances.getText().toString());
					// Never goes below 1. With 1 the field stays 1 and 1 is stored; with 5 it
					// becomes 4.
					if (plus_minus > 1) {
						editNumOccurances.setText(String.valueOf(--plus_minus));
					}
					editNumOccurances.setSelection(editNumOccurances.getText().length());
				}
				SharedPreferences.Editor ed1 = mshare.edit();
				ed1.putInt("occurance", plus_minus);
				ed1.commit();
			}
		});

		/* SEND NOW MESSAGE BUTTON */
		sendMsgNow = (Button) findViewById(R.id.btn_send_msg_now);
		sendMsgNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty occurrence field is recorded as endtxt "Never". A filled one stores its
				// count as occurance and endtxt "NotNever". Both paths set endrepeatid to "1".
				if (editNumOccurances.getText().toString().equalsIgnoreCase("")) {
					SharedPreferences.Editor ed1 = mshare.edit();
					ed1.putString("endtxt", "Never");
					ed1.putString("endrepeatid", "1");
					ed1.commit();
				} else {
					occurance = Integer.parseInt(editNumOccurances.getText().toString());
					SharedPreferences.Editor ed1 = mshare.edit();
					ed1.putInt("occurance", occurance);
					ed1.putString("endtxt", "NotNever");
					ed1.putString("endrepeatid", "1");
					ed1.commit();
				}
				// Stops the send when a repeat interval is chosen but no occurrence count was
				// entered. A non-repeating message passes whatever the field holds.
				if (!mshare.getString("txt", "Never").equalsIgnoreCase("Never") &&
						mshare.getString("endtxt", "Never").equalsIgnoreCase("Never")) {
					selectdatedialog = new Dialog(NewMessageActivity.this);
					selectdatedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					selectdatedialog.setContentView(R.layout.select_date_dialog);
					TextView txt = (TextView) selectdatedialog.findViewById(R.id.select_date_txt);
					txt.setText("Please set both the values");
					Button dialogButton = (Button) selectdatedialog.findViewById(R.id.select_date_But);
					dialogButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectdatedialog.dismiss();
						}
					});
					selectdatedialog.show();
				} else {
					// Marks an immediate send; the other five buttons leave send_now as it is.
					send_now = "now";
					Calendar cal = Calendar.getInstance();
					// The first message goes out at the moment of the tap. The other buttons add
					// one hour, one day, seven days or one month, and the custom button also
					// starts at the present time.
					offsetmilisec = cal.getTimeInMillis();
					endmilisecond = mshare.getLong("enddatemili", new Date().getTime());
					int day = repeatmsg(mshare.getString("txt", "Never"));
					float flt_ocr = (float) (endmilisecond - offsetmilisec) / DateUtils.DAY_IN_MILLIS / day;
					int int_ocr = (int) flt_ocr;
					if ((flt_ocr - int_ocr) > 0) {
						no_of_occ = int_ocr + 1;
					} else {
						no_of_occ = int_ocr;
					}
					// The count checked against the quotas is the stored occurance, defaulting to
					// 0. That is either the value just taken from the field or, if the field was
					// empty, the value stored earlier.
					no_of_occ = mshare.getInt("occurance", 0);
					// Refuses only when the count exceeds both the free and the premium allowance,
					// not their sum. Example: free 10, premium 0 and 12 occurrences give 12>10 and
					// 12>0, so the dialog opens; 8 occurrences pass.
					if (no_of_occ > remainingmsg && no_of_occ>decryptvalue) {
						endrepeatdialog = new Dialog(NewMessageActivity.this);
						endrepeatdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						endrepeatdialog.setContentView(R.layout.scheduled_exceeds_dialog);
						TextView txt = (TextView) endrepeatdialog.findViewById(R.id.scheduled_exceeds_txt);
						// The dialog shows free plus premium, read again from preferences rather
						// than taken from the fields loaded in onCreate.
						int  x = mshare.getInt("RemainderForFree", 10)+getdecryptvalue(mshare.getString("RemainderForPremium", "0"));
						txt.setText(getApplicationContext().getString(R.string.schedule_msg_exceeds) +String.valueOf(x));
						Button dialogButton = (Button) endrepeatdialog.findViewById(R.id.scheduled_exceeds_But);
						dialogButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								endrepeatdialog.dismiss();
							}
						});
						endrepeatdialog.show();
					} else {
						// An empty recipient field ends the tap here with a toast, and nothing is
						// saved.
						if (editText1.getText().toString().equals("")) {
							Toast.makeText(getApplicationContext(), "Sorry ! No number found", Toast.LENGTH_SHORT).show();
						} else {
							// Typed recipient: the text serves as both name and number, photouri
							// is cleared, and the draft is saved. valid_number_check receives 0,
							// meaning it keeps the last 10 characters without stripping
							// punctuation.
							if (flagContactSelected == 0) {
								name = editText1.getText().toString();
								number = editText1.getText().toString();
								photo_uri = "";
								messageBody = msg_bar.getText().toString();
								SharedPreferences.Editor ed = mshare.edit();
								ed.putString("contactname", name);
								ed.putString("number", number);
								ed.putString("photouri", photo_uri);
								ed.putString("message", messageBody);
								ed.commit();
								// This local variable shadows the static flag only to pass the
								// value to valid_number_check; the static field is not changed.
								int flagContactSelected = 0;
								valid_number_check(number, flagContactSelected);
							} else {
								// Picked recipient: the saved contact is loaded and
								// valid_number_check receives 1, so plus signs, spaces, brackets
								// and hyphens are removed before the last 10 characters are kept.
								name = mshare.getString("contactname", null);
								number = mshare.getString("number", null);
								photo_uri = mshare.getString("photouri", null);
								messageBody = mshare.getString("message", null);
								int flagContactSelected = 1;
								valid_number_check(number, flagContactSelected);
							}
							// These lines run after valid_number_check whatever its outcome, so
							// messageTime and the saved message change even when the number was
							// rejected. The message is read again from msg_bar because the
							// picked-contact branch loaded the saved copy.
							messageTime= 1;
							messageBody = msg_bar.getText().toString();
							SharedPreferences.Editor ed = mshare.edit();
							ed.putString("message", messageBody);
							ed.commit();
						}
					}
				}
			}
		});

		/* SEND 1 HOUR MESSAGE BUTTON */
		btn_send_msg_one_hr = (Button) findViewById(R.id.btn_send_msg_one_hr);
		// Same flow as the send-now button, except that the start is one hour ahead, send_now is
		// left alone and messageTime is 2.
		btn_send_msg_one_hr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editNumOccurances.getText().toString().equalsIgnoreCase("")) {
					SharedPreferences.Editor ed1 = mshare.edit();
					ed1.putString("endtxt", "Never");
					ed1.putString("endrepeatid", "1");
					ed1.commit();
				} else {
					occurance = Integer.parseInt(editNumOccurances.getText().toString());
					SharedPreferences.Editor ed1 = mshare.edit();
					ed1.putInt("occurance", occurance);
					ed1.putString("endtxt", "NotNever");
					ed1.putString("endrepeatid", "1");
					ed1.commit();
				}
				if (!mshare.getString("txt", "Never").equalsIgnoreCase("Never") &&
						mshare.getString("endtxt", "Never").equalsIgnoreCase("Never")) {
					selectdatedialog = new Dialog(NewMessageActivity.this);
					selectdatedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					selectdatedialog.setContentView(R.layout.select_date_dialog);
					TextView txt = (TextView) selectdatedialog.findViewById(R.id.select_date_txt);
					txt.setText("Please set both the values");
					Button dialogButton = (Button) selectdatedialog.findViewById(R.id.select_date_But);
					dialogButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectdatedialog.dismiss();
						}
					});
					selectdatedialog.show();
				} else {
					Calendar cal = Calendar.getInstance();
					// Calendar.add on HOUR carries into the day and date fields, so a tap at 23:30
					// yields 00:30 on the next day.
					cal.add(Calendar.HOUR,1);
					offsetmilisec = cal.getTimeInMillis();
					endmilisecond = mshare.getLong("enddatemili", new Date().getTime());
					int day = repeatmsg(mshare.getString("txt", "Never"));
					float flt_ocr = (float) (endmilisecond - offsetmilisec) / DateUtils.DAY_IN_MILLIS / day;
					int int_ocr = (int) flt_ocr;
					if ((flt_ocr - int_ocr) > 0) {
						no_of_occ = int_ocr + 1;
					} else {
						no_of_occ = int_ocr;
					}
					no_of_occ = mshare.getInt("occurance", 0);
					if (no_of_occ > remainingmsg && no_of_occ>decryptvalue) {
						endrepeatdialog = new Dialog(NewMessageActivity.this);
						endrepeatdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						endrepeatdialog.setContentView(R.layout.scheduled_exceeds_dialog);
						TextView txt = (TextView) endrepeatdialog.findViewById(R.id.scheduled_exceeds_txt);
						int  x = mshare.getInt("RemainderForFree", 10)+getdecryptvalue(mshare.getString("RemainderForPremium", "0"));
						txt.setText(getApplicationContext().getString(R.string.schedule_msg_exceeds) +String.valueOf(x));
						Button dialogButton = (Button) endrepeatdialog.findViewById(R.id.scheduled_exceeds_But);
						dialogButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								endrepeatdialog.dismiss();
							}
						});
						endrepeatdialog.show();
					} else {
						if (editText1.getText().toString().equals("")) {
							Toast.makeText(getApplicationContext(), "Sorry ! No number found", Toast.LENGTH_SHORT).show();
						} else {
							if (flagContactSelected == 0) {
								name = editText1.getText().toString();
								number = editText1.getText().toString();
								photo_uri = "";
								messageBody = msg_bar.getText().toString();
								SharedPreferences.Editor ed = mshare.edit();
								ed.putString("contactname", name);
								ed.putString("number", number);
								ed.putString("photouri", photo_uri);
								ed.putString("message", messageBody);
								ed.commit();
								int flagContactSelected = 0;
								valid_number_check(number, flagContactSelected);
							} else {
								name = mshare.getString("contactname", null);
								number = mshare.getString("number", null);
								photo_uri = mshare.getString("photouri", null);
								messageBody = mshare.getString("message", null);
								int flagContactSelected = 1;
								valid_number_check(number, flagContactSelected);
							}
							messageTime= 2;
							messageBody = msg_bar.getText().toString();
							SharedPreferences.Editor ed = mshare.edit();
							ed.putString("message", messageBody);
							ed.commit();
						}
					}
				}
			}
		});

		/* SEND 1 DAY MESSAGE BUTTON */
		btn_send_msg_one_day = (Button) findViewById(R.id.btn_send_msg_one_day);
		// Same flow as the send-now button, with the start one calendar day ahead and messageTime
		// 3.
		btn_send_msg_one_day.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editNumOccurances.getText().toString().equalsIgnoreCase("")) {
					SharedPreferences.Editor ed1 = mshare.edit();
					ed1.putString("endtxt", "Never");
					ed1.putString("endrepeatid", "1");
					ed1.commit();
				} else {
					occurance = Integer.parseInt(editNumOccurances.getText().toString());
					SharedPreferences.Editor ed1 = mshare.edit();
					ed1.putInt("occurance", occurance);
					ed1.putString("endtxt", "NotNever");
					ed1.putString("endrepeatid", "1");
					ed1.commit();
				}
				if (!mshare.getString("txt", "Never").equalsIgnoreCase("Never") &&
						mshare.getString("endtxt", "Never").equalsIgnoreCase("Never")) {
					selectdatedialog = new Dialog(NewMessageActivity.this);
					selectdatedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					selectdatedialog.setContentView(R.layout.select_date_dialog);
					TextView txt = (TextView) selectdatedialog.findViewById(R.id.select_date_txt);
					txt.setText("Please set both the values");
					Button dialogButton = (Button) selectdatedialog.findViewById(R.id.select_date_But);
					dialogButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectdatedialog.dismiss();
						}
					});
					selectdatedialog.show();
				} else {
					Calendar cal = Calendar.getInstance();
					// Adding to DAY_OF_MONTH keeps the wall-clock time and rolls into the next
					// month or year as needed.
					cal.add(Calendar.DAY_OF_MONTH, 1);
					offsetmilisec = cal.getTimeInMillis();
					endmilisecond = mshare.getLong("enddatemili", new Date().getTime());
					int day = repeatmsg(mshare.getString("txt", "Never"));
					float flt_ocr = (float) (endmilisecond - offsetmilisec) / DateUtils.DAY_IN_MILLIS / day;
					int int_ocr = (int) flt_ocr;
					if ((flt_ocr - int_ocr) > 0) {
						no_of_occ = int_ocr + 1;
					} else {
						no_of_occ = int_ocr;
					}
					no_of_occ = mshare.getInt("occurance", 0);
					if (no_of_occ > remainingmsg && no_of_occ>decryptvalue ) {
						endrepeatdialog = new Dialog(NewMessageActivity.this);
						endrepeatdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						endrepeatdialog.setContentView(R.layout.scheduled_exceeds_dialog);
						TextView txt = (TextView) endrepeatdialog.findViewById(R.id.scheduled_exceeds_txt);
						int  x = mshare.getInt("RemainderForFree", 10)+getdecryptvalue(mshare.getString("RemainderForPremium", "0"));
						txt.setText(getApplicationContext().getString(R.string.schedule_msg_exceeds) +String.valueOf(x));
						Button dialogButton = (Button) endrepeatdialog.findViewById(R.id.scheduled_exceeds_But);
						dialogButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								endrepeatdialog.dismiss();
							}
						});
						endrepeatdialog.show();
					} else {
						if (editText1.getText().toString().equals("")) {
							Toast.makeText(getApplicationContext(), "Sorry ! No number found", Toast.LENGTH_SHORT).show();
						} else {
							if (flagContactSelected == 0) {
								name = editText1.getText().toString();
								number = editText1.getText().toString();
								photo_uri = "";
								messageBody = msg_bar.getText().toString();
								SharedPreferences.Editor ed = mshare.edit();
								ed.putString("contactname", name);
								ed.putString("number", number);
								ed.putString("photouri", photo_uri);
								ed.putString("message", messageBody);
								ed.commit();
								int flagContactSelected = 0;
								valid_number_check(number, flagContactSelected);
							} else {
								name = mshare.getString("contactname", null);
								number = mshare.getString("number", null);
								photo_uri = mshare.getString("photouri", null);
								messageBody = mshare.getString("message", null);
								int flagContactSelected = 1;
								valid_number_check(number, flagContactSelected);
							}
							messageTime= 3;
							messageBody = msg_bar.getText().toString();
							SharedPreferences.Editor ed = mshare.edit();
							ed.putString("message", messageBody);
							ed.commit();
						}
					}
				}
			}
		});

		/* SEND 1 WEEK MESSAGE BUTTON */
		btn_send_msg_one_week = (Button) findViewById(R.id.btn_send_msg_one_week);
		// Same flow as the send-now button, with the start seven days ahead and messageTime 4.
		btn_send_msg_one_week.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editNumOccurances.getText().toString().equalsIgnoreCase("")) {
					SharedPreferences.Editor ed1 = mshare.edit();
					ed1.putString("endtxt", "Never");
					ed1.putString("endrepeatid", "1");
					ed1.commit();
				} else {
					occurance = Integer.parseInt(editNumOccurances.getText().toString());
					SharedPreferences.Editor ed1 = mshare.edit();
					ed1.putInt("occurance", occurance);
					ed1.putString("endtxt", "NotNever");
					ed1.putString("endrepeatid", "1");
					ed1.commit();
				}
				if (!mshare.getString("txt", "Never").equalsIgnoreCase("Never") &&
						mshare.getString("endtxt", "Never").equalsIgnoreCase("Never")) {
					selectdatedialog = new Dialog(NewMessageActivity.this);
					selectdatedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					selectdatedialog.setContentView(R.layout.select_date_dialog);
					TextView txt = (TextView) selectdatedialog.findViewById(R.id.select_date_txt);
					txt.setText("Please set both the values");
					Button dialogButton = (Button) selectdatedialog.findViewById(R.id.select_date_But);
					dialogButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectdatedialog.dismiss();
						}
					});
					selectdatedialog.show();
				} else {
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DAY_OF_MONTH, 7);
					offsetmilisec = cal.getTimeInMillis();
					endmilisecond = mshare.getLong("enddatemili", new Date().getTime());
					int day = repeatmsg(mshare.getString("txt", "Never"));
					float flt_ocr = (float) (endmilisecond - offsetmilisec) / DateUtils.DAY_IN_MILLIS / day;
					int int_ocr = (int) flt_ocr;
					if ((flt_ocr - int_ocr) > 0) {
						no_of_occ = int_ocr + 1;
					} else {
						no_of_occ = int_ocr;
					}
					no_of_occ = mshare.getInt("occurance", 0);
					if (no_of_occ > remainingmsg &&  no_of_occ>decryptvalue) {
						endrepeatdialog = new Dialog(NewMessageActivity.this);
						endrepeatdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						endrepeatdialog.setContentView(R.layout.scheduled_exceeds_dialog);
						TextView txt = (TextView) endrepeatdialog.findViewById(R.id.scheduled_exceeds_txt);
						int  x = mshare.getInt("RemainderForFree", 10)+getdecryptvalue(mshare.getString("RemainderForPremium", "0"));
						txt.setText(getApplicationContext().getString(R.string.schedule_msg_exceeds) +String.valueOf(x));
						Button dialogButton = (Button) endrepeatdialog.findViewById(R.id.scheduled_exceeds_But);
						dialogButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								endrepeatdialog.dismiss();
							}
						});
						endrepeatdialog.show();
					} else {
						if (editText1.getText().toString().equals("")) {
							Toast.makeText(getApplicationContext(), "Sorry ! No number found", Toast.LENGTH_SHORT).show();
						} else {
							if (flagContactSelected == 0) {
								name = editText1.getText().toString();
								number = editText1.getText().toString();
								photo_uri = "";
								messageBody = msg_bar.getText().toString();
								SharedPreferences.Editor ed = mshare.edit();
								ed.putString("contactname", name);
								ed.putString("number", number);
								ed.putString("photouri", photo_uri);
								ed.putString("message", messageBody);
								ed.commit();
								int flagContactSelected = 0;
								valid_number_check(number, flagContactSelected);
							} else {
								name = mshare.getString("contactname", null);
								number = mshare.getString("number", null);
								photo_uri = mshare.getString("photouri", null);
								messageBody = mshare.getString("message", null);
								int flagContactSelected = 1;
								valid_number_check(number, flagContactSelected);
							}
							messageTime = 4;
							messageBody = msg_bar.getText().toString();
							SharedPreferences.Editor ed = mshare.edit();
							ed.putString("message", messageBody);
							ed.commit();
						}
					}
				}
			}
		});

		/* SEND 1 MONTH MESSAGE BUTTON */
		btn_send_msg_one_month = (Button) findViewById(R.id.btn_send_msg_one_month);
		// Same flow as the send-now button, with the start one calendar month ahead and
		// messageTime 5.
		btn_send_msg_one_month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editNumOccurances.getText().toString().equalsIgnoreCase("")) {
					SharedPreferences.Editor ed1 = mshare.edit();
					ed1.putString("endtxt", "Never");
					ed1.putString("endrepeatid", "1");
					ed1.commit();
				} else {
					occurance = Integer.parseInt(editNumOccurances.getText().toString());
					SharedPreferences.Editor ed1 = mshare.edit();
					ed1.putInt("occurance", occurance);
					ed1.putString("endtxt", "NotNever");
					ed1.putString("endrepeatid", "1");
					ed1.commit();
				}
				if (!mshare.getString("txt", "Never").equalsIgnoreCase("Never") &&
						mshare.getString("endtxt", "Never").equalsIgnoreCase("Never")) {
					selectdatedialog = new Dialog(NewMessageActivity.this);
					selectdatedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					selectdatedialog.setContentView(R.layout.select_date_dialog);
					TextView txt = (TextView) selectdatedialog.findViewById(R.id.select_date_txt);
					txt.setText("Please set both the values");
					Button dialogButton = (Button) selectdatedialog.findViewById(R.id.select_date_But);
					dialogButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectdatedialog.dismiss();
						}
					});
					selectdatedialog.show();
				} else {
					Calendar cal = Calendar.getInstance();
					// Calendar clamps the day when the next month is shorter, so a tap on day 31
					// lands on that month's last day.
					cal.add(Calendar.MONTH, 1);
					offsetmilisec = cal.getTimeInMillis();
					endmilisecond = mshare.getLong("enddatemili", new Date().getTime());
					int day = repeatmsg(mshare.getString("txt", "Never"));
					float flt_ocr = (float) (endmilisecond - offsetmilisec) / DateUtils.DAY_IN_MILLIS / day;
					int int_ocr = (int) flt_ocr;
					if ((flt_ocr - int_ocr) > 0) {
						no_of_occ = int_ocr + 1;
					} else {
						no_of_occ = int_ocr;
					}
					no_of_occ = mshare.getInt("occurance", 0);
					if (no_of_occ > remainingmsg && no_of_occ>decryptvalue) {
						endrepeatdialog = new Dialog(NewMessageActivity.this);
						endrepeatdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						endrepeatdialog.setContentView(R.layout.scheduled_exceeds_dialog);
						TextView txt = (TextView) endrepeatdialog.findViewById(R.id.scheduled_exceeds_txt);
						int  x = mshare.getInt("RemainderForFree", 10)+getdecryptvalue(mshare.getString("RemainderForPremium", "0"));
						txt.setText(getApplicationContext().getString(R.string.schedule_msg_exceeds) +String.valueOf(x));
						Button dialogButton = (Button) endrepeatdialog.findViewById(R.id.scheduled_exceeds_But);
						dialogButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								endrepeatdialog.dismiss();
							}
						});
						endrepeatdialog.show();	/*code for schedule occurance exceed dialog*/
					} else {
						if (editText1.getText().toString().equals("")) {
							Toast.makeText(getApplicationContext(), "Sorry ! No number found", Toast.LENGTH_SHORT).show();
						} else {
							if (flagContactSelected == 0) {
								name = editText1.getText().toString();
								number = editText1.getText().toString();
								photo_uri = "";
								messageBody = msg_bar.getText().toString();
								SharedPreferences.Editor ed = mshare.edit();
								ed.putString("contactname", name);
								ed.putString("number", number);
								ed.putString("photouri", photo_uri);
								ed.putString("message", messageBody);
								ed.commit();
								int flagContactSelected = 0;
								valid_number_check(number, flagContactSelected);
							} else {
								name = mshare.getString("contactname", null);
								number = mshare.getString("number", null);
								photo_uri = mshare.getString("photouri", null);
								messageBody = mshare.getString("message", null);
								int flagContactSelected = 1;
								valid_number_check(number, flagContactSelected);
							}
							messageTime = 5;
							messageBody = msg_bar.getText().toString();
							SharedPreferences.Editor ed = mshare.edit();
							ed.putString("message", messageBody);
							ed.commit();
						}
					}
				}
			}
		});

		
		
		// On Enter, the typed text is looked up in the contacts. A match sets the flag and
		// replaces the text with the saved contact name; otherwise the text stays and the flag is
		// cleared. Delete clears the flag so an edited name counts as typed. Returning false lets
		// the field handle the key as usual.
		editText1.setOnKeyListener(new OnKeyListener() {

		    @Override
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		    	
				String edit = editText1.getText().toString();
				if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					boolean contact_exists = contactExists(NewMessageActivity.this, edit);
					if (contact_exists) {
						flagContactSelected = 1;
						editText1.setText(mshare.getString("contactname", null));
					} else {
						flagContactSelected = 0;
						editText1.setText(edit);
					}
				}
				else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					flagContactSelected = 0;
				}
		      return false;
		    }
		  });
		
		
		// Runs the same lookup whenever the message field gains or loses focus, so moving from the
		// recipient field to the message resolves a typed name or number without pressing Enter.
		msg_bar.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, boolean hasFocus) {
				String edit = editText1.getText().toString();
				boolean contact_exists = contactExists(NewMessageActivity.this, edit);
				if (contact_exists) {
					flagContactSelected = 1;
					editText1.setText(mshare.getString("contactname", null));
				} else {
					flagContactSelected = 0;
					editText1.setText(edit);
				}
			}
		});
		
		

		/* SEND CUSTOM MESSAGE BUTTON */
		btn_send_msg_schedule = (Button) findViewById(R.id.btn_send_msg_schedule);
		// Same flow as the send-now button, starting at the present time with messageTime 6;
		// send_now is left alone.
		btn_send_msg_schedule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (editNumOccurances.getText().toString().equalsIgnoreCase("")) {
					SharedPreferences.Editor ed1 = mshare.edit();
					ed1.putString("endtxt", "Never");
					ed1.putString("endrepeatid", "1");
					ed1.commit();
				} else {
					occurance = Integer.parseInt(editNumOccurances.getText().toString());
					SharedPreferences.Editor ed1 = mshare.edit();
					ed1.putInt("occurance", occurance);
					ed1.putString("endtxt", "NotNever");
					ed1.putString("endrepeatid", "1");
					ed1.commit();
				}
				if (!mshare.getString("txt", "Never").equalsIgnoreCase("Never") &&
						mshare.getString("endtxt", "Never").equalsIgnoreCase("Never")) {
					selectdatedialog = new Dialog(NewMessageActivity.this);
					selectdatedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					selectdatedialog.setContentView(R.layout.select_date_dialog);
					TextView txt = (TextView) selectdatedialog.findViewById(R.id.select_date_txt);
					txt.setText("Please set both the values");
					Button dialogButton = (Button) selectdatedialog.findViewById(R.id.select_date_But);
					dialogButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectdatedialog.dismiss();
						}
					});
					selectdatedialog.show();
				} else {
					Calendar cal = Calendar.getInstance();
					offsetmilisec = cal.getTimeInMillis();
					endmilisecond = mshare.getLong("enddatemili", new Date().getTime());
					int day = repeatmsg(mshare.getString("txt", "Never"));
					float flt_ocr = (float) (endmilisecond - offsetmilisec) / DateUtils.DAY_IN_MILLIS / day;
					int int_ocr = (int) flt_ocr;
					if ((flt_ocr - int_ocr) > 0) {
						no_of_occ = int_ocr + 1;
					} else {
						no_of_occ = int_ocr;
					}
					no_of_occ = mshare.getInt("occurance", 0);
					if (no_of_occ > remainingmsg && no_of_occ>decryptvalue) {
						endrepeatdialog = new Dialog(NewMessageActivity.this);
						endrepeatdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						endrepeatdialog.setContentView(R.layout.scheduled_exceeds_dialog);
						TextView txt = (TextView) endrepeatdialog.findViewById(R.id.scheduled_exceeds_txt);
						int  x = mshare.getInt("RemainderForFree", 10)+getdecryptvalue(mshare.getString("RemainderForPremium", "0"));
						txt.setText(getApplicationContext().getString(R.string.schedule_msg_exceeds) + String.valueOf(x));
						Button dialogButton = (Button) endrepeatdialog.findViewById(R.id.scheduled_exceeds_But);
						dialogButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								endrepeatdialog.dismiss();
							}
						});
						endrepeatdialog.show(); /*code for schedule occurance exceed dialog*/
					} else {
						if (editText1.getText().toString().equals("")) {
							Toast.makeText(getApplicationContext(), "Sorry ! No number found", Toast.LENGTH_SHORT).show();
						} else {
							if (flagContactSelected == 0) {
								int flagContactSelected = 0;
								name = editText1.getText().toString();
								number = editText1.getText().toString();
								photo_uri = "";
								messageBody = msg_bar.getText().toString();
								SharedPreferences.Editor ed = mshare.edit();
								ed.putString("contactname", name);
								ed.putString("number", number);
								ed.putString("photouri", photo_uri);
								ed.putString("message", messageBody);
								ed.commit();
								valid_number_check(number, flagContactSelected);
							} else {
								int flagContactSelected = 1;
								name = mshare.getString("contactname", null);
								number = mshare.getString("number", null);
								photo_uri = mshare.getString("photouri", null);
								messageBody = mshare.getString("message", null);
								
								valid_number_check(number, flagContactSelected);
							}
							messageTime = 6;
							messageBody = msg_bar.getText().toString();
							SharedPreferences.Editor ed = mshare.edit();
							ed.putString("message", messageBody);
							ed.commit();
						}
					}
				}
			}
		});
	}

	/* TO CHECK THE REPEAT DATE ITS A VALID DATE OR NOT */
	protected int dateahead(String dateahead) {
		// Returns 1 when today is strictly after the given dd/MM/yy date. It returns 0 when the
		// date is today or later, for "Never", and when parsing fails, since the catch leaves the
		// initial 0.
		int dateaheadvalue = 0;
		if (dateahead.equalsIgnoreCase("Never")) {
			dateaheadvalue = 0;
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy");           
	        Calendar c = Calendar.getInstance();
	        // Today is rebuilt as text in the same day/month/two-digit-year form and parsed again,
	        // so both sides are midnight values and the time of day plays no part.
	        String current_date=c.get(Calendar.DAY_OF_MONTH)+"/"+(c.get(Calendar.MONTH)+1)+"/"
	        		+c.get(Calendar.YEAR)%100;
	        try {
	            Date curr_date = sdf.parse(current_date);
	            Date yes_date = sdf.parse(dateahead);
	            if(curr_date.compareTo(yes_date) > 0) {
	            	dateaheadvalue = 1;
	            }
	            else {
	            	dateaheadvalue = 0;
	            }
	        } catch (ParseException ex) {
	            ex.printStackTrace();
	        }
		}
        return dateaheadvalue;
	}

	/* TO DISPLAY REPEAT ID SELECTED */
	protected void repeatimgdisplay(String repeatid) {
		// Clears all six ticks, then ticks the row for ids "1" to "6"; any other id ticks Never.
		if (repeatid.equalsIgnoreCase("1")) {
			defaultrepeatimgdisplay();
			imgCheckedTxtNever.setBackgroundResource(R.drawable.tick);
		} else if (repeatid.equalsIgnoreCase("2")) {
			defaultrepeatimgdisplay();
			imgCheckedTxtEveryday.setBackgroundResource(R.drawable.tick);
		} else if (repeatid.equalsIgnoreCase("3")) {
			defaultrepeatimgdisplay();
			imgCheckedTxtEveryweek.setBackgroundResource(R.drawable.tick);
		} else if (repeatid.equalsIgnoreCase("4")) {
			defaultrepeatimgdisplay();
			imgCheckedTxtEvery2weeks.setBackgroundResource(R.drawable.tick);
		} else if (repeatid.equalsIgnoreCase("5")) {
			defaultrepeatimgdisplay();
			imgCheckedTxtEverymonth.setBackgroundResource(R.drawable.tick);
		} else if (repeatid.equalsIgnoreCase("6")) {
			defaultrepeatimgdisplay();
			imgCheckedTxtEveryyear.setBackgroundResource(R.drawable.tick);
		} else {
			defaultrepeatimgdisplay();
			imgCheckedTxtNever.setBackgroundResource(R.drawable.tick);
		}
	}

	/* TO DISPLAY THE DEFAULT REPEAT */
	protected void defaultrepeatimgdisplay() {
		// A white background stands for an unticked row.
		imgCheckedTxtNever.setBackgroundResource(android.R.color.white);
		imgCheckedTxtEveryday.setBackgroundResource(android.R.color.white);
		imgCheckedTxtEveryweek.setBackgroundResource(android.R.color.white);
		imgCheckedTxtEvery2weeks.setBackgroundResource(android.R.color.white);
		imgCheckedTxtEverymonth.setBackgroundResource(android.R.color.white);
		imgCheckedTxtEveryyear.setBackgroundResource(android.R.color.white);
	}

	/* TO VALIDATE THE NUMBER AND OPEN THE SCHEDULE SCREEN */
	public void valid_number_check(String number, int num) {
		// Keeps the last 10 characters of the number. A number shorter than 10 makes substring
		// throw, and the catch shows the 10-digit toast; a null number ends there too. Example
		// with num 1: "+1 (555) 123-4567" is stripped to "15551234567" and "5551234567" is kept.
		// With num 0 nothing is stripped, so "555-123-4567" keeps "5-123-4567" and fails
		// isNumeric.
		try {
			if (num == 0) {
				numberModified = number;
				numberModified = numberModified.substring(numberModified.length() - 10, numberModified.length());
			}
			else {
				// The character class removes plus signs, spaces, parentheses and hyphens. Other
				// separators, such as dots, stay and make isNumeric fail.
				numberModified = number.replaceAll("[+ - ( ) -]+", "");
				numberModified = numberModified.substring(numberModified.length() - 10, numberModified.length());
			}
			if (isNumeric(numberModified)) {
				Intent myIntentLoad = new Intent(this, ScheduleActivity.class);
				SharedPreferences.Editor ed = mshare.edit();
				// Only the normalised 10-digit number replaces "number" in preferences before
				// ScheduleActivity opens; the caller has already saved the name and the message.
				ed.putString("number", numberModified);
				ed.commit();
				startActivity(myIntentLoad);
			} else {
				Toast.makeText(getApplicationContext(), "Invalid Number,Please enter the valid number",
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Invalid Number,Should be 10 digit number", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * True when every character passes Character.isDigit, which also accepts non-ASCII digits; an
	 * empty string gives true. valid_number_check only passes 10-character strings.
	 */
	public static boolean isNumeric(String str) {
		boolean valid = false;

		for (char c : str.toCharArray()) {

			if (!Character.isDigit(c)) {
				return valid;
			}
		}

		valid = true;

		return valid;
	}

	/* SCRIPT TO CHECK WHETHER ENTERED NAME MATCHES TO ANY OF THE CONTACT NUMBER IN CONTACT LIST */
	public boolean contactExists(Context context, String number1) {
		// Filters phone rows by the given text, so a name or part of a number can match; only the
		// first row is used.
		Uri lookupUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
				Uri.encode(number1));
		String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup._ID, 
				ContactsContract.CommonDataKinds.Phone.NUMBER, 
				ContactsContract.Data.DISPLAY_NAME,
				ContactsContract.Data.CONTACT_ID };
		// A null cursor makes moveToFirst throw inside the try, and the method then returns false.
		Cursor cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
		try {
			if (cur.moveToFirst()) {
				// On a match, the static number, name and photo_uri fields and the matching
				// preferences keys are overwritten, which is why callers then read contactname
				// back. The number is stripped as in valid_number_check and cut to its last 10
				// characters. A stored number shorter than 10 throws; the exception is swallowed
				// and false is returned.
				number = cur.getString(1);
				String numberModified = number.replaceAll("[+ - ( ) -]+", "");
				number = numberModified.substring(numberModified.length() - 10,numberModified.length());
				name = cur.getString(2);
				// Column 3 is CONTACT_ID, and that value goes into photo_uri and the photouri key.
				photo_uri = cur.getString(3);
				SharedPreferences.Editor ed = mshare.edit();
				ed.putString("contactname", name);
				ed.putString("number", number);
				ed.putString("photouri", photo_uri);
				ed.commit();
				return true;
			}
		} catch (Exception e) {
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return false;
	}

	/* SCRIPT TO GO BACK TO MESSAGE SCREEN */
	@Override
	public void onBackPressed() {
		// Opens MessageActivity without calling super, so this activity is not finished and the
		// saved draft stays in preferences.
		Intent myIntentLoad = new Intent(getApplicationContext(), MessageActivity.class);
		startActivity(myIntentLoad);
	}

	/* TO GET THE NO OF DAYS IN ONE REPEAT CYCLE */
	private int repeatmsg(String repeat) {
		// Days per cycle for a repeat label, matched without regard to case: 1, 7, 14, 30 or 365.
		// Never or any unknown label gives 0.
		int day = 0;
		if (repeat.equalsIgnoreCase("Every Day")) {
			day = 1;
		} else if (repeat.equalsIgnoreCase("Every Week")) {
			day = 7;
		} else if (repeat.equalsIgnoreCase("Every 2 Week")) {
			day = 14;
		} else if (repeat.equalsIgnoreCase("Every Month")) {
			day = 30;
		} else if (repeat.equalsIgnoreCase("Every Year")) {
			day = 365;
		}
		return day;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are not checked, so any result that carries data is treated
		// as a picked contact. With data, the picked phone row is read and saved. Without data,
		// for example after a cancelled pick, the itemclick preference decides whether the earlier
		// selection stands or the draft is wiped.
		if (data != null) {
			Uri uri = data.getData();
			if (uri != null) {
				Cursor c = null;
				try {
					// Set before the query, so the flag is 1 even when the query fails.
					flagContactSelected = 1;
					c = getContentResolver().query(uri,
							new String[] { 
							ContactsContract.CommonDataKinds.Phone.NUMBER, 
							ContactsContract.CommonDataKinds.Phone.TYPE,
							ContactsContract.Data.DISPLAY_NAME, 
							ContactsContract.Data.CONTACT_ID }, null, null, null);
					if (c != null && c.moveToFirst()) {
						// The raw number is kept with its punctuation; since the flag is 1,
						// valid_number_check strips it at send time.
						number = c.getString(0);
						name = c.getString(2);
						photo_uri = c.getString(3);
						SharedPreferences.Editor ed = mshare.edit();
						ed.putString("contactname", name);
						ed.putString("number", number);
						ed.putString("photouri", photo_uri);
						ed.commit();
						editText1 = (EditText) findViewById(R.id.editText1);
						editText1.setText(name);
					}
				} catch (Exception e) {
					// A failed query leaves the recipient field as it was; the finally block still
					// closes the cursor.
					return;
				} finally {
					if (c != null) {
						editText1.setFocusable(true);
						c.close();
					}
				}
			}
		} else {
			// With itemclick "yes" the earlier list selection is kept as the recipient. Otherwise
			// the saved contact and message are cleared and the recipient counts as typed.
			if (mshare.getString("itemclick", "no").equalsIgnoreCase("yes")) {
				flagContactSelected = 1;
			} else {
				flagContactSelected = 0;
				SharedPreferences.Editor ed = mshare.edit();
				ed.putString("contactname", null);
				ed.putString("number", null);
				ed.putString("photouri", null);
				ed.putString("message", null);
				ed.commit();
			}
		}
	}

	//method for decrypt string value
	public int getdecryptvalue(String dec_value) {
		int finalvalue;
		// The string "0", which is the default, is parsed as decimal 0. Any other value is parsed
		// as a base-2 string. The decimal digits of the result after the first six form the count,
		// and the first six go into comparision_str. Example: a value of 12345607 gives
		// comparision_str "123456" and count 7. Fewer than seven decimal digits, or characters
		// other than 0 and 1, make the parsing throw.
		if (dec_value.equalsIgnoreCase("0")) {
			long binary_to_int = Long.parseLong(dec_value);
			int final_decrypt_value = Integer.parseInt(String.valueOf(binary_to_int));
			finalvalue= final_decrypt_value;
		}
		else {
			long binary_to_int = Long.parseLong(dec_value, 2);
			String convrt_binary_to_int = String.valueOf(binary_to_int);
			comparision_str = convrt_binary_to_int.substring(0, 6);
			String decrypted_value = convrt_binary_to_int.substring(6);
			int final_decrypt_value = Integer.parseInt(decrypted_value);
			finalvalue= final_decrypt_value;
		}
		return finalvalue;
	}
	
	
	
	
	
	/* WRITES THE REGISTRATION XML AND UPLOADS IT */
	public static String calladmingregistration(String id, String promocode) {
		/* Server connection Code */
		File xml = createXML(id, promocode);
		// The XML file has to exist before the upload, and createXML also sets freeid, which
		// uplodeXml needs for cleanup. Returns the raw response body, or null when the request
		// failed.
		return uplodeXml(xml);
	}
	/* Writing xml file */

	public static File createXML(String id, String promocode) {

		// The file is named after the id and placed in the root of external storage; freeid
		// records the id for uplodeXml's cleanup.
		File newxmlfile = new File(Environment.getExternalStorageDirectory() + "/" + id + ".xml");
		freeid = id;
		try {
			// A failure here is only logged; the FileOutputStream below creates the file, or
			// truncates an existing one, anyway.
			newxmlfile.createNewFile();
		} catch (IOException e) {

			e.printStackTrace();
		}
		FileOutputStream fileos = null;
		try {
			// If the stream cannot be opened, fileos stays null and setOutput throws inside the
			// next try. That exception is swallowed and the file is still returned.
			fileos = new FileOutputStream(newxmlfile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput(fileos, "UTF-8");
			serializer.startDocument(null, true);
			// Indentation is switched on after startDocument. The document is a root element
			// holding ser_no, with the id, and promo_code, both written as escaped text.
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

			serializer.startTag(null, "root");
			serializer.startTag(null, "ser_no");
			serializer.text(id);
			serializer.endTag(null, "ser_no");
			serializer.startTag(null, "promo_code");
			serializer.text(promocode);
			serializer.endTag(null, "promo_code");
			serializer.endTag(null, "root");

			serializer.endDocument();
			// Runs before flush and close, so an exception from it skips both and falls into the
			// empty catch.
			callxml_writter(id, promocode);
			serializer.flush();
			fileos.close();
		} catch (Exception e) {

		}
		return newxmlfile;
	}

	private static void callxml_writter(String id, String promocode) {
		// Serialises the same elements into a StringWriter and writes them to the log at warning
		// level; any serializer error is rethrown unchecked.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();

		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);

			serializer.startTag(null, "root");
			serializer.startTag(null, "ser_no");
			serializer.text(id);
			serializer.endTag(null, "ser_no");
			serializer.startTag(null, "promo_code");
			serializer.text(promocode);
			serializer.endTag(null, "promo_code");
			serializer.endTag(null, "root");
			serializer.endDocument();
			Log.w("writer", "writer" + writer.toString());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String uplodeXml(File filetoUpload) {
		HttpResponse response = null;
		String dbcid = null;
		
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

		// Posts to the admin host from Constants as a multipart request, with the file under the
		// form field userfile.
		HttpPost httppost = new HttpPost(Constants.adminHost + "/application/odf_admin.php");

		MultipartEntityBuilder mpEntity = MultipartEntityBuilder.create();
		ContentBody cbFile = new FileBody(filetoUpload);

		mpEntity.addPart("userfile", cbFile); // Adding file

		httppost.setEntity(mpEntity.build());

		try {
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// No response when the request failed: nothing is read, and null is returned.
		HttpEntity resEntity = response == null ? null : response.getEntity();
		if (resEntity != null) {
			try {
				// Reads the whole body as one string; the registration task parses it as JSON.
				dbcid = EntityUtils.toString(resEntity);
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		if (resEntity != null) {
			try {
				// Releases the entity's stream before the connection manager shuts down.
				resEntity.consumeContent();
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

		// Each call creates its own client, so shutting down its connection manager closes every
		// connection this upload opened.
		httpclient.getConnectionManager().shutdown();

		// The path comes from freeid rather than from filetoUpload, so the file removed is the one
		// for the id createXML last received; a failed delete is ignored.
		File file = new File(Environment.getExternalStorageDirectory() + "/" + freeid + ".xml");
		file.delete();
		return dbcid;
	}
	
	/**
	 * AsyncTask that runs the registration upload on a worker thread and reports the server's JSON
	 * reply as a toast on the main thread.
	 */
	private class adminRegistration extends AsyncTask<Void, Void, JSONObject> {
		final String TAG = getClass().getName();
		JSONArray JSONdata;
		private Context context;
		private String id,promocode = null;
		
		public adminRegistration(Context context, String id,String promocode) {
			this.context = context;
			this.id = id;
			this.promocode=promocode;
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				// Network and file work happen here, off the main thread, as Android requires for
				// HTTP.
				String answer = calladmingregistration(id,promocode);

				try {
					// No answer leaves dbcAs null, which onPostExecute reports as a failure.
					dbcAs = answer == null ? null : new JSONObject(answer);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The value returned is the activity field; when parsing throws, the field keeps
			// whatever it held before this run.
			return dbcAs;

		}
		
		@Override
		protected void onPostExecute(JSONObject dbc) {
			// A null reply covers both a failed request and an empty answer, and both are reported
			// as having no internet.
			if (dbc == null) {
				Toast.makeText(getApplicationContext(), "Failed due to no internet", Toast.LENGTH_SHORT).show();
				return;
			}
			String result = null;
			try {
				// The reply is read for a string under the key results.
				result = dbc.getString("results");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only this exact text, ignoring case, counts as an id already in use; any other
			// results value is reported as a successful insert.
			if (result.equalsIgnoreCase("Id is already avialable")) {
				Toast toast=Toast.makeText(getApplicationContext(), "ID is already used", Toast.LENGTH_SHORT);
				// Text toasts have no view to style from Android 11 on
				if (toast.getView() != null) {
				// Styles the toast as black 14sp text on a white background.
				toast.getView().setBackgroundColor(Color.WHITE);
				TextView text=(TextView)toast.getView().findViewById(android.R.id.message);
				text.setTextColor(Color.BLACK);
				text.setTextSize(14);
				}
				toast.show();
			} else {
				Toast toast=Toast.makeText(getApplicationContext(), "Inserted successfully", Toast.LENGTH_SHORT);
				if (toast.getView() != null) {
				toast.getView().setBackgroundColor(Color.WHITE);
				TextView text=(TextView)toast.getView().findViewById(android.R.id.message);
				text.setTextColor(Color.BLACK);
				text.setTextSize(14);
				}
				toast.show();
			}
		}
	}
}
