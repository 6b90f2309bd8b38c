/*
 * Presents two consumable message packs, buys the chosen one through a BillingProcessor and, once
 * a purchase is reported, adds 25 or 250 to a message count kept in SharedPreferences. onCreate
 * builds the processor with the billingHandler field, adjusts margins for a few exact screen sizes
 * and wires the pack buttons so each one re-arms the buy button for its own product. The handler's
 * callbacks drive the rest: onBillingInitialized enables onClick, and onProductPurchased consumes
 * owned packs and rewrites the stored count through getencryptvalue, which calls getdecryptvalue
 * on any non-zero prior value. onActivityResult must forward results to bp so purchases can
 * complete.
 */
package com.example.obsato;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.obsato.mobile.R;

public class PremiumActivity extends Activity {
    // --- CONSTANTS ---
	// SET YOUR LICENSE KEY FROM GOOGLE PLAY HERE
	private static final String LICENSE_KEY = "YOUR_LICENSE_KEY_HERE";
	// SET YOUR PRODUCT ID, YOU WILL GET IT FROM GOOGLE PLAY AFTER PRODUCT REGISTRATION
	private static final String PRODUCT_ID = "pack01";
	
	private static final String PRODUCT_ID1 = "pack02";
	
	// SET YOUR SUBSCRIPTION ID, YOU WILL RECEIVE THIS VALUE FROM GOOGLE AFTER SUBSCRIPTION CREATION
	private static final String SUBSCRIPTION_ID = "com.anjlab.test.iab.subs1";
    private static final String LOG_TAG = "iabv3";
    private static final String ACTIVITY_NUMBER = "activity_num";
    
    ImageView img_features;
    RelativeLayout.LayoutParams img_features_rel;
    
    // --- VARIABLES ---
    private BillingProcessor bp;
    /**
     * Set only by onBillingInitialized; until then onClick refuses every action.
     */
    private boolean readyToPurchase = false;
    
    TextView txt_title;
    Button buy_now;
    Button con_lay_continue;
    ImageButton btn_25_txt_msg_reminders,btn_250_txt_msg_reminders;
    ImageButton btn_close_goback;
    int dpi,height,width;
    RelativeLayout.LayoutParams buybutton_rel;
    RelativeLayout congrats_layout,mp_1,mp_2,premium_rel,welcome_layout;
    /**
     * remainingmsg_premium and encryptedvalue hold the stored string before and after the latest
     * purchase; comparision_str receives the six-digit prefix split off by getdecryptvalue.
     */
    String remainingmsg_premium,encryptedvalue,comparision_str;
    SharedPreferences mshare;
    String mp_1_price = "0.99";
    String mp_2_price = "4.99";
    String mp_pack = "";
    
