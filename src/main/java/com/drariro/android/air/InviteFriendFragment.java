/*
 * Lets the user pick a phone contact and then opens an SMS composer addressed to that number, with
 * an invitation text already filled in. The view inflated in onCreateView registers the fragment
 * as click listener for three rows. onClick starts the system picker over phone numbers, and
 * onActivityResult reads the picked row's name and number to build an smsto: intent.
 */
package com.drariro.android.air;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class InviteFriendFragment extends Fragment implements  View.OnClickListener {

    TextView hintText;




    /**
     * Left empty and without a call to super, so this fragment adds nothing to outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Only resultCode is checked, so every OK result is handled the same way; onClick starts the
     * only request, with code 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            ContentResolver cr = getActivity().getContentResolver() ;

            // The returned URI points at a single phone-data row, which is why both the
            // DISPLAY_NAME and NUMBER columns are read from the same cursor.
            Cursor cursor = cr.query(uri, null, null, null, null);
            // If the cursor has no row, the method does nothing and goes straight to super.
            if (cursor.moveToFirst()) {
                Logger.debug("Tests", cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))+";"
                        +cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                // smsto: with the raw number as stored makes ACTION_SENDTO open a messaging app
                // addressed to that contact.
                Uri smsToUri = Uri.parse("smsto:"+cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                Intent mIntent = new Intent( android.content.Intent.ACTION_SENDTO, smsToUri);
                // The sms_body extra pre-fills the message text from a string resource.
                mIntent.putExtra("sms_body", getString(R.string.findnew_recommend_mobilelist_text));
                startActivity( mIntent);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Only the system-contacts row does anything; clicks on the other two registered rows fall
        // through with no action.
        if(v.getId()==R.id.sysContacts) {
            Uri mUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

            Intent mIntent = new Intent( Intent.ACTION_PICK, mUri);

            startActivityForResult(mIntent, 0);
        }

    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View createView=inflater.inflate(
                R.layout.invitefriend_frame2, null);
        LinearLayout sysContactsBox = createView.findViewById(R.id.sysContacts);
        LinearLayout qqContacts = createView.findViewById(R.id.qqContacts);
        LinearLayout weChatContacts = createView.findViewById(R.id.weChatContacts);
        sysContactsBox.setOnClickListener(this);
        qqContacts.setOnClickListener(this);
        weChatContacts.setOnClickListener(this);
        return createView;
    }
}
