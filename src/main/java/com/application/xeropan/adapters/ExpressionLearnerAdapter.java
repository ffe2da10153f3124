package com.application.xeropan.adapters;

import androidx.fragment.app.FragmentManager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

/**
 * The expression list pages of the expression learner details screen (one
 * ExpressionListFragment per tab). getPage(i) is the page fragment once it was created, else null.
 */
public class ExpressionLearnerAdapter extends FragmentPagerItemAdapter {

    public ExpressionLearnerAdapter(FragmentManager fragmentManager, FragmentPagerItems pages) {
        super(fragmentManager, pages);
    }
}
