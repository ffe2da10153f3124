/*
 * Shares a lesson result's certificate. share checks the activity and the completed island, asks
 * the server through shareCertification, and only on a successful reply opens the chooser. The
 * listener is read when each result arrives, not when share is called, so calling bind again
 * redirects the results of a request already in flight. With no listener bound, results are
 * dropped.
 */
package com.application.xeropan.fragments.evaluation;

import android.content.Intent;

import com.application.xeropan.R;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.models.dto.CertificationShareDTO;
import com.application.xeropan.models.responses.LessonResultResponse;
import com.application.xeropan.net.WebServerService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shares the certificate of a completed island: the server is told (shareCertification with the
 * island's id), then the share sheet opens with the certificate text. The callback hears whether
 * it went out.
 */
@EBean
public class ShareHelper {

    /**
     * Each share call ends in one of these three methods: onCancel before any request, onError for
     * a failed or unsuccessful reply, and onSuccess once the chooser has been started.
     */
    public interface ShareCallback {
        void onSuccess();

        void onCancel();

        void onError();
    }

    @Bean
    WebServerService webServerService;

    /**
     * May stay null; every callback site checks it first.
     */
    private ShareCallback shareCallback;

    public void bind(ShareCallback shareCallback) {
        this.shareCallback = shareCallback;
    }

    public void share(final XActivity activity, LessonResultResponse lessonResultResponse) {
        // A null activity or a result without a completed island ends in onCancel, and no request
        // is sent. lessonResultResponse itself must be non-null, since it is dereferenced here.
        if (activity == null || lessonResultResponse.getIslandCompleted() == null) {
            if (shareCallback != null) {
                shareCallback.onCancel();
            }
            return;
        }
        // Unboxing the Integer is safe here because the null check above already returned in that
        // case.
        final int islandId = lessonResultResponse.getIslandCompleted();
        webServerService.shareCertification(String.valueOf(islandId), new Callback<CertificationShareDTO>() {
            @Override
            public void success(CertificationShareDTO certificationShareDTO, Response response) {
                // A missing body or isSuccess() false is sent through failure(null), so the caller
                // gets onError just as for a network failure.
                if (certificationShareDTO == null || !certificationShareDTO.isSuccess()) {
                    failure(null);
                    return;
                }
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // The island id fills the share text's format argument; for island 3, the 3 goes
                // into the text.
                sendIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.LevelUpView_certificate_share_text, islandId));
                sendIntent.setType("text/plain");
                activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.LevelUpView_ShareOnFaceBook)));
                if (shareCallback != null) {
                    shareCallback.onSuccess();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (shareCallback != null) {
                    shareCallback.onError();
                }
            }
        });
    }
}
