/*
 * Lists the app's languages, sends a tapped one to the server and, on success, switches the app's
 * locale and finishes. init builds a LanguageAdapter from LanguageSelection.getSortedLanguages and
 * the current app locale. Row taps reach onLanguageSelected through LanguageClickListener. A new
 * choice shows the loading view and runs updateLanguage off the main thread. Both Retrofit
 * callback branches hop back with runOnUiThread: success goes to onLanguageUpdated, and failure
 * opens an error dialog whose retry repeats the same request.
 */
package com.application.xeropan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.enums.LanguageSelection;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.ViewById;

import java.util.List;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The list of the app's languages (flag and native name, the current one ticked). A choice is sent
 * to the server with updateLanguage; once it is accepted the app switches to that language and the
 * screen finishes with RESULT_OK.
 */
@EActivity(R.layout.activity_languages)
public class LanguagesActivity extends XActivity {

    @ViewById
    RecyclerView recyclerView;
    @FragmentById
    TitleBar titleBar;

    /**
     * Runs once the views are bound. The app locale is read here only once, so the tick shows the
     * language that was current when the list was built.
     */
    @AfterViews
    void init() {
        titleBar.init(this, getResourcesForString().getString(R.string.languages_title));
        titleBar.hideCoin();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The anonymous listener forwards every row tap to onLanguageSelected. This keeps the
        // static adapter free of activity code.
        recyclerView.setAdapter(new LanguageAdapter(LanguageSelection.getSortedLanguages(this), app.getAppLocale(), new LanguageClickListener() {
            @Override
            public void onLanguageClicked(LanguageSelection languageSelection) {
                onLanguageSelected(languageSelection);
            }
        }));
    }

    /**
     * The current language just closes the list; another one is sent to the server.
     */
    void onLanguageSelected(LanguageSelection languageSelection) {
        // Plain string equality: the LanguageSelection identifier and app.getAppLocale() must use
        // the same form, or the current language is sent to the server again.
        if (languageSelection.getIdentifier().equals(app.getAppLocale())) {
            finish();
            return;
        }
        // The loading view stays until onLanguageUpdated hides it on success or the failure branch
        // hides it before the dialog.
        showXLoading();
        updateLanguage(languageSelection);
    }

    @Background
    void updateLanguage(final LanguageSelection languageSelection) {
        // Both callback branches post to the UI thread with runOnUiThread before touching views,
        // dialogs or the app.
        webServerService.updateLanguage(languageSelection.getIdentifier(), new Callback<ProfileDTO>() {
            @Override
            public void success(final ProfileDTO profileDTO, Response response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLanguageUpdated(languageSelection, profileDTO);
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideXLoading();
                        // Retry shows the loading view again and sends the same language. The user
                        // can retry as often as the dialog is offered.
                        handleError(new DialogMessage(getResourcesForString().getString(R.string.languages_update_error), DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                            @Override
                            public void onRetry() {
                                showXLoading();
                                updateLanguage(languageSelection);
                            }
                        }));
                    }
                });
            }
        });
    }

    /**
     * The server took the language: the app's strings switch to it and the user from the answer
     * is kept.
     */
    void onLanguageUpdated(LanguageSelection languageSelection, ProfileDTO profileDTO) {
        // The locale changes before finishWithOk, so whoever receives the result already runs in
        // the new language.
        app.changeLocale(languageSelection.getIdentifier());
        // A null profile or user leaves the stored user as it was, while the locale switch still
        // happens.
        if (profileDTO != null && profileDTO.getUser() != null) {
            app.setUser(profileDTO.getUser());
        }
        hideXLoading();
        finishWithOk();
    }

    /**
     * Lets the static adapter report a tapped row without knowing the activity.
     */
    interface LanguageClickListener {
        void onLanguageClicked(LanguageSelection languageSelection);
    }

    /**
     * Rows of item_language: flag, the language's own name, a tick on the current language.
     */
    static class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

        private final List<LanguageSelection> languages;
        private final String currentLanguage;
        private final LanguageClickListener listener;

        LanguageAdapter(List<LanguageSelection> languages, String currentLanguage, LanguageClickListener listener) {
            this.languages = languages;
            this.currentLanguage = currentLanguage;
            this.listener = listener;
        }

        @NonNull
        @Override
        public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LanguageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_language, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
            // Final so the click listener below can capture the row's language.
            final LanguageSelection language = languages.get(position);
            holder.flag.setImageResource(language.getDrawableId());
            // The language is named in its own locale, so each row reads in that language rather
            // than in the app's current one.
            Locale locale = XeropanApplication.toLocale(language.getIdentifier());
            String name = locale.getDisplayLanguage(locale);
            // getDisplayLanguage can return an empty string. The check keeps substring(0, 1) from
            // failing on it.
            if (!name.isEmpty()) {
                // Upper-cases the first letter with that locale's rules, e.g. "français" becomes
                // "Français".
                name = name.substring(0, 1).toUpperCase(locale) + name.substring(1);
            }
            holder.name.setText(name);
            // INVISIBLE rather than GONE keeps the tick's space, so every row keeps the same
            // layout.
            holder.check.setVisibility(language.getIdentifier().equals(currentLanguage) ? View.VISIBLE : View.INVISIBLE);
            // Holders are recycled, so the listener is set again on each bind to point at the
            // row's current language.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLanguageClicked(language);
                }
            });
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }

        static class LanguageViewHolder extends RecyclerView.ViewHolder {
            final ImageView flag;
            final TextView name;
            final ImageView check;

            /**
             * The three views are looked up once per holder and reused on every bind.
             */
            LanguageViewHolder(View itemView) {
                super(itemView);
                flag = itemView.findViewById(R.id.languageFlag);
                name = itemView.findViewById(R.id.languageName);
                check = itemView.findViewById(R.id.languageCheck);
            }
        }
    }
}
