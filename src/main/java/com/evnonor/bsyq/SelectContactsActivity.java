package com.evnonor.bsyq;

/**
 * The contact picker of PhoneNumActivity, started by the page's SelectContacts (request 151):
 * returns resultCode 161 with the same "Contacts" extra.
 */
public class SelectContactsActivity extends PhoneNumActivity {

    @Override
    protected int getResultCode() {
        return 161;
    }
}
