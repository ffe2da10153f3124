/*
 * Connects a check-box dialog's Next action to BaseLoginFragment.onProviderDialogNext. It pairs
 * the list the dialog delivers with the login Provider chosen when this callback was built.
 */
package com.application.xeropan.fragments;

import com.application.xeropan.utils.UXDialogManager;

import java.util.List;

public final class BaseLoginProviderNextCallback implements UXDialogManager.DialogWithCheckBoxHandler.DialogNextCallback {

    private final BaseLoginFragment baseLoginFragment;
    /**
     * Fixed per instance, so each provider needs its own callback object.
     */
    private final BaseLoginFragment.Provider provider;

    public BaseLoginProviderNextCallback(BaseLoginFragment baseLoginFragment, BaseLoginFragment.Provider provider) {
        this.baseLoginFragment = baseLoginFragment;
        this.provider = provider;
    }

    @Override
    public void onNext(List list) {
        this.baseLoginFragment.onProviderDialogNext(this.provider, list);
    }
}
