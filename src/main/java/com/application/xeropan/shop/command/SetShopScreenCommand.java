/*
 * Serves as the shared base for commands that switch the shop screen between layouts by choosing
 * which views are visible. A Builder collects the screen's views, the SalesFlowManager and two
 * flags. The constructor copies these into protected fields that subclasses read in execute. The
 * two helpers ignore null views, so subclasses can pass views they were never given. clear drops
 * the view references so the command no longer holds the screen's views.
 */
package com.application.xeropan.shop.command;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.shop.view.AlreadyProUserView;
import com.application.xeropan.shop.view.BuyProGradientView;
import com.application.xeropan.shop.view.ShopProductionsView;
import com.application.xeropan.shop.view.ShopSectionTitleView;
import com.application.xeropan.utils.Command;
import com.application.xeropan.views.CompareTableView;
import com.application.xeropan.views.ProFunctionsViewPager;

public abstract class SetShopScreenCommand implements Command {
    protected ShopSectionTitleView mainTitle;
    protected ProFunctionsViewPager proViewPager;
    protected ShopProductionsView productsView;
    protected TextView alreadyPROUserHint;
    protected ShopSectionTitleView buttonsTitle;
    protected LinearLayout buttonsContainer;
    protected View bottomView;
    protected FrameLayout closeButton;
    protected CompareTableView compareTableView;
    protected BuyProGradientView buyProGradientView;
    protected AlreadyProUserView alreadyProUserView;
    protected SalesFlowManager salesFlowManager;
    /**
     * When true, every subclass here hides the close button.
     */
    protected boolean onIsland;
    /**
     * When true, subclasses hide the compare table entirely instead of only toggling its title.
     */
    protected boolean hasTimeInLessonsLimit;

    /**
     * Private, so subclasses must go through the Builder constructor.
     */
    private SetShopScreenCommand() {
    }

    /**
     * Copies every builder value, so any value never set arrives as null or false.
     */
    public SetShopScreenCommand(Builder builder) {
        mainTitle = builder.mainTitle;
        proViewPager = builder.proViewPager;
        productsView = builder.productsView;
        alreadyPROUserHint = builder.alreadyPROUserHint;
        buttonsTitle = builder.buttonsTitle;
        buttonsContainer = builder.buttonsContainer;
        bottomView = builder.bottomView;
        closeButton = builder.closeButton;
        compareTableView = builder.compareTableView;
        buyProGradientView = builder.buyProGradientView;
        alreadyProUserView = builder.alreadyProUserView;
        onIsland = builder.onIsland;
        salesFlowManager = builder.salesFlowManager;
        hasTimeInLessonsLimit = builder.hasTimeInLessonsLimit;
    }

    @Override
    public void undo() {

    }

    /**
     * Only the view fields are nulled. salesFlowManager and the flags stay, and the helpers below
     * accept the nulls.
     */
    public void clear() {
        mainTitle = null;
        proViewPager = null;
        productsView = null;
        alreadyPROUserHint = null;
        buttonsTitle = null;
        buttonsContainer = null;
        bottomView = null;
        closeButton = null;
        compareTableView = null;
        buyProGradientView = null;
        alreadyProUserView = null;
    }

    /**
     * Replaces only the bottom padding and keeps the other three sides, so passing 0 removes extra
     * space below the view.
     */
    protected void setViewBottomPadding(View view, int paddingBottom){
        if (view != null){
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), paddingBottom);
        }
    }

    /**
     * Hidden views are set to GONE rather than INVISIBLE, so they also give up their layout space.
     */
    protected void setViewVisibility(View view, boolean visible){
        if (view != null){
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The fluent setters return the builder so calls can chain, and any view left unset stays
     * null, which the helpers skip. There is no build method, because a subclass constructor takes
     * the builder directly.
     */
    public static class Builder {
        private ShopSectionTitleView mainTitle;
        private ProFunctionsViewPager proViewPager;
        private ShopProductionsView productsView;
        private TextView alreadyPROUserHint;
        private ShopSectionTitleView buttonsTitle;
        private LinearLayout buttonsContainer;
        private View bottomView;
        private FrameLayout closeButton;
        private CompareTableView compareTableView;
        private BuyProGradientView buyProGradientView;
        private AlreadyProUserView alreadyProUserView;
        private SalesFlowManager salesFlowManager;
        private boolean onIsland;
        private boolean hasTimeInLessonsLimit;

        public Builder setAlreadyPROUserHint(TextView alreadyPROUserHint) {
            this.alreadyPROUserHint = alreadyPROUserHint;
            return this;
        }

        public Builder setAlreadyProUserView(AlreadyProUserView alreadyProUserView) {
            this.alreadyProUserView = alreadyProUserView;
            return this;
        }

        public Builder setBottomView(View bottomView) {
            this.bottomView = bottomView;
            return this;
        }

        public Builder setButtonsContainer(LinearLayout buttonsContainer) {
            this.buttonsContainer = buttonsContainer;
            return this;
        }

        public Builder setButtonsTitle(ShopSectionTitleView buttonsTitle) {
            this.buttonsTitle = buttonsTitle;
            return this;
        }

        public Builder setBuyProGradientView(BuyProGradientView buyProGradientView) {
            this.buyProGradientView = buyProGradientView;
            return this;
        }

        public Builder setCloseButton(FrameLayout closeButton) {
            this.closeButton = closeButton;
            return this;
        }

        public Builder setCompareTableView(CompareTableView compareTableView) {
            this.compareTableView = compareTableView;
            return this;
        }

        /**
         * Defaults to false when not set, as setOnIsland does.
         */
        public Builder setHasTimeInLessonsLimit(boolean hasTimeInLessonsLimit) {
            this.hasTimeInLessonsLimit = hasTimeInLessonsLimit;
            return this;
        }

        public Builder setMainTitle(ShopSectionTitleView mainTitle) {
            this.mainTitle = mainTitle;
            return this;
        }

        public Builder setOnIsland(boolean onIsland) {
            this.onIsland = onIsland;
            return this;
        }

        public Builder setProViewPager(ProFunctionsViewPager proViewPager) {
            this.proViewPager = proViewPager;
            return this;
        }

        public Builder setProductsView(ShopProductionsView productsView) {
            this.productsView = productsView;
            return this;
        }

        /**
         * Among the commands here, only ShopToMoreAboutProCommand reads this, to bind the cancel
         * hint.
         */
        public Builder setSalesFlowManager(SalesFlowManager salesFlowManager) {
            this.salesFlowManager = salesFlowManager;
            return this;
        }
    }
}
