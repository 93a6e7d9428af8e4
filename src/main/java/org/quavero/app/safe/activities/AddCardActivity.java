/*
 * Reads the card number, expiry and CVC, turns them into a token with CardTokenService, and sends
 * the token to one of two API calls. The call is chosen by whether the cached member has a
 * customer id. A single callback handles both replies and ends in finishWithCard. From checkout,
 * finishWithCard also fetches the card list to find the new card. One progress dialog spans these
 * chained calls and is dismissed wherever a chain ends.
 */
package org.quavero.app.safe.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.billing.CardTokenService;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.CreditCard;
import org.quavero.app.safe.models.MemberInfo;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Card entry. The typed card becomes a token, and the token is saved: the first card creates the
 * member's payment profile, later cards are added to it. RESULT_OK tells CreditCardsActivity to
 * reload; from checkout the new card also comes back under "credit_card".
 */
public class AddCardActivity extends BaseActivity implements ActionBarListener {

    /**
     * Read only when save is tapped; the raw, untrimmed text goes to the tokenizer.
     */
    private EditText cardNumber, expiry, cvc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        HeaderView headerView = findViewById(R.id.header_view);
        headerView.setActionBarListener(this);
        cardNumber = findViewById(R.id.et_card_number);
        expiry = findViewById(R.id.et_expiry);
        cvc = findViewById(R.id.et_cvc);
        findViewById(R.id.btn_save_card).setOnClickListener(view -> onSaveClicked());
    }

    @Override
    public void onLeftIconClicked(View v) {
        onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View v) {
    }

    private void onSaveClicked() {
        // Connectivity is checked before tokenizing, so nothing is tokenized while offline.
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }
        String token;
        try {
            // An IllegalArgumentException from createToken ends the save and its message is shown
            // as the toast text.
            token = CardTokenService.createToken(cardNumber.getText().toString(),
                    expiry.getText().toString(), cvc.getText().toString());
        } catch (IllegalArgumentException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        // Opened only after both checks pass, so the early returns above have no dialog to close.
        LoadingProgressDialog dialog = LoadingProgressDialog.show(this);
        // Without a payment profile the first card creates it, and the member is reloaded so that
        // the new customer id is cached.
        boolean isFirstCard = TextUtils.isEmpty(SafeApp.getCurrentUser().getStripeCustomerId());
        // One callback serves both requests and captures isFirstCard, so the reply is handled for
        // the request that was actually sent.
        Callback<Void> callback = new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (isFirstCard) {
                    // The member reload's outcome is not read: success and failure both go on to
                    // finishWithCard, because the card request has already returned.
                    APIUtils.getMember(new Callback<MemberInfo>() {
                        @Override
                        public void onResponse(Call<MemberInfo> call, Response<MemberInfo> response) {
                            finishWithCard(dialog);
                        }

                        @Override
                        public void onFailure(Call<MemberInfo> call, Throwable t) {
                            finishWithCard(dialog);
                        }
                    });
                } else {
                    finishWithCard(dialog);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // On failure the screen stays open with the typed values, so the member can tap
                // save again.
                dialog.dismiss();
                Toast.makeText(AddCardActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
        // A null or empty cached customer id sends the token to createCustomer; any non-empty id,
        // such as "abc", sends it to addCreditCard.
        if (isFirstCard) {
            APIUtils.createCustomer(token, callback);
        } else {
            APIUtils.addCreditCard(token, callback);
        }
    }

    /**
     * Outside checkout the caller only reloads. From checkout the saved card is the one missing from
     * the list the caller passed in "extra_credit_cards".
     */
    private void finishWithCard(LoadingProgressDialog dialog) {
        if (!getIntent().getBooleanExtra(CreditCardsActivity.IS_FROM_CHECKOUT, false)) {
            dialog.dismiss();
            setResult(RESULT_OK);
            finish();
            return;
        }
        // The card list checkout sent in; a fetched card counts as new when its id matches none of
        // these.
        ArrayList<CreditCard> oldCards = getIntent().getParcelableArrayListExtra("extra_credit_cards");
        APIUtils.getCreditCards(new Callback<ArrayList<CreditCard>>() {
            @Override
            public void onResponse(Call<ArrayList<CreditCard>> call, Response<ArrayList<CreditCard>> response) {
                Intent intent = new Intent();
                // Each new card is put under "credit_card", and putExtra overwrites, so with
                // several new cards the last one in the reply wins. Example: old ids {a, b} and
                // fetched {a, b, c} return c.
                if (response.body() != null) {
                    for (CreditCard card : response.body()) {
                        boolean isOld = false;
                        for (CreditCard oldCard : oldCards) {
                            // The |= keeps scanning after a match, so isOld ends true if any old
                            // card has this id.
                            isOld |= oldCard.getId().equals(card.getId());
                        }
                        if (!isOld) {
                            intent.putExtra("credit_card", card);
                        }
                    }
                }
                dialog.dismiss();
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(Call<ArrayList<CreditCard>> call, Throwable t) {
                // If the list cannot be fetched, the result is still RESULT_OK, only without the
                // "credit_card" extra.
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
