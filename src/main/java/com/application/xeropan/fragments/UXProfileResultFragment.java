package com.application.xeropan.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.R;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.models.ProfileFragmentVM;
import com.application.xeropan.models.UpdateProfileImageRequest;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.views.UxProfileImage;
import com.application.xeropan.views.UxProgressChangeView;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The profile header: picture, name, PRO label, level, XP and the progress within the level. On
 * the own profile a tap on the picture offers a new picture (camera, gallery or the default one).
 * With forLessonResult it is the header of a lesson's result and shows the progress the lesson
 * added instead.
 */
@EFragment(R.layout.fragment_ux_profile_fragment)
public class UXProfileResultFragment extends XFragment {

    /**
     * Request codes of the picture sources; ProfileFragment forwards these results here.
     */
    public static final int CAMERA_REQUEST_CODE = 745;
    public static final int CROP_REQUEST_CODE = 69;
    public static final int GALLERY_REQUEST_CODE = 747;

    /**
     * Rows of the picture source dialog, in the order SimplePopupHelper lists them.
     */
    private static final int SOURCE_CAMERA = 0;
    private static final int SOURCE_GALLERY = 1;
    private static final int SOURCE_DEFAULT_IMAGE = 2;

    /**
     * A new picture is scaled so that its longer side is at most this many pixels before upload.
     */
    private static final int MAX_IMAGE_SIZE = 512;
    private static final int JPEG_QUALITY = 85;
    private static final int PROGRESS_ANIM_DURATION = 800;

    @ViewById
    protected TextView nameTextView;
    @ViewById
    protected ImageView editIcon;
    @ViewById
    protected FrameLayout nameClickTrap;
    @ViewById
    protected View namePlaceHolder;
    @ViewById
    protected TextView weeklyContestWinnerLabel;
    @ViewById
    protected FrameLayout infoIconContainer;
    @ViewById
    protected FrameLayout root;
    @ViewById
    protected ConstraintLayout contentRoot;
    @ViewById
    protected ShimmerFrameLayout shimmerLayout;
    @ViewById
    protected ProgressBar progressBar;
    @ViewById
    protected TextView currentXP;
    @ViewById
    protected UxProfileImage profileImage;
    @ViewById
    protected LinearLayout proLabel;
    @ViewById
    protected UxProgressChangeView lessonResultProgressBar;
    @ViewById
    protected View lightDivider;

    @FragmentArg
    protected boolean forLessonResult;
    @FragmentArg
    protected boolean isFriendProfile;

    /**
     * The level progress last shown, so a refresh can animate from it; -1 before the first bind.
     */
    private int shownPercentage = -1;

    @AfterViews
    void init() {
        boolean ownProfile = !isFriendProfile && !forLessonResult;
        editIcon.setVisibility(ownProfile ? View.VISIBLE : View.GONE);
        weeklyContestWinnerLabel.setVisibility(View.GONE);
        infoIconContainer.setVisibility(View.GONE);
        proLabel.setVisibility(View.GONE);
        progressBar.setVisibility(forLessonResult ? View.GONE : View.VISIBLE);
        lessonResultProgressBar.setVisibility(forLessonResult ? View.VISIBLE : View.GONE);
        lightDivider.setVisibility(forLessonResult ? View.VISIBLE : View.GONE);
        if (!forLessonResult) {
            startShimming();
        }
    }

    /**
     * Shows the user. isHintMessage shows a hint in place of a missing name. forRefresh animates
     * the progress from the value shown before; otherwise it is set at once.
     */
    @UiThread
    public void bind(ProfileFragmentVM profileFragmentVM, boolean isHintMessage, boolean forRefresh) {
        if (!isAdded() || nameTextView == null || profileFragmentVM == null) {
            return;
        }
        boolean hasName = profileFragmentVM.getName() != null && !profileFragmentVM.getName().isEmpty();
        if (hasName) {
            nameTextView.setText(profileFragmentVM.getName());
        } else {
            nameTextView.setText(isHintMessage ? getString(R.string.profile_name_hint) : "");
        }
        profileImage.bind(profileFragmentVM.getProfileImageUrl());
        proLabel.setVisibility(profileFragmentVM.isPro() ? View.VISIBLE : View.GONE);
        currentXP.setText(getString(R.string.profile_level_and_xp, profileFragmentVM.getLevel(), profileFragmentVM.getPoints()));

        int percentage = profileFragmentVM.getPercentage();
        if (forRefresh && shownPercentage >= 0 && shownPercentage != percentage) {
            animateProgressBar(shownPercentage, percentage);
        } else {
            progressBar.setProgress(percentage);
            lessonResultProgressBar.setProgress(percentage);
        }
        shownPercentage = percentage;
    }

    /**
     * Moves the level progress from one value to the other (0..100 each).
     */
    @UiThread
    void animateProgressBar(int beforeProgressPercent, int currentProgressPercent) {
        if (progressBar == null) {
            return;
        }
        if (forLessonResult) {
            lessonResultProgressBar.animateProgress(beforeProgressPercent, currentProgressPercent, PROGRESS_ANIM_DURATION);
        } else {
            android.animation.ObjectAnimator animator = android.animation.ObjectAnimator.ofInt(progressBar, "progress",
                    beforeProgressPercent, currentProgressPercent);
            animator.setDuration(PROGRESS_ANIM_DURATION);
            animator.start();
        }
    }

