package com.application.xeropan;

import com.application.xeropan.interfaces.ClassroomRetryCallback;
import com.application.xeropan.models.dto.ProfileDTO;

public final class SplashProfileRetryCallback
  implements ClassroomRetryCallback
{
  
  private final SplashActivity$5 owner;
  private final ProfileDTO profile;
  
  public SplashProfileRetryCallback(SplashActivity$5 owner, ProfileDTO profile) {
    this.owner = owner;
    this.profile = profile;
  }

  /**
   * On a retry request, hands the profile captured at construction back to the owner's retry.
   */
  @Override
  public final void onRetryRequest() {
    owner.retry(profile);
  }
}
