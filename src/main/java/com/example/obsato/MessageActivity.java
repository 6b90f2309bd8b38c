/*
 * Lists the messages saved in the local SQLite table "Messages", newest first, and lets the user
 * open one in NewMessageActivity, start a blank one, or delete the rows whose checkboxes are
 * ticked. onCreate opens the database helper and, on API 23 and above without READ_CONTACTS, asks
 * for it; all view setup lives in doAfterPemission, which runs either at once or from
 * onRequestPermissionsResult after a grant. Rows are drawn by the inner adapter, which reads
 * cursor columns by position and loads each contact's photo through ContactsContract. The
 * adapter's checkbox array becomes the activity's itemChecked, which the delete button reads.
 * Message data reaches NewMessageActivity only through the "newfile" shared preferences, since the
 * intents carry no extras.
 */
package com.example.obsato;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obsato.mobile.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class MessageActivity extends Activity implements OnItemClickListener {
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    Typeface title_tf;
    Typeface msg_name_tf;
    Typeface msg_date_tf;
    TextView txt_messages;
    ListView mess_list;
    ListAdapter cursorAdapter;
    CheckBox check_del_msg;
    CheckBox check_del_msg_del;
    Button btn_delete;
    Bitmap bitmap;
    SQLiteDatabase db;
    /**
     * One flag per list position, true when that row's checkbox is ticked; once any row is drawn
     * this points at the adapter's own array, so both see the same clicks.
     */
    boolean[] itemChecked;
    public int check_enable = 1;
    SendMessageDatasqlHelper messageData;
    SharedPreferences mshare;
    private ImageButton newMsgButton;
    private ImageButton btn_del_msg;
    private ImageButton iButton;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_screen);
        // The keys written to these preferences are the only way this screen passes a message to
        // NewMessageActivity.
        mshare = this.getSharedPreferences("newfile", MODE_PRIVATE);
        /**
         * ********************** Opening database ********************************
         */
        messageData = new SendMessageDatasqlHelper(this);
        /**
         * **********************Ask for contact permission*********************
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // If the user refuses, doAfterPemission never runs, so the list stays empty and none
            // of the buttons get listeners.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);
        } else {
            doAfterPemission();
        }
    }

    /**
     * Builds the whole screen, so it must run only after the contacts permission is settled,
     * because drawing rows queries contact photos.
     */
    private void doAfterPemission() {
        /**
         * *********************Saving for launch sequence*********************
         */
        Editor ed = mshare.edit();
        ed.putInt("launchmode", 0);
        ed.commit();
        Editor edit2 = mshare.edit();
        // Resets the flag so that only a later onItemClick can set it to "clicked" for the next
        // screen.
        edit2.putString("listclick", "notclicked");
        edit2.commit();

        /**
         * *********************Setting type face *******************************
         */
        title_tf = Typeface.createFromAsset(getAssets(), "Futura LT/FuturaLT-Book.ttf");
        msg_name_tf = Typeface.createFromAsset(getAssets(), "Futura LT/FuturaLT-Heavy.ttf");
        msg_date_tf = Typeface.createFromAsset(getAssets(), "Futura LT/FuturaLT-BookOblique.ttf");
        txt_messages = (TextView) findViewById(R.id.txt_messages);
        txt_messages.setTypeface(title_tf);
        /**
         * *********************loading list view ******************************* we
         * are binding cursor adapter to list view so that it will load all items
         * of list view
         */
        mess_list = (ListView) findViewById(R.id.list_recent_msgs);
        mess_list.setItemsCanFocus(false);
        mess_list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mess_list.setFocusable(false);
        Cursor c = getEvents();
        // getView below fills every view in a row itself, reading columns by position, so these
        // name-to-id pairs do not decide what a row shows.
        cursorAdapter = new MySimpleCursorAdapter(this, R.layout.msg_row, c,
                new String[]{"name", "message", "datentime", "photouri"},
                new int[]{R.id.txt_msg_name, R.id.txt_msg_contents,
                        R.id.txt_msg_datetime, R.id.img_contacts, R.id.img_contacts,
                        R.id.cb_msg_select});
        mess_list.setAdapter(cursorAdapter);
        mess_list.setOnItemClickListener(this);
        int count = mess_list.getAdapter().getCount();
        // Sized once to the row count at load, so 3 messages give [false, false, false]; a delete
        // restarts the activity instead of resizing this.
        itemChecked = new boolean[count];
        /**
         * ***********************Button event for delete image button
         * *************************************
         */
        btn_del_msg = (ImageButton) findViewById(R.id.btn_del_msg);
        iButton = (ImageButton) findViewById(R.id.btn_about);
        iButton.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                Intent myIntentLoad = new Intent(v.getContext(), AboutActivity.class);
                myIntentLoad.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(myIntentLoad);
            }
        });
        /**
         * *********************Compose message button code *****************************
         */
        newMsgButton = (ImageButton) findViewById(R.id.btn_new_msg);
        newMsgButton.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                // Composing needs a connection, so without one only a toast is shown and no
                // activity starts.
                if (new ServerConnect().isInternetAvailable()) {
                    /**
                     * ****************Intent for starting new activity ********************
                     */
                    Intent myIntentLoad = new Intent(v.getContext(), NewMessageActivity.class);
                    /**
                     * *********** Clearing all the saved shared values for new message
                     * screen ********************
                     */
                    Editor ed = mshare.edit();
                    // Blanks every shared value that onItemClick fills, so a new message opens
                    // empty rather than with the last opened message.
                    ed.putString("contactname", "");
                    ed.putString("number", "");
                    ed.putString("photouri", "");
                    ed.putString("message", "");
                    ed.commit();
                    /**
                     * **********************Start New Activity *************************
                     */
                    startActivity(myIntentLoad);
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getBaseContext(),
                                    "Please enable internet to create and send message",
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        /**
         * *********************Click event of delete button ***************************
         */
        btn_del_msg.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                /**
                 * *****************Condition for checking number of messages in list.
                 * If count = 0 not msg to delete ***************
                 */
                if (mess_list.getCount() == 0) {
                    Toast.makeText(getApplicationContext(), "No Messages to delete",
                            Toast.LENGTH_SHORT).show();
                } else {
                    /**
                     * ***** From here we are comparing check values of the message
                     * with list value *** using for loop
                     */
                    boolean deleted = false;
                    // Flag index i is a list position and maps to the cursor row at the same
                    // position; with flags [false, true, true], rows 1 and 2 are deleted by their
                    // _id.
                    for (int i = 0; i < (itemChecked.length); i++) {
                        if (itemChecked[i]) {
                            Cursor c = (Cursor) cursorAdapter.getItem(i);
                            // Column 0 holds the row's _id, which is placed into the WHERE clause
                            // directly.
                            String msgToDelete = c.getString(0);
                            db = messageData.getWritableDatabase();
                            db.delete("Messages", "_id=" + msgToDelete, null);
                            deleted = true;
                        }
                    }
                    // When nothing is ticked the screen stays as it is and is not reloaded.
                    if (deleted) {
                        // Restarting the activity once builds a new cursor and a new checked
                        // array from the database.
                        finish();
                        startActivity(getIntent());
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_READ_CONTACTS) {
            // An empty result array means the request was interrupted, and it is handled as a
            // refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doAfterPemission();
            } else {
                Toast.makeText(this, "Until you grant the permission, we can,t display the contacts and messages", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * ************************On destroy function for destroying the object
     * *******************
     */
    public void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in onCreate, along with the database it handed out.
        messageData.close();
    }

    /**
     * *******************************on Back Pressed ************************************
     */
    public void onBackPressed() {
        // Back sends the user to the home screen instead of finishing, so this activity stays in
        // its task.
        Intent myIntentLoad = new Intent(Intent.ACTION_MAIN);
        myIntentLoad.addCategory(Intent.CATEGORY_HOME);
        Editor ed;
        ed = mshare.edit();
        ed.putInt("launchmode", 0);
        ed.commit();

        startActivity(myIntentLoad);
    }

    private Cursor getEvents() {
        db = messageData.getReadableDatabase();
        // Sorting by _id descending puts the highest id, normally the newest insert, at position
        // 0; startManagingCursor lets the activity deactivate and requery the cursor with its own
        // lifecycle.
        Cursor cursor = db.rawQuery("SELECT * FROM Messages ORDER BY _id desc", null);
        startManagingCursor(cursor);
        return cursor;
    }

    public void onItemClick(AdapterView<?> parent, View viewClicked,
                            int position, long id) {
        Editor ed;
        // getItem moves the shared cursor to the clicked position and returns it; columns 1, 2, 3
        // and 5 hold number, name, text and contact id.
        Cursor c = (Cursor) cursorAdapter.getItem(position);
        Intent myIntentLoad = new Intent(viewClicked.getContext(),
                NewMessageActivity.class);
        ed = mshare.edit();
        // Both "itemclick" and "listclick" tell the next screen that it was opened from an
        // existing message rather than from the compose button.
        ed.putString("itemclick", "yes");
        ed.putString("contactname", c.getString(2));
        ed.putString("number", c.getString(1));
        ed.putString("photouri", c.getString(5));
        ed.putString("message", c.getString(3));
        ed.commit();
        ed = mshare.edit();
        ed.putString("listclick", "clicked");
        ed.commit();
        startActivity(myIntentLoad);
    }

    /**
     * *********************** Simple Cursor Adpater ************************
     */
    public class MySimpleCursorAdapter extends SimpleCursorAdapter {

        private ArrayList<String> list = new ArrayList<String>();
        private Cursor c;
        private Context context;
        /**
         * Checkbox state kept per position in the adapter, because row views are recycled and
         * cannot hold it themselves.
         */
        private boolean[] itemChecked1;

        public MySimpleCursorAdapter(Context context, int layout, Cursor c,
                                     String[] from, int[] to) {
            super(context, layout, c, from, to);
            this.c = c;
            this.context = context;
            int count = c.getCount();
            // Every flag starts false; the loop uses getCount(), which matches the cursor count
            // read just above.
            itemChecked1 = new boolean[count];
            for (int j = 0; j < getCount(); j++)
                itemChecked1[j] = false;
        }

        /**
         * Reuses a recycled view when given one, moves the cursor to pos through cursorAdapter,
         * which is this same adapter, and fills name, date, text and photo from columns 2, 4, 3
         * and 5.
         */
        public View getView(final int pos, View inView, ViewGroup parent) {
            View v = inView;
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.msg_row, null);
            }
            Cursor c = (Cursor) cursorAdapter.getItem(pos);
            TextView txt_msg_name = (TextView) v.findViewById(R.id.txt_msg_name);
            txt_msg_name.setText(c.getString(2));
            txt_msg_name.setTypeface(msg_name_tf);
            TextView txt_date = (TextView) v.findViewById(R.id.txt_msg_datetime);
            txt_date.setText(c.getString(4));
            txt_date.setTypeface(msg_date_tf);
            TextView txt_msg = (TextView) v.findViewById(R.id.txt_msg_contents);
            txt_msg.setText(c.getString(3));
            txt_msg.setTypeface(title_tf);
            ImageView imageView = (ImageView) v.findViewById(R.id.img_contacts);

            // The default picture is shown in five cases: null id, empty id, null query result, no
            // photo row, and a row whose blob is null.
            if (c.getString(5) != (null)) {
                if (!c.getString(5).equals("")) {
                    // Get the contact URI and id
                    Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                            Long.parseLong(c.getString(5)));

                    // Build the URI of the contact's photo
                    Uri photo = Uri.withAppendedPath(person,
                            ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

                    // Reads the contact's photo blob. No row, or a row with no blob, means the
                    // contact has no photo.
                    Cursor cursor = getContentResolver().query(photo,
                            new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);

                    if (cursor == null) {
                        imageView.setImageResource(R.drawable.img_contact_photo);
                    } else {
                        if (cursor.moveToFirst()) {
                            byte[] data = cursor.getBlob(0);
                            if (data != null) {
                                ByteArrayInputStream input = new ByteArrayInputStream(
                                        data);
                                // The bitmap field is overwritten on every row drawn, so it holds
                                // only the last photo decoded.
                                bitmap = BitmapFactory.decodeStream(input);
                                imageView.setImageBitmap(bitmap);
                            } else {
                                imageView.setImageResource(R.drawable.img_contact_photo);
                            }
                        } else {
                            imageView.setImageResource(R.drawable.img_contact_photo);
                        }
                        cursor.close();
                    }
                } else {
                    imageView.setImageResource(R.drawable.img_contact_photo);
                }

            } else {
                imageView.setImageResource(R.drawable.img_contact_photo);
            }

            final CheckBox cBox = (CheckBox) v.findViewById(R.id.cb_msg_select);
            // A new listener is set on each bind with the current pos, so a recycled checkbox
            // writes to its new row's flag and not its old one.
            cBox.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    if (cBox.isChecked() == true) {
                        itemChecked1[pos] = true;
                    } else if (cBox.isChecked() == false) {
                        itemChecked1[pos] = false;
                    }
                }
            });

            try {
                // Restores the box from the array so a recycled view does not show the previous
                // row's tick, then makes the activity's itemChecked this same array.
                cBox.setChecked(itemChecked1[pos] == true);
                itemChecked = itemChecked1;
            } catch (Exception e) {
            }
            return v;
        }
    }
}
