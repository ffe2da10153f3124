package com.application.xeropan.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.models.dto.PaymentDTO;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The shop's already-PRO state: what the user pays for, until when, and a link to manage the
 * subscription in the store.
 */
@EViewGroup(R.layout.view_already_pro_user)
public class AlreadyProUserView extends FrameLayout {

    @App
    protected XeropanApplication app;

    @ViewById
    protected TextView alreadyProTitle;
    @ViewById
    protected TextView alreadyProDescription;
    @ViewById
    protected TextView manageSubscriptionButton;

    private View.OnClickListener manageSubscriptionListener;

    public AlreadyProUserView(Context context) {
        super(context);
    }

    public AlreadyProUserView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AlreadyProUserView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fills the texts from the current user's payment. Without an end date the description only
     * says the user is PRO.
     */
    public void bind() {
        if (alreadyProDescription == null) {
            return;
        }
        PaymentDTO payment = app != null && app.getCurrentUser() != null && app.getCurrentUser().getState() != null
                ? app.getCurrentUser().getState().getPayment() : null;
        String endDate = payment != null ? payment.getEndDate() : null;
        alreadyProDescription.setText(endDate != null && !endDate.isEmpty()
                ? getResources().getString(R.string.already_pro_user_description_with_date, endDate)
                : getResources().getString(R.string.already_pro_user_description));
        // The store link is offered only for a product bought in the store.
        boolean hasStoreProduct = payment != null && payment.getProductInfo() != null;
        manageSubscriptionButton.setVisibility(hasStoreProduct && manageSubscriptionListener != null ? VISIBLE : GONE);
    }

    public void setManageSubscriptionListener(View.OnClickListener listener) {
        manageSubscriptionListener = listener;
        if (manageSubscriptionButton != null) {
            manageSubscriptionButton.setOnClickListener(listener);
        }
    }
}
