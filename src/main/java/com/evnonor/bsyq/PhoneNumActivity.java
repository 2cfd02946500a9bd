/*
 * Lists the phone's contact numbers as rows the user can tick, and returns the ticked rows. Two
 * parallel lists, contacts and checked, hold one entry per row at the same index. loadContacts
 * fills both, a row tap flips the flag, the adapter reads both to draw a row, and confirm collects
 * the ticked values. The READ_CONTACTS grant decides when loading happens: if it is already
 * granted, onCreate loads at once; if not, loading waits for onRequestPermissionsResult, and a
 * refusal closes the screen. Only the result code comes from an overridable method, getResultCode.
 */
package com.evnonor.bsyq;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnonor.bsyq.tool.AppManager;

import java.util.ArrayList;

/**
 * Contact picker for a web page: lists the phone numbers of the phone's contacts, the user ticks
 * rows and confirms. Returns resultCode 160 with extra "Contacts", an ArrayList of ContentValues
 * with keys "name" and "number" (read by MainActivity.onActivityResult for request 150).
 * SelectContactsActivity is the same screen with result code 161.
 */
public class PhoneNumActivity extends Activity implements View.OnClickListener {
    /**
     * Request code matched in onRequestPermissionsResult; a result for any other code is passed to
     * super and otherwise ignored.
     */
    private static final int REQUEST_READ_CONTACTS = 99;

    private ImageView ivleft;
    private TextView tvconfirm, tvempty;
    private ListView lvcontacts;
    /** one row per phone number: keys "name" and "number" */
    private final ArrayList<ContentValues> contacts = new ArrayList<ContentValues>();
    /**
     * Tick flag for the row at the same index in contacts; both lists must keep the same size,
     * since the adapter and the confirm loop index them together.
     */
    private final ArrayList<Boolean> checked = new ArrayList<Boolean>();
    private ContactsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phonenum);
        AppManager.getAppManager().addActivity(this);
        init();
    }

    /** The result code the caller waits for. */
    protected int getResultCode() {
        // SelectContactsActivity overrides this with 161; the rest of the screen is shared.
        return 160;
    }

    private void init() {
        ivleft = (ImageView) findViewById(R.id.ivleft);
        tvconfirm = (TextView) findViewById(R.id.tvconfirm);
        tvempty = (TextView) findViewById(R.id.tvempty);
        lvcontacts = (ListView) findViewById(R.id.lvcontacts);
        ivleft.setOnClickListener(this);
        tvconfirm.setOnClickListener(this);
        adapter = new ContactsAdapter();
        lvcontacts.setAdapter(adapter);
        lvcontacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is the index into both lists, because the adapter draws row i
                // from entry i.
                checked.set(position, !checked.get(position));
                // Redraws so the row's CheckBox picks up the new flag in getView.
                adapter.notifyDataSetChanged();
            }
        });
        // Without the grant the list stays empty until the user answers the system dialog.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_READ_CONTACTS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_CONTACTS) {
            // An empty grantResults, as a cancelled dialog gives, counts as a refusal and closes
            // the screen too.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadContacts();
            } else {
                Toast.makeText(this, "你拒绝了读取通讯录的权限", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /** Reads every phone number with its contact's display name, sorted by name. */
    private void loadContacts() {
        // Both lists are cleared together so their indexes stay in step if loading runs again.
        contacts.clear();
        checked.clear();
        // The query returns one row per phone entry, so a contact with two numbers gives two rows
        // with the same name.
        Cursor cursor = getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        // A null cursor leaves both lists empty, which makes tvempty visible below.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    String number = cursor.getString(1);
                    // A row with no number is skipped before any tick flag is added, which keeps
                    // the two lists the same length.
                    if (number == null) {
                        continue;
                    }
                    // Numbers are stored as typed; spaces and dashes are dropped so the page can
                    // join them into an smsto: list.
                    number = number.replace(" ", "").replace("-", "");
                    // For example, a stored "123 45-67" becomes "1234567"; a missing name is
                    // stored as an empty string.
                    ContentValues values = new ContentValues();
                    values.put("name", name == null ? "" : name);
                    values.put("number", number);
                    contacts.add(values);
                    checked.add(false);
                }
            } finally {
                // Closing in finally releases the cursor even if reading a row throws.
                cursor.close();
            }
        }
        tvempty.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivleft:
                finish();
                break;
            case R.id.tvconfirm:
                // Collects the ticked rows in list order, which is name order.
                ArrayList<ContentValues> selected = new ArrayList<ContentValues>();
                for (int i = 0; i < contacts.size(); i++) {
                    if (checked.get(i)) {
                        selected.add(contacts.get(i));
                    }
                }
                // Confirming with nothing ticked shows a toast and keeps the screen open.
                if (selected.isEmpty()) {
                    Toast.makeText(this, "请选择联系人", Toast.LENGTH_SHORT).show();
                } else {
                    Intent data = new Intent();
                    // An ArrayList is parcelled as a list, so the caller's getSerializableExtra
                    // reads it back as the same ArrayList<ContentValues>.
                    data.putParcelableArrayListExtra("Contacts", selected);
                    // The back arrow finishes without setResult, so in that case the caller sees
                    // RESULT_CANCELED and no extra.
                    setResult(getResultCode(), data);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }

    class ContactsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return contacts.size();
        }

        @Override
        public Object getItem(int position) {
            return contacts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflating against parent without attaching it keeps the row's layout parameters.
                convertView = LayoutInflater.from(PhoneNumActivity.this).inflate(R.layout.item_phonenum, parent, false);
                holder = new ViewHolder();
                holder.cbselect = (CheckBox) convertView.findViewById(R.id.cbselect);
                holder.tvname = (TextView) convertView.findViewById(R.id.tvname);
                holder.tvnumber = (TextView) convertView.findViewById(R.id.tvnumber);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ContentValues values = contacts.get(position);
            holder.tvname.setText(values.getAsString("name"));
            holder.tvnumber.setText(values.getAsString("number"));
            // The tick is set on every call because a recycled row may still show the tick of
            // another position.
            holder.cbselect.setChecked(checked.get(position));
            return convertView;
        }
    }

    static class ViewHolder {
        CheckBox cbselect;
        TextView tvname, tvnumber;
    }
}