    /**
     * The loading look: the shimmer runs over the header and the name's placeholder shows.
     */
    @UiThread
    public void startShimming() {
        if (shimmerLayout == null) {
            return;
        }
        namePlaceHolder.setVisibility(View.VISIBLE);
        nameTextView.setVisibility(View.INVISIBLE);
        shimmerLayout.showShimmer(true);
    }

    @UiThread
    public void stopShimming() {
        if (shimmerLayout == null) {
            return;
        }
        shimmerLayout.hideShimmer();
        namePlaceHolder.setVisibility(View.GONE);
        nameTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Only the own profile's header (not a friend's, not a lesson result) offers a new picture.
     */
    @Click(R.id.profileImage)
    void showUpdateProfileImageDialog() {
        if (isFriendProfile || forLessonResult || getContext() == null) {
            return;
        }
        new SimplePopupHelper().showSelectProfileImagePopup(getContext(), new SimplePopupHelper.SelectProfileImageCallback() {
            @Override
            public void onSelectProfileImageClick(int iconIndex) {
                switch (iconIndex) {
                    case SOURCE_CAMERA:
                        startPictureSource(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST_CODE);
                        break;
                    case SOURCE_GALLERY:
                        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
                        gallery.setType("image/*");
                        startPictureSource(gallery, GALLERY_REQUEST_CODE);
                        break;
                    case SOURCE_DEFAULT_IMAGE:
                        setDefaultProfileImage();
                        break;
                }
            }
        });
    }

    /**
     * A source no app on the device answers is ignored.
     */
    private void startPictureSource(Intent intent, int requestCode) {
        if (getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The camera returns a thumbnail in the "data" extra; the gallery (and a crop step) return the
     * picture's Uri.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == CAMERA_REQUEST_CODE && data.getExtras() != null) {
            Object thumbnail = data.getExtras().get("data");
            if (thumbnail instanceof Bitmap) {
                bitmap = (Bitmap) thumbnail;
            }
        } else if ((requestCode == GALLERY_REQUEST_CODE || requestCode == CROP_REQUEST_CODE) && data.getData() != null) {
            bitmap = decodeUri(data.getData());
        }
        if (bitmap != null) {
            setFromCamera(bitmap);
        }
    }

    private Bitmap decodeUri(Uri uri) {
        if (getContext() == null) {
            return null;
        }
        try (InputStream stream = getContext().getContentResolver().openInputStream(uri)) {
            return stream != null ? BitmapFactory.decodeStream(stream) : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks for the default picture (a request without an image).
     */
    @Background
    protected void setDefaultProfileImage() {
        updateProfileImage(new UpdateProfileImageRequest(null));
    }

    /**
     * Uploads a new picture: scaled down, as a base64 JPEG.
     */
    @Background
    protected void setFromCamera(Bitmap bitmap) {
        Bitmap scaled = bitmap;
        int longerSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longerSide > MAX_IMAGE_SIZE) {
            float scale = (float) MAX_IMAGE_SIZE / longerSide;
            scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        updateProfileImage(new UpdateProfileImageRequest(Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)));
    }

    /**
     * On success the app's user takes the new picture's url and the header (and the profile
     * screen's league) shows it. Errors are offered for a retry while the fragment is attached.
     */
    @Background
    public void updateProfileImage(final UpdateProfileImageRequest profileImageRequest) {
        webServerService.updateProfileImage(profileImageRequest, new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profileDTO, Response response) {
                if (profileDTO != null && profileDTO.isValid() && profileDTO.getUser() != null) {
                    if (app.getCurrentUser() != null) {
                        app.getCurrentUser().setProfileImageUrl(profileDTO.getUser().getProfileImageUrl());
                    }
                    updateProfileImageOnUI(profileDTO);
                } else {
                    String message = profileDTO != null && profileDTO.getErrorMessage() != null ? profileDTO.getErrorMessage() : "";
                    showError(message, profileImageRequest);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                showError(error != null && error.getCause() != null ? error.getCause().toString() : "", profileImageRequest);
            }
        });
    }

    private void showError(String message, final UpdateProfileImageRequest profileImageRequest) {
        if (isAdded() && getXActivity() != null && !getXActivity().isFinishing()) {
            getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                @Override
                public void onRetry() {
                    if (isAdded()) {
                        updateProfileImage(profileImageRequest);
                    }
                }
            }));
        }
    }

    @UiThread
    protected void updateProfileImageOnUI(ProfileDTO profileDTO) {
        if (profileImage != null && profileDTO.getUser() != null) {
            profileImage.bind(profileDTO.getUser().getProfileImageUrl());
        }
        if (getParentFragment() instanceof ProfileFragment && profileDTO.getUser() != null) {
            ((ProfileFragment) getParentFragment()).onAvatarChanged(profileDTO.getUser().getProfileImageUrl());
        }
    }
}
