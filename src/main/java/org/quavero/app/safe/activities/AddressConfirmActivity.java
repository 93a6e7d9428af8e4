package org.quavero.app.safe.activities;

import android.os.Bundle;

/**
 * The address form that rescheduling asks for when the member's address is incomplete. It saves
 * as BillingAddressActivity does and answers RESULT_OK once saved.
 */
public class AddressConfirmActivity extends BillingAddressActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headerView.setTitle("Confirm Your Address");
    }
}
