package com.landaza.generic.fastitem;

import android.view.View;

import com.landaza.generic.R;

/**
 * The logout row of the account tab: a row like "modify my information", with its own text.
 */
public class UserLogoutFastItem extends UserModifiyInfoFastItem {

    public UserLogoutFastItem withLogout(View.OnClickListener logout) {
        withOnClickListener(logout);
        return this;
    }

    //The unique ID for this type of item
    @Override
    public int getType() {
        return R.id.item_user_logout_id;
    }

    //The layout to be used for this type of item
    @Override
    public int getLayoutRes() {
        return R.layout.item_user_logout;
    }
}