    String text_name;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium_page_new);
        
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        // billingHandler is a field initializer, so it already exists when onCreate passes it
        // here; the processor reports back only through its callbacks.
        bp = new BillingProcessor(this, LICENSE_KEY, billingHandler);
        DisplayMetrics metrics = new DisplayMetrics();   
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        dpi = metrics.densityDpi;
        height = metrics.heightPixels;
        width = metrics.widthPixels;
        // Mode 0 is Context.MODE_PRIVATE; this file holds the encoded count under
        // RemainderForPremium and the last pack bought under packid.
        mshare = getSharedPreferences("newfile",0);
        buy_now = (Button)findViewById(R.id.buy_button);
        
        Typeface tf = Typeface.createFromAsset(
				 getAssets(), "Futura LT/FuturaLT-Book.ttf");
        txt_title = (TextView)findViewById(R.id.txt_title);
        img_features = (ImageView)findViewById(R.id.img_features);
        // Must run after width, height and dpi are read and after img_features and buy_now are
        // looked up, because it changes their layout params.
        UiResloution();
	    txt_title.setTypeface(tf);
      	btn_25_txt_msg_reminders = (ImageButton)findViewById(R.id.btn_25_txt_msg_reminders);
        
     	btn_close_goback = (ImageButton)findViewById(R.id.btn_close_goback);
     	
     	btn_250_txt_msg_reminders = (ImageButton)findViewById(R.id.btn_250_txt_msg_reminders);
     	
     	// Until one of the two pack buttons is tapped, this code attaches no listener to buy_now;
     	// each tap highlights its own button, clears the other and replaces buy_now's listener, so
     	// the pack tapped last is the one bought.
     	btn_25_txt_msg_reminders.setOnClickListener(new View.OnClickListener()
		   {
		      public void onClick(View v)
		      {
		    	 btn_250_txt_msg_reminders.setBackgroundResource(android.R.color.transparent);
		    	 btn_25_txt_msg_reminders.setBackgroundResource(R.drawable.btn_25_txt_msg_reminders_s2);
		    	 buy_now.setBackgroundResource(R.drawable.buy_premium_pack);
		    	 buy_now.setOnClickListener(new View.OnClickListener()
				   {   
				      public void onClick(View v)
				      {
				    	  
				    	  bp.purchase(PRODUCT_ID);
				    	  }
		    	 });	    			      
		       }
		   });
     	btn_250_txt_msg_reminders.setOnClickListener(new View.OnClickListener()
		   {
		      public void onClick(View v)
		      {
		    	 btn_25_txt_msg_reminders.setBackgroundResource(android.R.color.transparent);
		    	 btn_250_txt_msg_reminders.setBackgroundResource(R.drawable.btn_250_txt_msg_reminders_s2);
		    	 buy_now.setBackgroundResource(R.drawable.buy_premium_pack);
		    	 buy_now.setOnClickListener(new View.OnClickListener()
				   {   
				      public void onClick(View v)
				      {
				    	  
				    	  bp.purchase(PRODUCT_ID1);
				    	  }
		    	 });	

     	}
    });
     	
    	btn_close_goback.setOnClickListener(new View.OnClickListener()
		   {
		      public void onClick(View v)
		      {
	    	  // Opens MessageActivity without calling finish, so this screen stays on the back
	    	  // stack.
	    	  Intent myIntentLoad = new Intent(getApplicationContext(),MessageActivity.class);
			  startActivity(myIntentLoad);
		    			      
		       }
		   });
    }
    protected void onResume() {
        super.onResume();
        // Refreshes the purchase labels each time the screen comes back, for example after the
        // billing dialog closes.
        updateTextViews();
    }
    
    public void onDestroy() {
        if (bp != null) {
            bp.release();
        }
        
        super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase flow returns here; bp handles its own request codes, and only results it
        // does not handle go to the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    private void updateTextViews() {
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        // Builds "pack01 is not purchased" when isPurchased is false and "pack01 is purchased"
        // otherwise; the next label uses the same pattern for the subscription.
        titleTextView.setText(String.format("%s is%s purchased", PRODUCT_ID, bp.isPurchased(PRODUCT_ID) ? "" : " not"));
        
        TextView subscriptionIdTextView = (TextView) findViewById(R.id.subscriptionIdTextView);
        subscriptionIdTextView.setText(String.format("%s is%s subscribed", SUBSCRIPTION_ID, bp.isSubscribed(SUBSCRIPTION_ID) ? "" : " not"));
    }
    
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
    
    public void onClick(View v) {
        // Every branch below needs an initialized billing processor, hence the early return.
        if (!readyToPurchase) {
            showToast("Billing not initialized.");
            return;
        }

        // Only the consume branch changes this, so its toast shows only when consumePurchase
        // succeeded.
        Boolean consumed = true;
        
        switch (v.getId()) {
            case R.id.purchaseButton:
                bp.purchase(PRODUCT_ID);
                break;
            case R.id.consumeButton:
                consumed = bp.consumePurchase(PRODUCT_ID);
                updateTextViews();
                if (consumed)
                    showToast("Successfully consumed");
                break;
            case R.id.productDetailsButton:
                showToast(bp.getPurchaseListingDetails(PRODUCT_ID).toString());
                break;
            case R.id.subscribeButton:
                bp.subscribe(SUBSCRIPTION_ID);
                break;
            case R.id.updateSubscriptionsButton:
                if (bp.loadOwnedPurchasesFromGoogle()) {
                    showToast("Subscriptions updated.");
                    updateTextViews();
                }
                break;
            case R.id.subsDetailsButton:
                showToast(bp.getSubscriptionListingDetails(SUBSCRIPTION_ID).toString());
                break;
            case R.id.launchMoreButton:
                // Starts another instance of this activity with ACTIVITY_NUMBER one higher than
                // this one's; with no extra present the current value defaults to 1, so the new
                // screen gets 2.
                startActivity(new Intent(this, PremiumActivity.class).putExtra(ACTIVITY_NUMBER, getIntent().getIntExtra(ACTIVITY_NUMBER, 1) + 1));
                break;
        }
    }
    
    private BillingProcessor.IBillingHandler billingHandler = new BillingProcessor.IBillingHandler() {
        // Both packs are consumed whenever owned, not just productId, so either can be bought
        // again; after that only pack01 and pack02 change the stored count, and any other
        // productId leaves preferences untouched.
        public void onProductPurchased(String productId, TransactionDetails details) {
        	// packs are consumable, so consume them right away
        	if (bp.isPurchased(PRODUCT_ID)) {
        	  bp.consumePurchase(PRODUCT_ID);
        	  	updateTextViews();
        	}
        	if (bp.isPurchased(PRODUCT_ID1)) {
          	  bp.consumePurchase(PRODUCT_ID1);
          	  	updateTextViews();
          	}
        	
        	if(productId.equalsIgnoreCase("pack01")){
        		// A missing key reads as "0", which getencryptvalue treats as no prior count.
        		remainingmsg_premium = mshare.getString("RemainderForPremium","0");
     		    encryptedvalue = getencryptvalue(remainingmsg_premium, productId);
     		    SharedPreferences.Editor ed = mshare.edit();
     		    ed.putString("RemainderForPremium",encryptedvalue);
     		    ed.putString("packid","pack1");
     		    // commit writes synchronously, so the AboutActivity started next already sees the
     		    // new count and packid.
     		    ed.commit();
     		    Intent i = new Intent();
				i.setClass(getApplicationContext(), AboutActivity.class);
				startActivity(i);
        	}
			else if (productId.equalsIgnoreCase("pack02")){
    		remainingmsg_premium = mshare.getString("RemainderForPremium","0");
   		    encryptedvalue = getencryptvalue(remainingmsg_premium, productId);
		    SharedPreferences.Editor ed = mshare.edit();
		    ed.putString("RemainderForPremium",encryptedvalue);
		    ed.putString("packid","pack2");
		    ed.commit();
		    Intent i = new Intent();
				i.setClass(getApplicationContext(), AboutActivity.class);
				startActivity(i);
    	}
        }
        
        public void onBillingError(int errorCode, Throwable error) {
            showToast("onBillingError: " + Integer.toString(errorCode));
        }
        
		public void onBillingInitialized() {
			// From here on onClick stops refusing actions.
			readyToPurchase = true;
			updateTextViews();
		}

		@Override
		public void onPurchaseHistoryRestored() {
			// Owned products and subscriptions are only logged, then the labels are refreshed.
			for(String sku : bp.listOwnedProducts())
				Log.d(LOG_TAG, "Owned Managed Product: " + sku);
			for(String sku : bp.listOwnedSubscriptions())
				Log.d(LOG_TAG, "Owned Subscription: " + sku);
			updateTextViews();
		}
    };
    
    private void UiResloution() {
		// Only exact pixel sizes match; && binds tighter than ||, so this branch covers 720x1184
		// or 720x1280, each at 320 dpi. Any other size keeps the layout's own margins. setMargins
		// takes pixels in the order left, top, right, bottom.
		if(width == 720  &&  height == 1184  &&  dpi == 320||(width == 720  &&  height == 1280  &&  dpi == 320) ){
			
			img_features_rel = (RelativeLayout.LayoutParams) img_features.getLayoutParams();
			img_features_rel.setMargins(0, 30, 0, 100);
			img_features.setLayoutParams(img_features_rel);
		}
		else if(width == 800  &&  height == 1280  &&  dpi == 320){
			img_features_rel = (RelativeLayout.LayoutParams) img_features.getLayoutParams();
			img_features_rel.setMargins(0, 25, 0, 100);
			img_features.setLayoutParams(img_features_rel);
		}
		else if(width == 540  && height == 960 ){
			img_features_rel = (RelativeLayout.LayoutParams) img_features.getLayoutParams();
			img_features_rel.setMargins(0, 30, 0, 125);
			img_features.setLayoutParams(img_features_rel);
			buybutton_rel = (RelativeLayout.LayoutParams) buy_now.getLayoutParams();
			buybutton_rel.setMargins(0, 0, 0, 15);
			buy_now.setLayoutParams(buybutton_rel);
			
		
		}
		else if(width == 320  &&  height == 480 ){
		
			img_features_rel = (RelativeLayout.LayoutParams) img_features.getLayoutParams();
			img_features_rel.setMargins(0, 0, 0, 20);
			img_features.setLayoutParams(img_features_rel);
		}
		else if(width == 480  &&  height == 854 ){
			
			img_features_rel = (RelativeLayout.LayoutParams) img_features.getLayoutParams();
			img_features_rel.setMargins(0, 10, 0, 50);
			img_features.setLayoutParams(img_features_rel);
		}
		}
	 // The stored value is a binary string of a 6-digit prefix followed by the remaining message count
	 public int getdecryptvalue(String dec_value) {
		
		    // Parses the base-2 text as a long and then works on its decimal digits: a value of
		    // 12345625 gives comparision_str "123456" and count 25. Fewer than six decimal digits
		    // makes substring throw, exactly six leaves an empty count that parseInt rejects, and
		    // non-binary input makes parseLong throw.
		    long binary_to_int = Long.parseLong(dec_value, 2);
		    String convrt_binary_to_int = String.valueOf(binary_to_int);
		    comparision_str = convrt_binary_to_int.substring(0, 6);
		    String decrypted_value = convrt_binary_to_int.substring(6);
		    int final_decrypt_value = Integer.parseInt(decrypted_value);
		    
		return final_decrypt_value;
	}
	 
	 // Adds the pack's message count to the stored value and re-encodes it as a binary string
	 public String getencryptvalue(String dec_value,String pro_id) {
		 String finalvaluencry;
		 
				    int msg_pack;
		 			String encrypted_value;

				    // Any product id other than pack01, ignoring case, counts as the 250-message
				    // pack.
				    if(pro_id.equalsIgnoreCase("pack01")){
				    	msg_pack=25;
				    }
				    else{
				    	msg_pack=250;
				    }
				    // "0" is the default when nothing is stored, so it is taken as a plain count
				    // of 0 rather than decoded; buying pack01 then gives 0 + 25 = 25.
				    if(dec_value.equalsIgnoreCase("0"))
				    {
				    	int encrypt_value_to_int = Integer.parseInt(dec_value);
					    String encrypt_to = String.valueOf(encrypt_value_to_int+msg_pack);
					    // The new count is appended as decimal digits after
					    // AboutActivity.encrypt_value, and the whole decimal number is stored in
					    // base 2; prefix plus count must fit in a long or parseLong throws.
					    // getdecryptvalue reverses this by splitting off the first six decimal
					    // digits.
					    encrypted_value=AboutActivity.encrypt_value.concat(encrypt_to);
						long encrypted_value_to_int = Long.parseLong(encrypted_value);
					    String string_to_binary = Long.toBinaryString(encrypted_value_to_int);
						finalvaluencry=string_to_binary;
				    }
				    else{
				    	// A non-default stored value is decoded first: a stored count of 10 plus
				    	// pack02 gives 260 before re-encoding.
				    	int decr=getdecryptvalue(dec_value);
					    String encrypt_to = String.valueOf(decr+msg_pack);
					    encrypted_value=AboutActivity.encrypt_value.concat(encrypt_to);
						long encrypted_value_to_int = Long.parseLong(encrypted_value);
					    String string_to_binary = Long.toBinaryString(encrypted_value_to_int);
						finalvaluencry=string_to_binary;

				    }
		 	
			return finalvaluencry;
	 }
}
