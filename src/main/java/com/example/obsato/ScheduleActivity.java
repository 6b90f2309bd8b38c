/*
 * Lets the user pick a delivery date and time for a text message, then turns that choice into one
 * or more scheduled occurrences. onCreate presets the date and time pickers from
 * NewMessageActivity.messageTime and wires the send button. When NewMessageActivity.send_now is
 * "now", onCreate also runs scheduled_send_button straight away, which repeats the button's logic
 * without a click. Both paths read the recipient, text and repeat settings from the "newfile"
 * preferences and check the occurrence count against a free counter and a binary-encoded premium
 * counter. In their scheduling loops they insert one Messages row per occurrence through addEvent
 * and collect each occurrence's UTC time in sendnow_arry. SendToServer then takes that list,
 * resets the repeat preferences and sends each time through ServerConnect off the UI thread,
 * reporting failures to mHandler.
 */
package com.example.obsato;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obsato.mobile.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.methods.HttpGet;

public class ScheduleActivity extends Activity {
	/**
	 * Preferences file "newfile", opened in onCreate, is the state shared with the other screens:
	 * the recipient (number, contactname, photouri), the text (message), the repeat settings (txt,
	 * endtxt, occurance, enddatemili), the counters RemainderForFree and RemainderForPremium, and
	 * packid.
	 */
	SharedPreferences mshare;
	/**
	 * Captured when the activity object is made; onCreate shifts it by the chosen preset and
	 * copies its fields into the pickers, so it reflects the moment the screen was built, not the
	 * moment of the click.
	 */
	Calendar rightNow = Calendar.getInstance();
	DatePicker datePicker1;
	android.widget.TimePicker timePicker1;
	private Button sendMessage;
	String messageBody,number,numberModified;
	TextView txt_delivery,txt_schedule;
	int day, min, year, month, hour,footer,footer_set_id,leap_year_check,mincon,mincon1,
	no_of_occ=0;int remainingmsg,hourUpdated1,hourUpdated123;Date d;
	InputStream is = null; TimeZone t; Date date1;
	 String result = null; private ImageButton goBackButton;
	int free_msg_count = 0; int ampm,firstmonth; String url; 
	/**
	 * Each month_days entry is that month's length minus 30, January first, so 31-day months hold
	 * 1, 30-day months 0 and February -2; onCreate rewrites February to -1 in a leap year.
	 * month_arr holds plain month lengths, and its February slot is rewritten to 28 or 29 before
	 * each month list is built.
	 */
	int month_days[]={1,-2,1,0,1,0,1,1,0,1,0,1};int count=0;int msg_tar_dec;
	int month_arr[]={31,28,31,30,31,30,31,31,30,31,30,31};int i=0;String comparision_str;
	SendMessageDatasqlHelper messageData;SQLiteDatabase db;Date stringDate; Date dt; Date dt1;
	private String  mServer ;
	private int mPort = 8551;
	/**
	 * datentime is the local display text stored with each row; datentime_for_server is the UTC
	 * medium date-time text of the last occurrence formatted, which SendToServer falls back to
	 * when its list is empty.
	 */
	String datentime_for_server;String datentime,remainingmsg_premium,mail_uri;
	Dialog selectdatedialog;Dialog endrepeatdialog;ArrayList<String> twofree_text_date;
	long mills,firstmsgtime;
	long endmilisecond,offsetmilisec;String min_string,enry_value;
	TimeZone currentTimeZone; private long milisec; String am_pm;
	Locale locale;
	DateFormat formatter;
	DateFormat dateFormatter;
	long temp;
	Toast toast;
	long mm;
	/**
	 * mHandler is created in onCreate on the main looper; SendToServer posts ServerConnect error
	 * codes to it from its worker thread.
	 */
	private Handler mHandler;int  utchour, utcmin, utcsec, miliseconds;
	/**
	 * UTC text of every occurrence scheduled by the current click, in schedule order. SendToServer
	 * captures this list when it is constructed and its onPreExecute installs a new empty one, so
	 * entries never carry over into the next schedule.
	 */
	ArrayList<String> sendnow_arry = new ArrayList <String>();
	SimpleDateFormat sdf_month, sdf_day, sdf_year;int decryptvalue;
	AlertDialog.Builder builder;
	Calendar cal;
	HttpGet httpRequest;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android rejects window feature requests once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.schedule_screen);
		
		// Bound to the main looper so SendToServer can post failures from its background thread
		// and the Toast appears on the UI thread. Only Constants.NoInternet shows the no-internet
		// message; any other code is ignored.
		mHandler = new Handler(Looper.getMainLooper()) {
		    /*
		     * handleMessage() defines the operations to perform when
		     * the Handler receives a new Message to process.
		     */
		    @Override
		    public void handleMessage(Message inputMessage) {
		    	if(inputMessage.what == Constants.NoInternet){
		    		Toast.makeText(getApplicationContext(), "Failed due to no internet", Toast.LENGTH_LONG).show();
		    	}
		    }
		};
		// The leap test used throughout this class is divisible by 4 and not by 100. February in
		// month_days becomes -1 for 29 days or -2 for 28, keeping the length-minus-30 rule.
		leap_year_check=Calendar.getInstance().get(Calendar.YEAR);
	    if((leap_year_check % 4 == 0)&& (leap_year_check % 100 != 0)){
	    	month_days[1] = -1;
	    }
	    else{
	    	month_days[1] = -2;
	    }
	  
		 // Every later read in this class goes through mshare, so it has to be assigned before any
		 // click or the automatic send can run.
		 mshare = getSharedPreferences("newfile",MODE_PRIVATE);
		  
		
		 // Both font files must exist under assets; createFromAsset throws when a file is missing,
		 // and onCreate fails with it.
		 Typeface title_tf = Typeface.createFromAsset(getAssets(), "Futura LT/FuturaLT-Book.ttf");
		 Typeface schedule_dele_tf = Typeface.createFromAsset(getAssets(), "Futura LT/FuturaLT-Bold.ttf");
		 TextView txt_schedule= (TextView)findViewById(R.id.txt_schedule);
		 txt_schedule.setTypeface(title_tf); 
		 
		 txt_delivery=(TextView)findViewById(R.id.txt_delivery);
		 txt_delivery.setTypeface(schedule_dele_tf);
		 
		 
		datePicker1 = (DatePicker) findViewById(R.id.datePicker);
		
		// setCalendarViewShown exists only from API 11, so it is looked up by reflection. Passing
		// false hides the calendar view and leaves the spinners; any failure is swallowed and the
		// picker keeps its default look.
		if (Build.VERSION.SDK_INT >= 11) {
            try {
                Method m = datePicker1.getClass().getMethod(
                    "setCalendarViewShown", boolean.class);

                m.invoke(datePicker1, false);
            } catch (Exception e) {
            }
        } 
		 
		 timePicker1 = (android.widget.TimePicker) findViewById(R.id.timePicker);
		 
		 // NewMessageActivity.messageTime picks the initial picker values: 1 or 6 is now, 2 one
		 // hour ahead, 3 one day ahead, 4 seven days ahead and 5 one month ahead. Each block
		 // copies rightNow into the fields, the pickers and milisec; any other value leaves the
		 // pickers at their own defaults and milisec at 0.
		 if (NewMessageActivity.messageTime ==1 || NewMessageActivity.messageTime == 6 ){
			 
			 year = rightNow.get(Calendar.YEAR);
			 month= rightNow.get(Calendar.MONTH);
			 day= rightNow.get(Calendar.DAY_OF_MONTH);
			 hour = rightNow.get(Calendar.HOUR_OF_DAY);
			 min = rightNow.get(Calendar.MINUTE);
			 
			
			datePicker1.updateDate(year, month, day);
			 // From API 23 setHour is used, older devices take setCurrentHour; the minute goes
			 // through setCurrentMinute, which later API levels keep as a deprecated alias.
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			 timePicker1.setHour(hour);
			 }
			 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
				 timePicker1.setCurrentHour(hour);
				 }
			 timePicker1.setCurrentMinute(min);
			 milisec = rightNow.getTimeInMillis();
			 
			 
		 }
		 
		 if (NewMessageActivity.messageTime == 2){
			 // Calendar.add carries into larger fields, so 23:30 becomes 00:30 of the following
			 // day and the date picker follows.
			 rightNow.add(Calendar.HOUR, 1);
			 
			  year = rightNow.get(Calendar.YEAR);
				 month= rightNow.get(Calendar.MONTH);
				 day= rightNow.get(Calendar.DAY_OF_MONTH);
				 hour = rightNow.get(Calendar.HOUR_OF_DAY);
				 min = rightNow.get(Calendar.MINUTE);
				 
				
				datePicker1.updateDate(year, month, day);
				 timePicker1.setCurrentHour(hour);
				 timePicker1.setCurrentMinute(min);
				 milisec = rightNow.getTimeInMillis();
		 }
		 if (NewMessageActivity.messageTime == 3){
			 // A whole day ahead at the same clock time; the month and year roll over when the day
			 // passes the month's end.
			 rightNow.add(Calendar.DATE, 1);
				 year = rightNow.get(Calendar.YEAR);
				 month= rightNow.get(Calendar.MONTH);
				 day= rightNow.get(Calendar.DAY_OF_MONTH);
				 hour = rightNow.get(Calendar.HOUR_OF_DAY);
				 min = rightNow.get(Calendar.MINUTE);
				 
				
				datePicker1.updateDate(year, month, day);
				 timePicker1.setCurrentHour(hour);
				 timePicker1.setCurrentMinute(min);
				milisec = rightNow.getTimeInMillis();
				 
		 }
	 if (NewMessageActivity.messageTime == 4){
		 
		 rightNow.add(Calendar.DATE, 7);
				
				 year = rightNow.get(Calendar.YEAR);
				 month= rightNow.get(Calendar.MONTH);
				 day= rightNow.get(Calendar.DAY_OF_MONTH);
				 hour = rightNow.get(Calendar.HOUR_OF_DAY);
				 min = rightNow.get(Calendar.MINUTE);
				 
				
				datePicker1.updateDate(year, month, day);
				 timePicker1.setCurrentHour(hour);
				 timePicker1.setCurrentMinute(min);
				 milisec = rightNow.getTimeInMillis();
				 
		 }
	    if (NewMessageActivity.messageTime == 5){
	    	// Calendar.add clamps the day to the new month's length, so day 31 moved into a 30-day
	    	// month lands on day 30.
	    	rightNow.add(Calendar.MONTH, 1);
			
			 year = rightNow.get(Calendar.YEAR);
			 month= rightNow.get(Calendar.MONTH);
			 day= rightNow.get(Calendar.DAY_OF_MONTH);
			 hour = rightNow.get(Calendar.HOUR_OF_DAY);
			 min = rightNow.get(Calendar.MINUTE);
			
			datePicker1.updateDate(year, month, day);
			
			 timePicker1.setCurrentHour(hour);
			 timePicker1.setCurrentMinute(min);
			 milisec = rightNow.getTimeInMillis();
			 
	    }
	    
	 
	 
	 goBackButton = (ImageButton) findViewById(R.id.btn_goback);
	 // Starts NewMessageActivity on top; this screen is not finished, so it stays on the back
	 // stack.
	 goBackButton.setOnClickListener(new View.OnClickListener(){	
		@Override
	     public void onClick(View v) {	            
			Intent myIntentLoad = new Intent(v.getContext(), NewMessageActivity.class);	            
		    ScheduleActivity.this.startActivity(myIntentLoad); 
		}
		});
	 
	 sendMessage = (Button) findViewById(R.id.btn_send_msg);
	 // Validates the picked time, sizes the schedule against the message balances, then stores and
	 // uploads every occurrence. Branch order matters: the future-time check comes first, then the
	 // over-limit gate, then the free counter, then premium, and only then the no-balance dialogs.
	 sendMessage.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// number, message and contactname may be null when absent. photouri must be present; a
			// stored empty string marks a message without a photo and sets footer_set_id to 0,
			// anything else sets it to 1.
			number = mshare.getString("number", null);
			messageBody = mshare.getString("message", null);
			String name = mshare.getString("contactname",null);
			String photo_uri=mshare.getString("photouri",null);
			 if(photo_uri.equalsIgnoreCase("")){
				 SharedPreferences.Editor ed=mshare.edit();
				 ed.putInt("footer_set_id", 0);
				 ed.commit();
			 }
			 else{
				 SharedPreferences.Editor ed=mshare.edit();
				 ed.putInt("footer_set_id", 1); 
				 ed.commit();
			 }
			 
			// DatePicker months are 0-based and the TimePicker hour runs 0 to 23; later steps
			// depend on both, for example the January test in the month list and the 12-hour
			// conversion.
			day = datePicker1.getDayOfMonth();
			year =  datePicker1.getYear();
			month = datePicker1.getMonth();
			hour = timePicker1.getCurrentHour();
			min = timePicker1.getCurrentMinute();
			// Zero-pads the minute for display: 5 becomes "05", 42 stays "42".
			if(min<10){
        		min_string=String.valueOf(min);
        		min_string="0"+min_string;
        		}
        		else{
        			min_string=String.valueOf(min);
        		}
			
		Calendar userset= Calendar.getInstance();
		// Seconds are set to 59 so a time in the current minute still counts as future: at
		// 10:15:30 a pick of 10:15 becomes 10:15:59 and compareTo returns a negative value.
		userset.set(year,month,day,hour,min,59);
		Calendar current =Calendar.getInstance();
		int calculateMilli = current.compareTo(userset);
		if(calculateMilli<0){
			// A new helper is made per click, and getEvents fills twofree_text_date from the
			// Messages table before the count below.
			messageData = new SendMessageDatasqlHelper(ScheduleActivity.this);
			twofree_text_date = new ArrayList <String>();
	    	getEvents();
	    	Calendar c1 = Calendar.getInstance();
	    	// Day key M/D/YY with no zero padding: month 3, day 5 gives "3/5/" plus the year
	    	// modulo 100, so a year ending in 05 contributes "5". addEvent stores this same key in
	    	// currentdate, so the loop counts rows created today.
	    	String date_for_freemsg=String.valueOf(c1.get(Calendar.MONTH)+1)+"/"+
	    			String.valueOf(c1.get(Calendar.DAY_OF_MONTH))+"/"+(c1.get(Calendar.YEAR))%100;
	        int k;
	        for(k=0;k<twofree_text_date.size();k++){
	    		if(twofree_text_date.get(k).equalsIgnoreCase(date_for_freemsg)){
	    			free_msg_count++;
	    		}
	    	}
			
			// RemainderForFree defaults to 10 when never saved; RemainderForPremium defaults to
			// "0", which getdecryptvalue maps straight to 0.
			remainingmsg=mshare.getInt("RemainderForFree",10);
		
			remainingmsg_premium =mshare.getString("RemainderForPremium", "0");
			decryptvalue=getdecryptvalue(remainingmsg_premium);
		
			
			Calendar cal = Calendar.getInstance();         
	        // set leaves the current second and millisecond in place, so mills is the picked
	        // minute plus the current sub-minute part, not a round minute.
	        cal.set(year, month, day, hour, min);  
	         long mills = cal.getTimeInMillis();    
	        milisec=mills;
	        offsetmilisec=milisec;
			// enddatemili falls back to the start time itself when no end date was saved.
			endmilisecond = mshare.getLong("enddatemili", milisec);
			
			int day_for_milisec;
			// Repeat period in days: taken from the repeat text only when both txt and endtxt are
			// set, otherwise from the preset through defaultmsg. It is also the step multiplier in
			// the loops below, so Every 2 Week steps 14 days.
			if(!mshare.getString("txt", "Never").equalsIgnoreCase("Never") && 
					!mshare.getString("endtxt", "Never").equalsIgnoreCase("Never")){
				day_for_milisec = repeatmsg(mshare.getString("txt", "Never"));}
			else{
				day_for_milisec = defaultmsg(NewMessageActivity.messageTime); 
			}
			long diff = endmilisecond - offsetmilisec;
			
			float flt_ocr = (diff/(float)DateUtils.DAY_IN_MILLIS)/(float)day_for_milisec;
			int int_ocr = (int) flt_ocr;
			float diff_ocr = flt_ocr - int_ocr;
			if(diff_ocr>0){
			no_of_occ = int_ocr + 1;}
			else{
				no_of_occ =int_ocr;
			}
			// The count used for looping and charging is the stored occurance value, 0 when
			// absent; a Never repeat or a Never end forces a single occurrence.
			no_of_occ = mshare.getInt("occurance", 0);
			if(mshare.getString("txt", "Never").equalsIgnoreCase("Never")||
					mshare.getString("endtxt", "Never").equalsIgnoreCase("Never")){
				no_of_occ=1;
			}
			// Rejects when the count exceeds both balances separately, or is zero or less.
			// Example: free 3, premium 2, four occurrences exceeds both, so it is rejected; with
			// premium 5 the same count passes because it does not exceed premium.
			if((no_of_occ>remainingmsg&&no_of_occ>decryptvalue) || no_of_occ<=0){
				// A positive total balance means the count itself is the problem, shown as passing
				// the end repeat date; a zero total shows the quota dialog instead.
				if(mshare.getInt("RemainderForFree",10)+getdecryptvalue(mshare.getString("RemainderForPremium", "0"))>0){
					Date picked_date= new Date(mills);
					SimpleDateFormat sdf_month_sch = new SimpleDateFormat("MM");
					 String month_sch=sdf_month_sch.format(picked_date);
					 SimpleDateFormat sdf_day_sch = new SimpleDateFormat("dd");
					  String day_sch=sdf_day_sch.format(picked_date);
			         SimpleDateFormat sdf_year_sch = new SimpleDateFormat("yyyy");
				     String year_sch=sdf_year_sch.format(picked_date);
				     String scheduleddate = null;
				    
					 String dateformat=day_sch+"/"+month_sch+"/"+year_sch;
					  SimpleDateFormat dfDate  = new SimpleDateFormat("dd/MM/yyyy");
					try {
						Date date_sch = dfDate.parse(dateformat);
						 // Builds text of the shape "Tue, Mar 05, " plus the four-digit year: the
						 // first three letters of the weekday name, the short month name and the
						 // two-digit day. If the parse failed, scheduleddate stays null and the
						 // dialog shows "null" in its place.
						 String dayOfTheWeek = (String) android.text.format.DateFormat.format("EEEE", date_sch);
						 String dayofweek=dayOfTheWeek.substring(0, 3);// first three letters
						  String stringMonth = (String) android.text.format.DateFormat.format("MMM", date_sch);
						  String endrepeatyear = (String) android.text.format.DateFormat.format("yyyy", date_sch);
						    String  endrepeatday = (String) android.text.format.DateFormat.format("dd", date_sch);
						     scheduleddate=dayofweek.concat(", "+stringMonth+" "+endrepeatday+", "+endrepeatyear);
					} catch (ParseException e) {
						
						e.printStackTrace();
					}
					  
				    selectdatedialog = new Dialog(ScheduleActivity.this);
					selectdatedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					selectdatedialog.setContentView(R.layout.select_date_dialog);
					TextView txt = (TextView)selectdatedialog.findViewById(R.id.select_date_txt);
					// The end text is endtxt as stored, "Never" when unset.
					txt.setText("Scheduled Date: "+ scheduleddate +" Exceeds the End Repeat Date"+"\n "+mshare.getString("endtxt", "Never"));
					Button dialogButton = (Button)selectdatedialog.findViewById(R.id.select_date_But);
			    	dialogButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							 selectdatedialog.dismiss();
						}
			        	});
			    	selectdatedialog.show();
							
				}
				else{
					
					
					endrepeatdialog = new Dialog(ScheduleActivity.this);
					endrepeatdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					endrepeatdialog.setContentView(R.layout.scheduled_exceeds_dialog);
					TextView txt = (TextView)endrepeatdialog.findViewById(R.id.scheduled_exceeds_txt);
					// The dialog shows the total remaining, free plus decoded premium; with free 0
					// and premium 0 it reads 0.
					int x =mshare.getInt("RemainderForFree",10)+getdecryptvalue(mshare.getString("RemainderForPremium", "0"));
					txt.setText(getApplicationContext().getString(R.string.schedule_msg_exceeds)+String.valueOf(x));
					Button dialogButton = (Button)endrepeatdialog.findViewById(R.id.scheduled_exceeds_But);
			    	dialogButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							endrepeatdialog.dismiss();
						}
		        	});
			    	endrepeatdialog.show();
					
					
				}
				
			}
			else if(remainingmsg >0){
				// February is set from the current year before the month list is built; the
				// per-occurrence check further down updates the shared array again.
				leap_year_check=Calendar.getInstance().get(Calendar.YEAR);
        	    if((leap_year_check % 4 == 0)&& (leap_year_check % 100 != 0)){
        	    	month_arr[1] = 29;
        	    }
        	    else{
        	    	month_arr[1] = 28;
        	    }
        	if(no_of_occ>0){
	        // Start of the series; for non-monthly repeats it advances by one whole period after
	        // each occurrence.
	        firstmsgtime=offsetmilisec;
	        
		    // Monthly dates are built as text first from the start instant in the device zone:
		    // two-digit day, unpadded month number, four-digit year, 12-hour "hh" hour, minute,
		    // second and the "a" marker, which the later parse with "dd/MM/yyyy hh:mm:ssa" reads
		    // back.
		    ArrayList<String> date_arry_long = new ArrayList<String>();
		    Date date = new Date(firstmsgtime);
	         sdf_month = new SimpleDateFormat("MM");
	          String arr_month=sdf_month.format(date);
	          sdf_day = new SimpleDateFormat("dd");
	           String arr_date_repeat=sdf_day.format(date);
	          sdf_year = new SimpleDateFormat("yyyy");
	        String  arr_year_repeat=sdf_year.format(date);
	        DateFormat sdf_hr = new SimpleDateFormat("hh");
	         String  arr_hr_repeat=sdf_hr.format(date);
	        DateFormat sdf_min = new SimpleDateFormat("mm");
	        String arr_min_repeat=sdf_min.format(date);
	        DateFormat sdf_sec = new SimpleDateFormat("ss");
	        String arr_sec_repeat=sdf_sec.format(date);
	        DateFormat sdf_ampm = new SimpleDateFormat("a");
	         String arr_ampm_repeat=sdf_ampm.format(date);
	        
	        int arr_month_inc=Integer.parseInt(arr_month);
	        int arr_year_inc=Integer.parseInt(arr_year_repeat);
	        // One entry per occurrence, stepping the month number from the start month and
	        // wrapping 12 to 1. The picked day is compared with each month's length: day 31
	        // starting in month 3 gives day 31 in month 3, then day 30 in month 4.
	        for(i=0;i<no_of_occ;i++){
	        	if(day<=month_arr[(arr_month_inc-1)%12]){
	        	      String dateformat=arr_date_repeat+"/"+arr_month_inc+"/"+arr_year_inc+" "+arr_hr_repeat+":"+arr_min_repeat+":"+arr_sec_repeat+arr_ampm_repeat;
	        	   // When the counter reaches January and the picked month (0-based) is not
	        	   // January, the entry is rebuilt with the year raised by one. A start in month
	        	   // 11 with three occurrences gives months 11 and 12 of the start year and month
	        	   // 1 of the next.
	        	   if((arr_month_inc-1)==0 && (arr_month_inc-1)!=month)
	        	   { arr_year_inc= arr_year_inc+1; 
	        		dateformat=arr_date_repeat+"/"+arr_month_inc+"/"+arr_year_inc+" "+arr_hr_repeat+":"+arr_min_repeat+":"+arr_sec_repeat+arr_ampm_repeat;
	        	 }
	        	   date_arry_long.add(dateformat);
	        	  arr_month_inc=(arr_month_inc%12)+1;
	        	}
	        	else{
	        		// day does not exist in this month, use the month's last day
	        		String dateformat=month_arr[(arr_month_inc-1)%12]+"/"+arr_month_inc+"/"+arr_year_inc+" "+arr_hr_repeat+":"+arr_min_repeat+":"+arr_sec_repeat+arr_ampm_repeat;
	        		
	        	     date_arry_long.add(dateformat);
	        	 
	        	  arr_month_inc=(arr_month_inc%12)+1;
	        	}
	            
	        }
			
	      
	        Date month_date=null;
	     	if(milisec != 0){
	     	    for(i=0;i<no_of_occ;i++){ 
	     	    	
	        	    // Monthly occurrences take their date from the list built above, parsed with
	        	    // its am/pm marker. Other repeats use firstmsgtime, which steps by whole days
	        	    // further down.
	        	    if(mshare.getString("txt", "Never").equalsIgnoreCase("Every Month")){
	        	    // Parsing in the device zone turns the list entry back into an instant
	        	    // carrying the start's time of day.
	        	    SimpleDateFormat dfDate0  = new SimpleDateFormat("dd/MM/yyyy hh:mm:ssa");
	        	   try{
	        	     // A failed parse is swallowed and month_date keeps whatever it held before,
	        	     // null on the first pass.
	        	     month_date= dfDate0.parse(date_arry_long.get(i));
	        	    }catch(Exception e){}
	        	   
	        	     d=month_date;
	        	    }
	        	    else{
	        	    
	        		 d = new Date(firstmsgtime);
	        		 }
			    
		         sdf_month = new SimpleDateFormat("MM");
		         // The occurrence's own month, day and year feed the stored display text and the
		         // yearly step below.
		         String month_repeat=sdf_month.format(d);
		         sdf_day = new SimpleDateFormat("dd");
		         String date_repeat=sdf_day.format(d);
		         sdf_year = new SimpleDateFormat("yyyy");
			     String year_repeat=sdf_year.format(d);
			      
			     	// The occurrence's year decides February's length in the shared month_arr and
			     	// the leap tests of the Every Year step.
			     	leap_year_check=Integer.parseInt(year_repeat);
	        	    if((leap_year_check % 4 == 0)&& (leap_year_check % 100 != 0)){
	        	    	month_arr[1] = 29;
	        	    }
	        	    else{
	        	    	month_arr[1] = 28;
	        	    }
	        	    Locale locale = Locale.getDefault();
	        		 TimeZone currentTimeZone = TimeZone.getDefault();
	        		 // The instant is formatted in UTC (after the device zone, which is only
	        		 // logged). The UTC text is kept in datentime_for_server and uploaded, and
	        		 // formatDate expects this medium date-time shape in US English.
	        		 DateFormat formatter = DateFormat.getDateTimeInstance(
	        				 DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
	        		 formatter.setTimeZone(currentTimeZone);
	        		
	        		// The local row text takes month and day from d, the year modulo 100, then the
	        		// picked hour on a 12-hour clock and min_string. Hour 13 with minute 5 gives
	        		// "1:05pm"; hour 0 gives 12 with am and hour 12 gives 12 with pm. Hour and
	        		// minute come from the pickers, not from d.
	        		if (hour >= 12) {
                        int hourUpdated=(hour-12);
                        if(hourUpdated==0)
                        hourUpdated=12;
                         datentime =month_repeat+"/"+date_repeat+"/"+(Integer.parseInt(year_repeat)%100)+" "+hourUpdated+":"+min_string;
                        datentime=datentime+"pm";
                        
                        // local_time is only logged; the server receives the UTC text.
                        String local_time = formatter.format(d);
                        Log.i("local_time", "local_time "+local_time);
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // The same instant in UTC: on a device at UTC+2, a 14:00 local occurrence
                        // yields "12:00:00 PM" in this text.
                        datentime_for_server = formatter.format(d);
                        Log.i("datentime_for_server", "datentime_for_server "+datentime_for_server);
                        dateFormatter = new SimpleDateFormat("MM/dd/yyyy hh:mma",locale);
	        		}
                    else {
                    	int hourUpdated=hour;
                    	if(hourUpdated==0)
                    		hourUpdated=12;
                        datentime =month_repeat+"/"+date_repeat+"/"+(Integer.parseInt(year_repeat)%100)+" "+hourUpdated+":"+min_string;
                        datentime=datentime+"am";
                        
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        datentime_for_server = formatter.format(d);
                        dateFormatter = new SimpleDateFormat("MM/dd/yyyy hh:mma",locale);
	        		}
                    // One entry per occurrence, in schedule order; this is the list SendToServer
                    // uploads.
                    sendnow_arry.add(datentime_for_server);
	        		
	        		// Set before the upload starts; SendToServer reads send_now on its worker
	        		// thread, and anything but "now" makes it pass real times instead of null.
	        		NewMessageActivity.send_now = "schedule";
	        		// One row per occurrence, each stamped with today's key in currentdate rather
	        		// than its own send date.
	        		addEvent(number, name, messageBody, datentime,photo_uri,date_for_freemsg);
	        		
	        		// Charges one occurrence. Example: free 2, premium 5, four occurrences: the
	        		// first two take free 2 to 1 to 0, then the stored 0 sends the last two to
	        		// premium, 5 to 4 to 3, each re-encoded before commit.
	        		if(mshare.getInt("RemainderForFree",10) == 0){
	        		decryptvalue =decryptvalue -1;
	        		enry_value=getencryptvalue(String.valueOf(decryptvalue));
	        		SharedPreferences.Editor ed1=mshare.edit();
				      // The stored text is removed on every pass; messageBody, read before the
				      // loop, still feeds the remaining rows and the upload.
				      ed1.putString("message", null);
				      ed1.putString("RemainderForPremium", enry_value);
				      ed1.commit();}
	        		else{
	        	     remainingmsg = remainingmsg -1;
	        	     SharedPreferences.Editor ed1=mshare.edit();
				      ed1.putString("message", null);
				      ed1.putInt("RemainderForFree",remainingmsg);	
				      ed1.commit();
	        		}
	        		  // The step is one day times the period in days.
	        		  temp = DateUtils.DAY_IN_MILLIS;
	   	              
		        if(mshare.getString("txt", "Never").equalsIgnoreCase("Every Month")){
		        	// monthly dates come from date_arry_long
		        }
		        else if(mshare.getString("txt", "Never").equalsIgnoreCase("Every Year")){
		        	
		        	// A year from this date is 366 days when a February 29 lies between: the
		        	// date is in March or later and the following year is a leap year, or it is
		        	// on or before February 28 of a leap year. Otherwise it is 365 days.
		        	if(((leap_year_check + 1) % 4 == 0)&& ((leap_year_check + 1) % 100 != 0)){ 
		    	           // Example: an occurrence in month 6 whose following year is leap steps
		    	           // 366 days; one in month 2 of that same year steps 365; one in month 1
		    	           // of a leap year steps 366.
		    	           if(Integer.parseInt(month_repeat)<=2)
		         		{	   
		    	           day_for_milisec =365;
		                  }
		    	    else{
		    	        day_for_milisec =366;     			
		    				}
		    		}
		    	else if((leap_year_check % 4 == 0)&& (leap_year_check % 100 != 0)&&(Integer.parseInt(month_repeat)<2||
		    			(Integer.parseInt(month_repeat)==2&&Integer.parseInt(date_repeat)<=28)))
		    	{
		    		 day_for_milisec =366;
		    	}
		    	else
		    	{
		    		 day_for_milisec =365;
		    	}
		    	 temp = temp*day_for_milisec;
		        }
		        else{
		        	 temp = temp*day_for_milisec;
		        } 
	   	           
	   	              // Non-monthly step is DAY_IN_MILLIS times the period: Every Week adds 7 ×
	   	              // 86,400,000 = 604,800,000 ms. For monthly repeats temp stays one day, but
	   	              // those dates come from the list, so firstmsgtime is not read for them.
	   	              firstmsgtime = firstmsgtime + temp; 
	        		
		    	  // Per-occurrence fields are cleared before the next pass, which builds its own
		    	  // formatters.
		    	  d = null;
		    	  dateFormatter = null;
		    	  sdf_month = null;
		    	  sdf_day = null;
		    	  sdf_year = null;
		    	
	     	    }
		   // Runs after every row is inserted and every time collected. The task's field
		   // initializers and onPreExecute run on the UI thread, so it captures this click's list,
		   // number and text before the repeat preferences are reset; MessageActivity then opens
		   // on top.
		   new SendToServer().execute();
		  Intent myIntentLoad = new Intent(ScheduleActivity.this, MessageActivity.class);
		  ScheduleActivity.this.startActivity(myIntentLoad);
		  firstmonth=0;}	
	        	}
	        	else{
	        		
	        		addEvent(number, name, messageBody, datentime,photo_uri,date_for_freemsg);
	        		
	        	         new SendToServer().execute();
	        		    Intent myIntentLoad = new Intent(v.getContext(), MessageActivity.class);	            
	        		    ScheduleActivity.this.startActivity(myIntentLoad);
	        		
	        		remainingmsg = remainingmsg -1;
	        		 SharedPreferences.Editor ed1=mshare.edit();
        		        ed1.putString("message", null);
        		        ed1.putInt("RemainderForFree",remainingmsg);	
        			    ed1.commit();
	        	}
			}
			else if(decryptvalue >0){
				
				leap_year_check=Calendar.getInstance().get(Calendar.YEAR);
        	    if((leap_year_check % 4 == 0)&& (leap_year_check % 100 != 0)){
        	    	month_arr[1] = 29;
        	    }
        	    else{
        	    	month_arr[1] = 28;
        	    }
        	if(no_of_occ>0){
	        firstmsgtime=offsetmilisec;
	        
		    ArrayList<String> date_arry_long = new ArrayList<String>();
		    Date date = new Date(firstmsgtime);
	         sdf_month = new SimpleDateFormat("MM");
	          String arr_month=sdf_month.format(date);
	          sdf_day = new SimpleDateFormat("dd");
	           String arr_date_repeat=sdf_day.format(date);
	          sdf_year = new SimpleDateFormat("yyyy");
	        String  arr_year_repeat=sdf_year.format(date);
	        DateFormat sdf_hr = new SimpleDateFormat("hh");
	         String  arr_hr_repeat=sdf_hr.format(date);
	        DateFormat sdf_min = new SimpleDateFormat("mm");
	        String arr_min_repeat=sdf_min.format(date);
	        DateFormat sdf_sec = new SimpleDateFormat("ss");
	        String arr_sec_repeat=sdf_sec.format(date);
	        DateFormat sdf_ampm = new SimpleDateFormat("a");
	         String arr_ampm_repeat=sdf_ampm.format(date);
	        
	        int arr_month_inc=Integer.parseInt(arr_month);
	        int arr_year_inc=Integer.parseInt(arr_year_repeat);
	        for(i=0;i<no_of_occ;i++){
	        	if(day<=month_arr[(arr_month_inc-1)%12]){
	        	      String dateformat=arr_date_repeat+"/"+arr_month_inc+"/"+arr_year_inc+" "+arr_hr_repeat+":"+arr_min_repeat+":"+arr_sec_repeat+arr_ampm_repeat;
	        	   if((arr_month_inc-1)==0 && (arr_month_inc-1)!=month)
	        	   { arr_year_inc= arr_year_inc+1; 
	        		dateformat=arr_date_repeat+"/"+arr_month_inc+"/"+arr_year_inc+" "+arr_hr_repeat+":"+arr_min_repeat+":"+arr_sec_repeat+arr_ampm_repeat;
	        	 
	        	   }
	        	   date_arry_long.add(dateformat);
	        	  arr_month_inc=(arr_month_inc%12)+1;
	        	}
	        	else{
	        		// day does not exist in this month, use the month's last day
	        		String dateformat=month_arr[(arr_month_inc-1)%12]+"/"+arr_month_inc+"/"+arr_year_inc+" "+arr_hr_repeat+":"+arr_min_repeat+":"+arr_sec_repeat+arr_ampm_repeat;
	        		
	        	     date_arry_long.add(dateformat);
	        	 
	        	  arr_month_inc=(arr_month_inc%12)+1;
	        	}
	            
	        }
			
	      
	        Date month_date=null;
	     	if(milisec != 0){
	     	    for(i=0;i<no_of_occ;i++){ 
	     	    	
	        	    if(mshare.getString("txt", "Never").equalsIgnoreCase("Every Month")){
	        	    SimpleDateFormat dfDate0  = new SimpleDateFormat("dd/MM/yyyy hh:mm:ssa");
	        	   try{
	        	     month_date= dfDate0.parse(date_arry_long.get(i));
	        	    }catch(Exception e){}
	        	   
	        	     d=month_date;
	        	    }
	        	    else{
	        	    
	        		 d = new Date(firstmsgtime);
	        		 }
			    
		         sdf_month = new SimpleDateFormat("MM");
		         String month_repeat=sdf_month.format(d);
		         sdf_day = new SimpleDateFormat("dd");
		         String date_repeat=sdf_day.format(d);
		         sdf_year = new SimpleDateFormat("yyyy");
			     String year_repeat=sdf_year.format(d);
			      
			     	leap_year_check=Integer.parseInt(year_repeat);
	        	    if((leap_year_check % 4 == 0)&& (leap_year_check % 100 != 0)){
	        	    	month_arr[1] = 29;
	        	    }
	        	    else{
	        	    	month_arr[1] = 28;
	        	    }
	        	    Locale locale = Locale.getDefault();
	        		 TimeZone currentTimeZone = TimeZone.getDefault();
	        		 DateFormat formatter = DateFormat.getDateTimeInstance(
	        				 DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
	        		 formatter.setTimeZone(currentTimeZone);
	        		
	        		if (hour >= 12) {
                        int hourUpdated=(hour-12);
                        if(hourUpdated==0)
                        hourUpdated=12;
                         datentime =month_repeat+"/"+date_repeat+"/"+(Integer.parseInt(year_repeat)%100)+" "+hourUpdated+":"+min_string;
                        datentime=datentime+"pm";
                        
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        datentime_for_server = formatter.format(d);
                        dateFormatter = new SimpleDateFormat("MM/dd/yyyy hh:mma",locale);
	        		}
                    else {
                    	int hourUpdated=hour;
                    	if(hourUpdated==0)
                    		hourUpdated=12;
                        datentime =month_repeat+"/"+date_repeat+"/"+(Integer.parseInt(year_repeat)%100)+" "+hourUpdated+":"+min_string;
                        datentime=datentime+"am";
                        
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        datentime_for_server = formatter.format(d);
                        dateFormatter = new SimpleDateFormat("MM/dd/yyyy hh:mma",locale);
	        		}
                    sendnow_arry.add(datentime_for_server);
	        		
	        		addEvent(number, name, messageBody, datentime,photo_uri,date_for_freemsg);
	        		
	        		
	        		
	        		// Decrement, re-encode and commit per occurrence: a balance of 3 with two
	        		// occurrences stores the encoding of 2, then of 1.
	        		decryptvalue =decryptvalue -1;
	        		enry_value=getencryptvalue(String.valueOf(decryptvalue));
	        		SharedPreferences.Editor ed1=mshare.edit();
				      ed1.putString("message", null);
				      ed1.putString("RemainderForPremium", enry_value);
				      ed1.commit();
	        	     
	        		  temp = DateUtils.DAY_IN_MILLIS;
	   	              
		        if(mshare.getString("txt", "Never").equalsIgnoreCase("Every Month")){
		        	// monthly dates come from date_arry_long
		        }
		        else if(mshare.getString("txt", "Never").equalsIgnoreCase("Every Year")){
		        	
		        	// Example: an occurrence in month 12 of a year followed by a leap year steps
		        	// 366 days; one on day 29 of month 2 in a leap year steps 365.
		        	if(((leap_year_check + 1) % 4 == 0)&& ((leap_year_check + 1) % 100 != 0)){ 
		    	           if(Integer.parseInt(month_repeat)<=2)
		         		{	   
		    	           day_for_milisec =365;
		                  }
		    	    else{
		    	        day_for_milisec =366;     			
		    				}
		    		}
		    	else if((leap_year_check % 4 == 0)&& (leap_year_check % 100 != 0)&&(Integer.parseInt(month_repeat)<2||
		    			(Integer.parseInt(month_repeat)==2&&Integer.parseInt(date_repeat)<=28)))
		    	{
		    		 day_for_milisec =366;
		    	}
		    	else
		    	{
		    		 day_for_milisec =365;
		    	}
		    	 temp = temp*day_for_milisec;
		        }
		        else{
		        	 temp = temp*day_for_milisec;
		        } 
	   	           
	   	              firstmsgtime = firstmsgtime + temp; 
	        		
		    	  d = null;
		    	  dateFormatter = null;
		    	  sdf_month = null;
		    	  sdf_day = null;
		    	  sdf_year = null;
		    	
	     	    }
		   // Same hand-off as the free branch: the upload proceeds in the background while
		   // MessageActivity opens.
		   new SendToServer().execute();
		  Intent myIntentLoad = new Intent(ScheduleActivity.this, MessageActivity.class);
		  ScheduleActivity.this.startActivity(myIntentLoad);
		  firstmonth=0;}	
	        	}
	        	else{
	        		
	        		addEvent(number, name, messageBody, datentime,photo_uri,date_for_freemsg);
	        		
	        	         new SendToServer().execute();
	        		    Intent myIntentLoad = new Intent(v.getContext(), MessageActivity.class);	            
	        		    ScheduleActivity.this.startActivity(myIntentLoad);
	        		
	        		decryptvalue =decryptvalue -1;
	        		enry_value=getencryptvalue(String.valueOf(decryptvalue));
	        		SharedPreferences.Editor ed1=mshare.edit();
        		      ed1.putString("message", null);
				      ed1.putString("RemainderForPremium", enry_value);
				      ed1.commit();
	        	}
				
			}
			else{
					  // No balance left. packid defaults to "pack3", which falls through to the
					  // generic Buy Now dialog; "pack1" and "pack2" get the buy-again wording
					  // naming their pack.
					  if(mshare.getString("packid","pack3").equalsIgnoreCase("pack1")){
		        			
        					builder = new AlertDialog.Builder(ScheduleActivity.this);
		        			builder.setTitle(" Today's Maximum Limit Reached");
		           			builder.setMessage("Sorry!! You have reached maximum allowed limit for Message Pack1 per day"+"!!!"
		           					+"Do you want to buy Another Pack?");
		           			builder.setPositiveButton("Buy Again",new DialogInterface.OnClickListener() {
		           				public void onClick(DialogInterface dialog, int whichButton) {
		           					dialog.dismiss();
		           					Intent myIntentLoad = new Intent(getApplicationContext(), PremiumActivity.class);	     	        	
		           			        startActivity(myIntentLoad);
		           					}
		           			});
		           			builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
		           				public void onClick(DialogInterface dialog, int whichButton) {
		           				    dialog.dismiss();
		           				 // Declining clears the stored text before returning to
		           				 // MessageActivity; accepting opens PremiumActivity and keeps it.
		           				 Intent myIntentLoad = new Intent(getApplicationContext(), MessageActivity.class);	     	        	
		           			        startActivity(myIntentLoad);
                                    SharedPreferences.Editor ed = mshare.edit();
                                    ed.putString("message", null);
                                    ed.commit();
		           				}
		           			});
		           			builder.create().show();
		        		}
		        		else  if(mshare.getString("packid","pack3").equalsIgnoreCase("pack2")){
		        			
		        			builder = new AlertDialog.Builder(ScheduleActivity.this);
		        			builder.setTitle(" Today's Maximum Limit Reached");
		           			builder.setMessage("Sorry!! You have reached maximum allowed limit for Message Pack2 per day"+"!!!"
		           					+"Do you want to buy Another Pack?");
		           			builder.setPositiveButton("Buy Again",new DialogInterface.OnClickListener() {
		           				public void onClick(DialogInterface dialog, int whichButton) {
		           					dialog.dismiss();
		           					Intent myIntentLoad = new Intent(getApplicationContext(), PremiumActivity.class);	     	        	
		           			        startActivity(myIntentLoad);
		           					}
		           			});
		           			builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
		           				public void onClick(DialogInterface dialog, int whichButton) {
		           				    dialog.dismiss();
		           				 Intent myIntentLoad = new Intent(getApplicationContext(), MessageActivity.class);	     	        	
		           			        startActivity(myIntentLoad);
                                    SharedPreferences.Editor ed = mshare.edit();
                                    ed.putString("message", null);
                                    ed.commit();
		           				}
		           			});
		           			builder.create().show();
		        		}
		        		else{
		        			
		        			builder = new AlertDialog.Builder(ScheduleActivity.this);
		        			builder.setTitle(" Maximum Limit Reached");
		           			builder.setMessage("Sorry!! You have reached maximum allowed limit per day please buy message pack to continue ");
		           			builder.setPositiveButton("Buy Now",new DialogInterface.OnClickListener() {
		           				public void onClick(DialogInterface dialog, int whichButton) {
		           					dialog.dismiss();
		           					Intent myIntentLoad = new Intent(getApplicationContext(), PremiumActivity.class);	     	        	
		           			        startActivity(myIntentLoad);
		           					}
		           			});
		           			builder.setNegativeButton("Not Now",new DialogInterface.OnClickListener() {
		           				public void onClick(DialogInterface dialog, int whichButton) {
		           				    dialog.dismiss();
		           				 Intent myIntentLoad = new Intent(getApplicationContext(), MessageActivity.class);	     	        	
		           			        startActivity(myIntentLoad);
                                    SharedPreferences.Editor ed = mshare.edit();
                                    ed.putString("message", null);
                                    ed.commit();
		           				}
		           			});
		           			builder.create().show();
		        		}
				  }
       }
		else
		{
			
			// The picked time is now or earlier, allowing for the :59 seconds; this dialog only
			// offers dismissal, and nothing is stored, charged or uploaded.
			selectdatedialog = new Dialog(ScheduleActivity.this);
			selectdatedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			selectdatedialog.setContentView(R.layout.select_date_dialog);
			TextView txt = (TextView)selectdatedialog.findViewById(R.id.select_date_txt);
			txt.setText(R.string.datetime_exceed_dialog);
			
	    	Button dialogButton = (Button)selectdatedialog.findViewById(R.id.select_date_But);
	    	dialogButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 selectdatedialog.dismiss();
				}
        	});
	    	selectdatedialog.show();
			
		}
			
		}
		 });
	 // With send_now set to "now", the schedule runs at once from the picker values just set. Any
	 // exception is swallowed, including when send_now is null, and the screen then waits for a
	 // click.
	 try{
	 if(NewMessageActivity.send_now.equalsIgnoreCase("now")){
			   scheduled_send_button(); }  }catch(Exception e){}
	}//onCreate complete
	/**
	 * Period in days for a preset when no repeat is active: 1 for presets 1, 2, 3 and 6, 7 for 4,
	 * 30 for 5, and 0 for any other value.
	 */
	protected int defaultmsg(int messageTime) {
		int day=0;
		if(messageTime == 1 || messageTime == 6){
			day=1;
		}
		else if(messageTime == 2){
			day=1;
		}
		else if(messageTime == 3){
			day=1;
		}
		else if(messageTime == 4){
			day=7;
		}
		else if(messageTime == 5){
			day=30;
		}
		
		return day ;
	}
	/**
	 * Collects the currentdate column of every stored message into twofree_text_date, highest _id
	 * first. Column index 6 must be currentdate. The returned cursor is managed by the activity.
	 */
	private Cursor getEvents() {
		  // Perform a managed query. The Activity will handle closing and requerying the cursor
		  // when needed.
		  db = messageData.getReadableDatabase();
		  
		  // Rows come newest first; the caller only counts matches, so the order does not change
		  // its result.
		  Cursor cursor = db.rawQuery("SELECT * FROM Messages ORDER BY _id desc",null);
		  startManagingCursor(cursor);
		 
		  while(cursor.moveToNext()){
		  
		    String curr_date=cursor.getString(6);
		   
		   try{
		       twofree_text_date.add(curr_date);
		    }catch(Exception e){}
		  }
		  return cursor;
		 }
		 /**
		  * Stores one occurrence in Messages: datentime is the local display text and currentdate
		  * the creation day key that getEvents reads back to count today's rows. The row id
		  * returned by insert is discarded.
		  */
		 private void addEvent(String contact_no, String name, String message, String datentime,String photo_uri,String curr_date) {
		      // Gets the data repository in write mode
		      db = messageData.getWritableDatabase();
		  
		      // Create a new map of values, where column names are the keys
		      ContentValues values = new ContentValues();
		      values.put("contactno", contact_no);
		      values.put("name", name);
		      values.put("message", message);
		      values.put("datentime", datentime);
		      values.put("photouri", photo_uri);
		      values.put("currentdate", curr_date);
		  
		      // Insert the new row
		      db.insert(
		          "Messages",
		          null,
		          values);
		  }
	
		/**
		 * Decodes the premium balance. The stored default "0" maps straight to 0. Any other value
		 * is read as base 2, its decimal digits are formed, the first six go to comparision_str
		 * and the rest parse as the balance. The decimal form needs at least seven digits: with
		 * six the remainder is empty and parseInt throws, with fewer substring throws. A
		 * non-binary string makes parseLong throw.
		 */
		public int getdecryptvalue(String dec_value) { 
	   int finalvalue;
	   if(dec_value.equalsIgnoreCase("0")){
		   long binary_to_int = Long.parseLong(dec_value);
		   String convrt_binary_to_int=String.valueOf(binary_to_int);
		   int final_decrypt_value = Integer.parseInt(convrt_binary_to_int);
		   finalvalue= final_decrypt_value;}
	
	   else{	 
	    long binary_to_int = Long.parseLong(dec_value, 2);
		   String convrt_binary_to_int=String.valueOf(binary_to_int);
		   comparision_str = convrt_binary_to_int.substring(0,6);
		   String decrypted_value=convrt_binary_to_int.substring(6);
		   int final_decrypt_value = Integer.parseInt(decrypted_value);
		   finalvalue= final_decrypt_value;}
		return finalvalue;
		}

	  /**
	   * Inverse of getdecryptvalue: prepends AboutActivity.encrypt_value to the decimal balance,
	   * reads the result as a decimal long and returns its binary digits. The round trip holds
	   * only when that prefix has six digits and the joined number fits in a long; a negative
	   * balance puts a minus sign mid-string and parseLong throws.
	   */
	  public String getencryptvalue(String dec_value) {
		  String encrypted_value=AboutActivity.encrypt_value.concat(dec_value);
		  long encrypted_value_to_int=Long.parseLong(encrypted_value);
		  String string_to_binary=  Long.toBinaryString(encrypted_value_to_int);
		return string_to_binary ;
	}
	  /**
	   * Rearranges a medium date-time string into "first-second-third time AM/PM". indate must
	   * split on whitespace (the narrow no-break space that newer formatters put before the
	   * marker included) into at least five tokens, the fifth being the marker. "PM" and "p.m."
	   * map to PM and anything else maps to AM. A 7-character time such as 3:05:00 and a
	   * one-character first token each get a leading zero.
	   */
	  private String formatDate(String indate){
		  
		  String[] in = indate.split("[\\s\\u202F]+");
		  System.out.println(in[4]);
		  
		  if(in[4].equals("p.m.") || in[4].equals("PM")){
			  in[4] = "PM";
		  }
		  else{
			  in[4] = "AM";
		  }
		  if(in[3].length() == 7){
			  in[3] = "0"+in[3];
		  }
		  if(in[0].length()==1){
			  in[0] = "0"+in[0];
		  }
		  System.out.println(in[0]);
		  System.out.println(in[1]);
		  System.out.println(in[2]);
		  System.out.println(in[3]);
		  System.out.println(in[4]);
		  // Only whitespace splits tokens, so a comma attached to a day or year token stays in the
		  // output next to its dash.
		  String s = in[0]+"-"+in[1]+"-"+in[2]+" "+in[3]+" "+in[4];
		  System.out.println(s);
		  return s;
	  }
  /**
   * Maps the repeat text, case-insensitively, to a period in days; Every Month counts as 30 and
   * Every Year as 365 here, and unknown text falls back to 1.
   */
  private int repeatmsg(String repeat) {
	  int day;
	  if(repeat.equalsIgnoreCase("Every Day")){
			day=1; 	
		   }
		   else if(repeat.equalsIgnoreCase("Every Week")){
				day=7;
		   }
		   else if(repeat.equalsIgnoreCase("Every 2 Week")){
				day=14; 
		   }
		   else if(repeat.equalsIgnoreCase("Every Month")){
				day=30; 
		   }
		   else if(repeat.equalsIgnoreCase("Every Year")){
				day=365; 
		   }
		   else{
			   day=1;
		   }
	return day;
}
	 /**
	  * Returns 1 when the text, read as dd/MM/yyyy, is earlier than today's key, and 0 for
	  * "Never", an equal or later date, or text that does not parse. Today's key is built as
	  * day/month/year-modulo-100 and parsed with the same pattern.
	  */
	 protected int dateahead(String dateahead) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			 Calendar c=Calendar.getInstance();
			String current_date=c.get(Calendar.DATE)+"/"+(c.get(Calendar.MONTH)+1)+"/"+(c.get(Calendar.YEAR))%100;
			int dateaheadvalue;
			Date curr_date;
			if(dateahead.equalsIgnoreCase("Never")){
				dateaheadvalue=0;
			}
			else{
				Date yes_date;
				try {
					curr_date = sdf.parse(current_date);
					yes_date = sdf.parse(dateahead);
					if(curr_date.compareTo(yes_date)>0){
						dateaheadvalue=1;
					}
					else{
						dateaheadvalue=0;
					}
				} 
				catch (ParseException ex) {
					ex.printStackTrace();
					dateaheadvalue=0;
				}
				
			
			}
			return dateaheadvalue;
		}
	/**
	 * The click handler's logic without a view, used by onCreate when send_now is "now". In its
	 * loops every non-monthly repeat adds the period from repeatmsg or defaultmsg, so a yearly
	 * repeat steps 365 days with no leap adjustment; in its fallback branches it marks send_now as
	 * "schedule" and finishes the screen.
	 */
	private void scheduled_send_button() {
		number = mshare.getString("number", null);
		messageBody = mshare.getString("message", null);
		String name = mshare.getString("contactname",null);
		String photo_uri=mshare.getString("photouri",null);
		 // Same precondition as the click path: photouri must be present, and an empty string
		 // selects footer_set_id 0.
		 if(photo_uri.equalsIgnoreCase("")){
			 SharedPreferences.Editor ed=mshare.edit();
			 ed.putInt("footer_set_id", 0);
			 ed.commit();
		 }
		 else{
			 SharedPreferences.Editor ed=mshare.edit();
			 ed.putInt("footer_set_id", 1); 
			 ed.commit();
		 }
		 
		day = datePicker1.getDayOfMonth();
		year =  datePicker1.getYear();
		month = datePicker1.getMonth();
		hour = timePicker1.getCurrentHour();
		min = timePicker1.getCurrentMinute();
		if(min<10){
    		min_string=String.valueOf(min);
    		min_string="0"+min_string;
    		}
    		else{
    			min_string=String.valueOf(min);
    		}
		
	Calendar userset= Calendar.getInstance();
	userset.set(year,month,day,hour,min,59);
	Calendar current =Calendar.getInstance();
	int calculateMilli = current.compareTo(userset);
	// Same :59 allowance as the click path; a past time shows the dialog at the end and nothing is
	// stored.
	if(calculateMilli<0){
		messageData = new SendMessageDatasqlHelper(ScheduleActivity.this);
		twofree_text_date = new ArrayList <String>();
    	getEvents();
    	Calendar c1 = Calendar.getInstance();
    	String date_for_freemsg=String.valueOf(c1.get(Calendar.MONTH)+1)+"/"+
    			String.valueOf(c1.get(Calendar.DAY_OF_MONTH))+"/"+(c1.get(Calendar.YEAR))%100;
        int k;
        for(k=0;k<twofree_text_date.size();k++){
    		if(twofree_text_date.get(k).equalsIgnoreCase(date_for_freemsg)){
    			free_msg_count++;
    		}
    	}
		
		remainingmsg=mshare.getInt("RemainderForFree",10);
	
		remainingmsg_premium =mshare.getString("RemainderForPremium", "0");
		decryptvalue=getdecryptvalue(remainingmsg_premium);
	
		
		Calendar cal = Calendar.getInstance();         
        cal.set(year, month, day, hour, min);  
         long mills = cal.getTimeInMillis();    
        milisec=mills;
        offsetmilisec=milisec;
		// Without a saved end date, enddatemili falls back to the start instant.
		endmilisecond = mshare.getLong("enddatemili", milisec);
		
		int day_for_milisec;
		if(!mshare.getString("txt", "Never").equalsIgnoreCase("Never") && 
				!mshare.getString("endtxt", "Never").equalsIgnoreCase("Never")){
			day_for_milisec = repeatmsg(mshare.getString("txt", "Never"));}
		else{
			day_for_milisec = defaultmsg(NewMessageActivity.messageTime); 
		}
		long diff = endmilisecond - offsetmilisec;
		
		float flt_ocr = (diff/(float)DateUtils.DAY_IN_MILLIS)/(float)day_for_milisec;
		int int_ocr = (int) flt_ocr;
		float diff_ocr = flt_ocr - int_ocr;
		if(diff_ocr>0){
		no_of_occ = int_ocr + 1;}
		else{
			no_of_occ =int_ocr;
		}
		no_of_occ = mshare.getInt("occurance", 0);
		if(mshare.getString("txt", "Never").equalsIgnoreCase("Never")||
				mshare.getString("endtxt", "Never").equalsIgnoreCase("Never")){
			no_of_occ=1;
		}
		// Example for this path: free 0, premium 0 and one occurrence exceeds both balances, the
		// total is 0, so the quota dialog shows 0.
		if((no_of_occ>remainingmsg&&no_of_occ>decryptvalue) || no_of_occ<=0){
			if(mshare.getInt("RemainderForFree",10)+getdecryptvalue(mshare.getString("RemainderForPremium", "0"))>0){
				Date picked_date= new Date(mills);
				SimpleDateFormat sdf_month_sch = new SimpleDateFormat("MM");
				 String month_sch=sdf_month_sch.format(picked_date);
				 SimpleDateFormat sdf_day_sch = new SimpleDateFormat("dd");
				  String day_sch=sdf_day_sch.format(picked_date);
		         SimpleDateFormat sdf_year_sch = new SimpleDateFormat("yyyy");
			     String year_sch=sdf_year_sch.format(picked_date);
			     String scheduleddate = null;
			    
				 String dateformat=day_sch+"/"+month_sch+"/"+year_sch;
				  SimpleDateFormat dfDate  = new SimpleDateFormat("dd/MM/yyyy");
				try {
					Date date_sch = dfDate.parse(dateformat);
					 String dayOfTheWeek = (String) android.text.format.DateFormat.format("EEEE", date_sch);
					 String dayofweek=dayOfTheWeek.substring(0, 3);// first three letters
					  String stringMonth = (String) android.text.format.DateFormat.format("MMM", date_sch);
					  String endrepeatyear = (String) android.text.format.DateFormat.format("yyyy", date_sch);
					    String  endrepeatday = (String) android.text.format.DateFormat.format("dd", date_sch);
					     scheduleddate=dayofweek.concat(", "+stringMonth+" "+endrepeatday+", "+endrepeatyear);
				} catch (ParseException e) {
					
					e.printStackTrace();
				}
				  
			    selectdatedialog = new Dialog(ScheduleActivity.this);
				selectdatedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				selectdatedialog.setContentView(R.layout.select_date_dialog);
				TextView txt = (TextView)selectdatedialog.findViewById(R.id.select_date_txt);
				txt.setText("Scheduled Date: "+ scheduleddate +" Exceeds the End Repeat Date"+"\n "+mshare.getString("endtxt", "Never"));
				Button dialogButton = (Button)selectdatedialog.findViewById(R.id.select_date_But);
		    	dialogButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						 selectdatedialog.dismiss();
					}
		        	});
		    	selectdatedialog.show();
						
			}
			else{
				
				
				endrepeatdialog = new Dialog(ScheduleActivity.this);
				endrepeatdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				endrepeatdialog.setContentView(R.layout.scheduled_exceeds_dialog);
				TextView txt = (TextView)endrepeatdialog.findViewById(R.id.scheduled_exceeds_txt);
				int x =mshare.getInt("RemainderForFree",10)+getdecryptvalue(mshare.getString("RemainderForPremium", "0"));
				txt.setText(getApplicationContext().getString(R.string.schedule_msg_exceeds)+String.valueOf(x));
				Button dialogButton = (Button)endrepeatdialog.findViewById(R.id.scheduled_exceeds_But);
		    	dialogButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						endrepeatdialog.dismiss();
					}
	        	});
		    	endrepeatdialog.show();
				
				
			}
			
		}
		else if(remainingmsg >0){
			leap_year_check=Calendar.getInstance().get(Calendar.YEAR);
    	    if((leap_year_check % 4 == 0)&& (leap_year_check % 100 != 0)){
    	    	month_arr[1] = 29;
    	    }
    	    else{
    	    	month_arr[1] = 28;
    	    }
    	if(no_of_occ>0){
        firstmsgtime=offsetmilisec;
        
	    ArrayList<String> date_arry_long = new ArrayList<String>();
	    Date date = new Date(firstmsgtime);
         sdf_month = new SimpleDateFormat("MM");
          String arr_month=sdf_month.format(date);
          sdf_day = new SimpleDateFormat("dd");
           String arr_date_repeat=sdf_day.format(date);
          sdf_year = new SimpleDateFormat("yyyy");
        String  arr_year_repeat=sdf_year.format(date);
        DateFormat sdf_hr = new SimpleDateFormat("hh");
         String  arr_hr_repeat=sdf_hr.format(date);
        DateFormat sdf_min = new SimpleDateFormat("mm");
        String arr_min_repeat=sdf_min.format(date);
        DateFormat sdf_sec = new SimpleDateFormat("ss");
        String arr_sec_repeat=sdf_sec.format(date);
        DateFormat sdf_ampm = new SimpleDateFormat("a");
         String arr_ampm_repeat=sdf_ampm.format(date);
        
        int arr_month_inc=Integer.parseInt(arr_month);
        int arr_year_inc=Integer.parseInt(arr_year_repeat);
        for(i=0;i<no_of_occ;i++){
        	if(day<=month_arr[(arr_month_inc-1)%12]){
        	      String dateformat=arr_date_repeat+"/"+arr_month_inc+"/"+arr_year_inc+" "+arr_hr_repeat+":"+arr_min_repeat+":"+arr_sec_repeat+arr_ampm_repeat;
        	   if((arr_month_inc-1)==0 && (arr_month_inc-1)!=month)
        	   { arr_year_inc= arr_year_inc+1; 
        		dateformat=arr_date_repeat+"/"+arr_month_inc+"/"+arr_year_inc+" "+arr_hr_repeat+":"+arr_min_repeat+":"+arr_sec_repeat+arr_ampm_repeat;
        	 }
        	   date_arry_long.add(dateformat);
        	  arr_month_inc=(arr_month_inc%12)+1;
        	}
        	else{
        		// day does not exist in this month, use the month's last day
        		String dateformat=month_arr[(arr_month_inc-1)%12]+"/"+arr_month_inc+"/"+arr_year_inc+" "+arr_hr_repeat+":"+arr_min_repeat+":"+arr_sec_repeat+arr_ampm_repeat;
        		
        	     date_arry_long.add(dateformat);
        	 
        	  arr_month_inc=(arr_month_inc%12)+1;
        	}
            
        }
		
      
        Date month_date=null;
     	if(milisec != 0){
     	    for(i=0;i<no_of_occ;i++){ 
     	    	
        	    if(mshare.getString("txt", "Never").equalsIgnoreCase("Every Month")){
        	    SimpleDateFormat dfDate0  = new SimpleDateFormat("dd/MM/yyyy hh:mm:ssa");
        	   try{
        	     month_date= dfDate0.parse(date_arry_long.get(i));
        	    }catch(Exception e){}
        	   
        	     d=month_date;
        	    }
        	    else{
        	    
        		 d = new Date(firstmsgtime);
        		 }
		    
	         sdf_month = new SimpleDateFormat("MM");
	         String month_repeat=sdf_month.format(d);
	         sdf_day = new SimpleDateFormat("dd");
	         String date_repeat=sdf_day.format(d);
	         sdf_year = new SimpleDateFormat("yyyy");
		     String year_repeat=sdf_year.format(d);
		      
		     	leap_year_check=Integer.parseInt(year_repeat);
        	    if((leap_year_check % 4 == 0)&& (leap_year_check % 100 != 0)){
        	    	month_arr[1] = 29;
        	    }
        	    else{
        	    	month_arr[1] = 28;
        	    }
        	    Locale locale = Locale.getDefault();
        		 TimeZone currentTimeZone = TimeZone.getDefault();
        		 DateFormat formatter = DateFormat.getDateTimeInstance(
        				 DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
        		 formatter.setTimeZone(currentTimeZone);
        		
        		if (hour >= 12) {
                    int hourUpdated=(hour-12);
                    if(hourUpdated==0)
                    hourUpdated=12;
                     datentime =month_repeat+"/"+date_repeat+"/"+(Integer.parseInt(year_repeat)%100)+" "+hourUpdated+":"+min_string;
                    datentime=datentime+"pm";
                    
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    datentime_for_server = formatter.format(d);
                    dateFormatter = new SimpleDateFormat("MM/dd/yyyy hh:mma",locale);
        		}
                else {
                	int hourUpdated=hour;
                	if(hourUpdated==0)
                		hourUpdated=12;
                    datentime =month_repeat+"/"+date_repeat+"/"+(Integer.parseInt(year_repeat)%100)+" "+hourUpdated+":"+min_string;
                    datentime=datentime+"am";
                    
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    datentime_for_server = formatter.format(d);
                    dateFormatter = new SimpleDateFormat("MM/dd/yyyy hh:mma",locale);
        		}
                sendnow_arry.add(datentime_for_server);
        		
        		// Needed here more than anywhere: send_now arrives as "now", and without this
        		// change the upload would pass a null time for every entry.
        		NewMessageActivity.send_now = "schedule";
        		addEvent(number, name, messageBody, datentime,photo_uri,date_for_freemsg);
        		
        		// Example: free 1, premium 4, three occurrences: the first takes free 1 to 0, the
        		// next two find the stored 0 and take premium 4 to 3 to 2.
        		if(mshare.getInt("RemainderForFree",10) == 0){
        		decryptvalue =decryptvalue -1;
        		enry_value=getencryptvalue(String.valueOf(decryptvalue));
        		SharedPreferences.Editor ed1=mshare.edit();
			      ed1.putString("message", null);
			      ed1.putString("RemainderForPremium", enry_value);
			      ed1.commit();}
        		else{
        	     remainingmsg = remainingmsg -1;
        	     SharedPreferences.Editor ed1=mshare.edit();
			      ed1.putString("message", null);
			      ed1.putInt("RemainderForFree",remainingmsg);	
			      ed1.commit();
        		}
        		  temp = DateUtils.DAY_IN_MILLIS;
   	              
	        // Only a monthly repeat skips the multiply, so Every Year uses the 365 returned by
	        // repeatmsg.
	        if(!mshare.getString("txt", "Never").equalsIgnoreCase("Every Month")){
	        	 temp = temp*day_for_milisec;
	        } 
   	           
   	              firstmsgtime = firstmsgtime + temp; 
        		
	    	  d = null;
	    	  dateFormatter = null;
	    	  sdf_month = null;
	    	  sdf_day = null;
	    	  sdf_year = null;
	    	  count++;
     	    }
     	// The upload starts after all rows exist; MessageActivity opens on top while this screen
     	// stays in the back stack.
     	new SendToServer().execute();
	  Intent myIntentLoad = new Intent(ScheduleActivity.this, MessageActivity.class);
	  ScheduleActivity.this.startActivity(myIntentLoad);
	  firstmonth=0;}	
        	}
        	else{
        		
        		addEvent(number, name, messageBody, datentime,photo_uri,date_for_freemsg);
        		
        	         new SendToServer().execute();
        		    Intent myIntentLoad = new Intent(ScheduleActivity.this, MessageActivity.class);	            
        		    ScheduleActivity.this.startActivity(myIntentLoad);
        		
        		remainingmsg = remainingmsg -1;
        		 SharedPreferences.Editor ed1=mshare.edit();
    		        ed1.putString("message", null);
    		        ed1.putInt("RemainderForFree",remainingmsg);	
    			    ed1.commit();
    			    NewMessageActivity.send_now = "schedule";
					   finish();
        	}
		}
		else if(decryptvalue >0){
			
			leap_year_check=Calendar.getInstance().get(Calendar.YEAR);
    	    if((leap_year_check % 4 == 0)&& (leap_year_check % 100 != 0)){
    	    	month_arr[1] = 29;
    	    }
    	    else{
    	    	month_arr[1] = 28;
    	    }
    	if(no_of_occ>0){
        firstmsgtime=offsetmilisec;
        
	    ArrayList<String> date_arry_long = new ArrayList<String>();
	    Date date = new Date(firstmsgtime);
         sdf_month = new SimpleDateFormat("MM");
          String arr_month=sdf_month.format(date);
          sdf_day = new SimpleDateFormat("dd");
           String arr_date_repeat=sdf_day.format(date);
          sdf_year = new SimpleDateFormat("yyyy");
        String  arr_year_repeat=sdf_year.format(date);
        DateFormat sdf_hr = new SimpleDateFormat("hh");
         String  arr_hr_repeat=sdf_hr.format(date);
        DateFormat sdf_min = new SimpleDateFormat("mm");
        String arr_min_repeat=sdf_min.format(date);
        DateFormat sdf_sec = new SimpleDateFormat("ss");
        String arr_sec_repeat=sdf_sec.format(date);
        DateFormat sdf_ampm = new SimpleDateFormat("a");
         String arr_ampm_repeat=sdf_ampm.format(date);
        
        int arr_month_inc=Integer.parseInt(arr_month);
        int arr_year_inc=Integer.parseInt(arr_year_repeat);
        for(i=0;i<no_of_occ;i++){
        	if(day<=month_arr[(arr_month_inc-1)%12]){
        	      String dateformat=arr_date_repeat+"/"+arr_month_inc+"/"+arr_year_inc+" "+arr_hr_repeat+":"+arr_min_repeat+":"+arr_sec_repeat+arr_ampm_repeat;
        	   if((arr_month_inc-1)==0 && (arr_month_inc-1)!=month)
        	   { arr_year_inc= arr_year_inc+1; 
        		dateformat=arr_date_repeat+"/"+arr_month_inc+"/"+arr_year_inc+" "+arr_hr_repeat+":"+arr_min_repeat+":"+arr_sec_repeat+arr_ampm_repeat;
        	 }
        	   date_arry_long.add(dateformat);
        	  arr_month_inc=(arr_month_inc%12)+1;
        	}
        	else{
        		// day does not exist in this month, use the month's last day
        		String dateformat=month_arr[(arr_month_inc-1)%12]+"/"+arr_month_inc+"/"+arr_year_inc+" "+arr_hr_repeat+":"+arr_min_repeat+":"+arr_sec_repeat+arr_ampm_repeat;
        		
        	     date_arry_long.add(dateformat);
        	 
        	  arr_month_inc=(arr_month_inc%12)+1;
        	}
            
        }
		
      
        Date month_date=null;
     	if(milisec != 0){
     	    for(i=0;i<no_of_occ;i++){ 
     	    	
        	    if(mshare.getString("txt", "Never").equalsIgnoreCase("Every Month")){
        	    SimpleDateFormat dfDate0  = new SimpleDateFormat("dd/MM/yyyy hh:mm:ssa");
        	   try{
        	     month_date= dfDate0.parse(date_arry_long.get(i));
        	    }catch(Exception e){}
        	   
        	     d=month_date;
        	    }
        	    else{
        	    
        		 d = new Date(firstmsgtime);
        		 }
		    
	         sdf_month = new SimpleDateFormat("MM");
	         String month_repeat=sdf_month.format(d);
	         sdf_day = new SimpleDateFormat("dd");
	         String date_repeat=sdf_day.format(d);
	         sdf_year = new SimpleDateFormat("yyyy");
		     String year_repeat=sdf_year.format(d);
		      
		     	leap_year_check=Integer.parseInt(year_repeat);
        	    if((leap_year_check % 4 == 0)&& (leap_year_check % 100 != 0)){
        	    	month_arr[1] = 29;
        	    }
        	    else{
        	    	month_arr[1] = 28;
        	    }
        	    Locale locale = Locale.getDefault();
        		 TimeZone currentTimeZone = TimeZone.getDefault();
        		 DateFormat formatter = DateFormat.getDateTimeInstance(
        				 DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US);
        		 formatter.setTimeZone(currentTimeZone);
        		
        		if (hour >= 12) {
                    int hourUpdated=(hour-12);
                    if(hourUpdated==0)
                    hourUpdated=12;
                     datentime =month_repeat+"/"+date_repeat+"/"+(Integer.parseInt(year_repeat)%100)+" "+hourUpdated+":"+min_string;
                    datentime=datentime+"pm";
                    
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    datentime_for_server = formatter.format(d);
                    dateFormatter = new SimpleDateFormat("MM/dd/yyyy hh:mma",locale);
        		}
                else {
                	int hourUpdated=hour;
                	if(hourUpdated==0)
                		hourUpdated=12;
                    datentime =month_repeat+"/"+date_repeat+"/"+(Integer.parseInt(year_repeat)%100)+" "+hourUpdated+":"+min_string;
                    datentime=datentime+"am";
                    
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    datentime_for_server = formatter.format(d);
                    dateFormatter = new SimpleDateFormat("MM/dd/yyyy hh:mma",locale);
        		}
                sendnow_arry.add(datentime_for_server);
        		
        		// Switches the upload from immediate to timed before SendToServer reads send_now
        		// in the background.
        		NewMessageActivity.send_now = "schedule";
        		addEvent(number, name, messageBody, datentime,photo_uri,date_for_freemsg);
        		
        		
        		
        		decryptvalue =decryptvalue -1;
        		enry_value=getencryptvalue(String.valueOf(decryptvalue));
        		SharedPreferences.Editor ed1=mshare.edit();
			      ed1.putString("message", null);
			      ed1.putString("RemainderForPremium", enry_value);
			      ed1.commit();
        	     
        		  temp = DateUtils.DAY_IN_MILLIS;
   	              
	        if(!mshare.getString("txt", "Never").equalsIgnoreCase("Every Month")){
	        	 temp = temp*day_for_milisec;
	        } 
   	           
   	              firstmsgtime = firstmsgtime + temp; 
        		
	    	  d = null;
	    	  dateFormatter = null;
	    	  sdf_month = null;
	    	  sdf_day = null;
	    	  sdf_year = null;
	    	
     	    }
     	new SendToServer().execute();
	  Intent myIntentLoad = new Intent(ScheduleActivity.this, MessageActivity.class);
	  ScheduleActivity.this.startActivity(myIntentLoad);
	  firstmonth=0;}	
        	}
        	else{
        		
        		addEvent(number, name, messageBody, datentime,photo_uri,date_for_freemsg);
        		
        	         new SendToServer().execute();
        		    Intent myIntentLoad = new Intent(ScheduleActivity.this, MessageActivity.class);	            
        		    ScheduleActivity.this.startActivity(myIntentLoad);
        		
        		decryptvalue =decryptvalue -1;
        		enry_value=getencryptvalue(String.valueOf(decryptvalue));
        		SharedPreferences.Editor ed1=mshare.edit();
    		      ed1.putString("message", null);
			      ed1.putString("RemainderForPremium", enry_value);
			      ed1.commit();
			      NewMessageActivity.send_now = "schedule";
					   finish();
        	}
			
		}
		else{
				  // Same pack-dependent dialogs as the click path: pack1 and pack2 offer buying
				  // again, any other packid, including the default "pack3", offers Buy Now.
				  if(mshare.getString("packid","pack3").equalsIgnoreCase("pack1")){
	        			
    					builder = new AlertDialog.Builder(ScheduleActivity.this);
	        			builder.setTitle(" Today's Maximum Limit Reached");
	           			builder.setMessage("Sorry!! You have reached maximum allowed limit for Message Pack1 per day"+"!!!"
	           					+"Do you want to buy Another Pack?");
	           			builder.setPositiveButton("Buy Again",new DialogInterface.OnClickListener() {
	           				public void onClick(DialogInterface dialog, int whichButton) {
	           					dialog.dismiss();
	           					Intent myIntentLoad = new Intent(getApplicationContext(), PremiumActivity.class);	     	        	
	           			        startActivity(myIntentLoad);
	           					}
	           			});
	           			builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
	           				public void onClick(DialogInterface dialog, int whichButton) {
	           				    dialog.dismiss();
	           				 Intent myIntentLoad = new Intent(getApplicationContext(), MessageActivity.class);	     	        	
	           			        startActivity(myIntentLoad);
                                SharedPreferences.Editor ed = mshare.edit();
                                ed.putString("message", null);
                                ed.commit();
	           				}
	           			});
	           			builder.create().show();
	        		}
	        		else  if(mshare.getString("packid","pack3").equalsIgnoreCase("pack2")){
	        			
	        			builder = new AlertDialog.Builder(ScheduleActivity.this);
	        			builder.setTitle(" Today's Maximum Limit Reached");
	           			builder.setMessage("Sorry!! You have reached maximum allowed limit for Message Pack2 per day"+"!!!"
	           					+"Do you want to buy Another Pack?");
	           			builder.setPositiveButton("Buy Again",new DialogInterface.OnClickListener() {
	           				public void onClick(DialogInterface dialog, int whichButton) {
	           					dialog.dismiss();
	           					Intent myIntentLoad = new Intent(getApplicationContext(), PremiumActivity.class);	     	        	
	           			        startActivity(myIntentLoad);
	           					}
	           			});
	           			builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
	           				public void onClick(DialogInterface dialog, int whichButton) {
	           				    dialog.dismiss();
	           				 Intent myIntentLoad = new Intent(getApplicationContext(), MessageActivity.class);	     	        	
	           			        startActivity(myIntentLoad);
                                SharedPreferences.Editor ed = mshare.edit();
                                ed.putString("message", null);
                                ed.commit();
	           				}
	           			});
	           			builder.create().show();
	        		}
	        		else{
	        			
	        			builder = new AlertDialog.Builder(ScheduleActivity.this);
	        			builder.setTitle(" Maximum Limit Reached");
	           			builder.setMessage("Sorry!! You have reached maximum allowed limit per day please buy message pack to continue ");
	           			builder.setPositiveButton("Buy Now",new DialogInterface.OnClickListener() {
	           				public void onClick(DialogInterface dialog, int whichButton) {
	           					dialog.dismiss();
	           					Intent myIntentLoad = new Intent(getApplicationContext(), PremiumActivity.class);	     	        	
	           			        startActivity(myIntentLoad);
	           					}
	           			});
	           			builder.setNegativeButton("Not Now",new DialogInterface.OnClickListener() {
	           				public void onClick(DialogInterface dialog, int whichButton) {
	           				    dialog.dismiss();
	           				 Intent myIntentLoad = new Intent(getApplicationContext(), MessageActivity.class);	     	        	
	           			        startActivity(myIntentLoad);
                                SharedPreferences.Editor ed = mshare.edit();
                                ed.putString("message", null);
                                ed.commit();
	           				}
	           			});
	           			builder.create().show();
	        		}
			  }
   }
	else
	{
		
		// The picked time is not in the future; only a dismiss button is offered and nothing is
		// charged.
		selectdatedialog = new Dialog(ScheduleActivity.this);
		selectdatedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		selectdatedialog.setContentView(R.layout.select_date_dialog);
		TextView txt = (TextView)selectdatedialog.findViewById(R.id.select_date_txt);
		txt.setText(R.string.datetime_exceed_dialog);
		
    	Button dialogButton = (Button)selectdatedialog.findViewById(R.id.select_date_But);
    	dialogButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 selectdatedialog.dismiss();
			}
    	});
    	selectdatedialog.show();
		
	}
	}
   /**
    * Uploads the occurrences of one schedule. Its field initializers take the activity's list
    * reference, number and text when the task is constructed on the UI thread; doInBackground then
    * reads these captured values plus the static send_now and the activity's datentime_for_server.
    */
   private class SendToServer extends AsyncTask<Void, Void, String>{
 		// This upload's own entries, number and text; the screen starts a new list for the next
 		// schedule.
 		ArrayList<String> sendnow_arry = ScheduleActivity.this.sendnow_arry;
 		String number = ScheduleActivity.this.number, messageBody = ScheduleActivity.this.messageBody;
 		@Override
 		protected void onPreExecute(){
 			// Runs on the UI thread before doInBackground. Replaces the activity's list with an
 			// empty one and resets the repeat and end-repeat choices to "Never" with ids "1", so
 			// the next message starts without a repeat while this task keeps the list it captured.
 			super.onPreExecute();
 			ScheduleActivity.this.sendnow_arry = new ArrayList<String>();
 			 SharedPreferences.Editor ed=mshare.edit();
              ed.putString("txt", "Never");
              ed.putString("repeatid", "1");
              ed.putString("selectrepeatid","1");
              ed.putString("endtxt", "Never");
              ed.putString("endrepeatid","1");
              ed.putString("endselectrepeatid","1");
              ed.commit();
 		}
   
		@Override
		protected String doInBackground(Void... arg0) {
			
			// The list is taken when the task is made, so it is not null here.
			if(sendnow_arry == null){
				
			}
			else if(sendnow_arry.size() > 0 ){
				
				int k,streamOpened ;
				for(k=0;k<sendnow_arry.size();k++){
					// formatDate needs the five-token medium shape produced by the Locale.US
					// formatter on the screen; each entry becomes one request.
					String time = formatDate(sendnow_arry.get(k));
					// send_now is read at send time, so "now" turns every entry into an immediate
					// send by passing a null time.
					if(NewMessageActivity.send_now.equalsIgnoreCase("now")){
	        			time = null;
	        		}
					BufferedReader inStream = null;
					streamOpened = 0;
					try{
						ArrayList<String> numbers = new ArrayList<String>();
						numbers.add(number);
						ServerConnect connect=new ServerConnect();
					    // One request per occurrence with a one-element number list. A false
					    // response posts ServerConnect's static errorCode and errorMsg to the UI
					    // handler; an exception is printed and the loop moves on to the next
					    // entry.
					    Boolean response = connect.sendReminderRequest(numbers, messageBody, time);
						if(!response){
							// The handler shows a toast only when errorCode is Constants.NoInternet.
							Message message = mHandler.obtainMessage(ServerConnect.errorCode,ServerConnect.errorMsg);
							message.sendToTarget();
						}
						
					}catch(Exception e){
						e.printStackTrace();
					}
					finally{
						if (streamOpened != 0){
							try {
								inStream.close();
							} 
							catch (IOException e) {
								e.printStackTrace();
							}
						
						}
					}
				}
				
			}
			
			else{
				// With an empty list the single time sent is datentime_for_server, the last value
				// formatted on the screen.
				String time = formatDate(datentime_for_server);
				if(NewMessageActivity.send_now.equalsIgnoreCase("now")){
        			time = null;
        		}
				BufferedReader inStream = null;
				int streamOpened = 0;
				try{
					ArrayList<String> numbers = new ArrayList<String>();
					numbers.add(number);
					ServerConnect connect=new ServerConnect();
				    Boolean response = connect.sendReminderRequest(numbers, messageBody, time);
					if(!response){
						Message message = mHandler.obtainMessage(ServerConnect.errorCode,ServerConnect.errorMsg);
						message.sendToTarget();
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
				finally{
					if (streamOpened != 0){
						try {
							inStream.close();
						} 
						catch (IOException e) {
							e.printStackTrace();
						}
					
					}
				}
				
			}
			
			return result;
		}
		@Override
		protected void onPostExecute(String output) { 
			super.onPostExecute(output);
			// Clears the task's own list field, which shadows the activity's; the activity already
			// holds the fresh list installed in onPreExecute.
			sendnow_arry=null;
			
		}
	}
	
}
