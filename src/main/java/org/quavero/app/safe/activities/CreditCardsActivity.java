/*
 * Lists the user's saved payment cards, lets the user add one in AddCardActivity, and deletes one
 * after it is swiped left and the deletion is confirmed. getCreditCards fills creditCards, which
 * the adapter shares, and it runs again on every resume, after an add returns RESULT_OK, and after
 * a delete. When launched with IS_FROM_CHECKOUT the screen acts as a picker: tapping a card, or
 * leaving while cards exist, returns a card to the caller.
 */
package org.quavero.app.safe.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.quavero.app.safe.R;
import org.quavero.app.safe.SafeApp;
import org.quavero.app.safe.adapters.CreditCardsAdapter;
import org.quavero.app.safe.api.APIUtils;
import org.quavero.app.safe.dialogs.LoadingProgressDialog;
import org.quavero.app.safe.helpers.RecyclerItemTouchHelper;
import org.quavero.app.safe.interfaces.ActionBarListener;
import org.quavero.app.safe.models.CreditCard;
import org.quavero.app.safe.ui.HeaderView;
import org.quavero.app.safe.utils.AppUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class CreditCardsActivity extends BaseActivity implements
        CreditCardsAdapter.OnItemClickListener, ActionBarListener,
        RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    /**
     * Request code for AddCardActivity; a RESULT_OK answer triggers a fresh fetch.
     */
    private static final int RESULT_CARD = 4444;

    /**
     * Intent extra key; when true, the header shows a back arrow and the screen returns a chosen
     * card in its result.
     */
    public static final String IS_FROM_CHECKOUT = "is_from_checkout";

    private CreditCardsAdapter adapter;

    /**
     * Shared with the adapter and passed to AddCardActivity, so it is updated in place and each
     * change is followed by notifyDataSetChanged.
     */
    private ArrayList<CreditCard> creditCards = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_cards);
        TextView btnAddCard = findViewById(R.id.add_credit_card_btn);
        RecyclerView cardsList = findViewById(R.id.credit_cards_list);
        HeaderView headerView = findViewById(R.id.header_view);
        headerView.setActionBarListener(this);
        if (getIntent().getBooleanExtra(IS_FROM_CHECKOUT, false)) {
            headerView.setLeftIcon(R.drawable.ic_back_arrow);
            headerView.setTitle("Payment Methods");
        } else {
            headerView.setLeftIcon(R.drawable.ic_cross);
        }
        cardsList.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        adapter = new CreditCardsAdapter(this, creditCards, this);
        cardsList.setAdapter(adapter);

        // Allows left swipes only, with no drag directions; a swipe reaches onSwiped, which asks
        // for confirmation before deleting.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new RecyclerItemTouchHelper(
                0, ItemTouchHelper.LEFT, CreditCardsActivity.this);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(cardsList);

        btnAddCard.setOnClickListener(view -> onAddCardClicked());
        findViewById(R.id.btn_save_card).setOnClickListener(view -> onAddCardClicked());

        // Without a stored customer id the empty state is shown at once; onResume, which follows
        // onCreate, fetches the list in either case.
        if (TextUtils.isEmpty(SafeApp.getCurrentUser().getStripeCustomerId())) {
            setCardListVisiblity(View.GONE);
        } else {
            getCreditCards();
        }


    }

    private void onAddCardClicked() {
        Intent intent = new Intent(CreditCardsActivity.this,
                AddCardActivity.class);
        intent.putExtra("extra_credit_cards", creditCards);
        intent.putExtra(IS_FROM_CHECKOUT,
                getIntent().getBooleanExtra(IS_FROM_CHECKOUT, false));
        startActivityForResult(intent, RESULT_CARD);
    }

    /**
     * Replaces creditCards with the server's list and switches between the list and empty views; a
     * null body leaves both as they were. Each card's brand text is the upper-cased brand, a
     * bullet and the last four digits.
     */
    public void getCreditCards() {
        if (!AppUtil.isConnectedToInternet(this)) {
            Toast.makeText(this, getString(R.string.err_no_internet), Toast.LENGTH_SHORT).show();
            return;
        }

        LoadingProgressDialog dialog = LoadingProgressDialog.show(this);

        APIUtils.getCreditCards(new Callback<ArrayList<CreditCard>>() {
            @Override
            public void onResponse(Call<ArrayList<CreditCard>> call, Response<ArrayList<CreditCard>> response) {
                dialog.dismiss();
                if(response.body() == null) {
                    return;
                }

                creditCards.clear();

                if (response.body().size() == 0) {
                    setCardListVisiblity(View.GONE);
                } else {
                    setCardListVisiblity(View.VISIBLE);
                    for (CreditCard card : response.body()) {
                        card.setBrandText(card.getBrand().toUpperCase() +
                                " \u2022 " + card.getLast4());
                    }
                    creditCards.addAll(response.body());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<ArrayList<CreditCard>> call, Throwable t) {
                dialog.dismiss();
                // Failures are only logged, and the list keeps its previous contents.
                Timber.tag("CreditCardsActivity").e(t, "Error while trying to get credit cards");
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_CARD && resultCode == RESULT_OK) {
            getCreditCards();
        }
    }

    @Override
    public void onItemClick(int position) {
        // Outside checkout a tap does nothing; in checkout the tapped card is returned with result
        // refresh and the screen closes.
        if (getIntent().getBooleanExtra(IS_FROM_CHECKOUT, false)) {
            CreditCard creditCard = creditCards.get(position);
            Intent intent = new Intent();
            intent.putExtra("result", "refresh");
            intent.putExtra("credit_card", creditCard);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onLeftIconClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onRightOptionClicked(View view) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        getCreditCards();
    }

    @Override
    public void onBackPressed() {
        // In checkout, backing out still returns the first card, so the caller gets a card
        // whenever any exist.
        if (getIntent().getBooleanExtra(IS_FROM_CHECKOUT, false)
                && creditCards != null) {
            if(creditCards.size() > 0) {
                Intent intent = new Intent();
                intent.putExtra("result", "refresh");
                intent.putExtra("credit_card", creditCards.get(0));
                setResult(RESULT_OK, intent);
            }
        }
        super.onBackPressed();
    }

    /**
     * Exactly one of the list container and the no-card container is visible: passing VISIBLE
     * hides the empty view, and any other value shows it.
     */
    private void setCardListVisiblity(int visibility) {
        findViewById(R.id.container_card_list).setVisibility(visibility);
        findViewById(R.id.container_no_card)
                .setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction,
                         int position) {
        onDeleteClicked(position);
    }

    /**
     * Declining or cancelling calls notifyDataSetChanged so the swiped row is drawn again in place
     * instead of staying swiped away.
     */
    private void onDeleteClicked(final int position) {
        try {
            AlertDialog dialog = new AlertDialog.Builder(CreditCardsActivity.this,
                    R.style.AlertDialogStyle)
                    .setTitle("Warning")
                    .setMessage(getResources().getString(R.string.want_to_delete_cc))
                    .setPositiveButton(getResources().getString(R.string.yes),
                            (dialog1, which) -> deleteCard(position))
                    .setNegativeButton(getResources().getString(R.string.no),
                            (dialog1, which) -> adapter.notifyDataSetChanged())
                    .setOnCancelListener(dialog1 -> adapter.notifyDataSetChanged())
                    .show();
            AppUtil.updateDialogButtonColor(dialog, this);
            dialog.setCanceledOnTouchOutside(false);

        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the card from the local list as soon as the server answers, whatever the HTTP
     * status, then fetches again so the list matches the server.
     */
    public void deleteCard(final int position) {
        LoadingProgressDialog dialog = LoadingProgressDialog.show(this);
        // The id is read before the request, so position must still index the same card when the
        // confirmation is accepted.
        String cardId = creditCards.get(position).getId();

        APIUtils.deleteCard(cardId, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                dialog.dismiss();
                creditCards.remove(position);
                adapter.notifyDataSetChanged();
                getCreditCards();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Timber.e(t, "Error while deleting card: %s", cardId);
                dialog.dismiss();
                // On failure the rows are redrawn so that the swiped card reappears.
                adapter.notifyDataSetChanged();
                Toast.makeText(CreditCardsActivity.this, "Could not delete card",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
