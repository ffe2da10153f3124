package com.application.xeropan;

import org.json.JSONObject;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

public final class SplashResponseHandler
  implements Branch.BranchReferralInitListener
{
  
  private final SplashActivity activity;
  
  public SplashResponseHandler(SplashActivity activity) {
    this.activity = activity;
  }

  /**
   * Passes the link parameters and the error unchanged to the activity's onBranchResponse.
   */
  @Override
  public final void onInitFinished(JSONObject referringParams, BranchError error) {
    activity.onBranchResponse(referringParams, error);
  }
}
