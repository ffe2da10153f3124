package com.application.xeropan;

import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.interfaces.ClassroomRetryCallback;
import com.application.xeropan.models.dto.ProfileDTO;

import retrofit.Callback;

public final class SplashProfileRetryCallback
  implements ClassroomRetryCallback
{

  /**
   * The student lookup callback of SplashActivity.getStudentById, which can start the lookup
   * again for a profile.
   */
  public abstract static class StudentCallback implements Callback<Student> {
    public abstract void retryGetStudentById(ProfileDTO profileDTO);
  }
  
  private final StudentCallback owner;
  private final ProfileDTO profile;
  
  public SplashProfileRetryCallback(StudentCallback owner, ProfileDTO profile) {
    this.owner = owner;
    this.profile = profile;
  }

  /**
   * On a retry request, hands the profile captured at construction back to the owner's
   * retryGetStudentById.
   */
  @Override
  public final void onRetryRequest() {
    owner.retryGetStudentById(profile);
  }
}
