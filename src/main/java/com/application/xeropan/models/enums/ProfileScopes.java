package com.application.xeropan.models.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * The scope lists sent with a profile request. The server fills only the parts of the profile
 * named by the scopes, so each screen asks for what it shows.
 */
public final class ProfileScopes {

    /**
     * One part of the profile; getValue() is the name the server expects.
     */
    public enum Scopes {
        USER("user"),
        RESULTS("results"),
        LEAGUE("league");

        private final String value;

        Scopes(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private ProfileScopes() {
    }

    /**
     * Only the user (with its state and payment), as needed at start-up.
     */
    public static List<String> getForSimpleUser() {
        return getForCustomScopes(Scopes.USER);
    }

    /**
     * The user together with the results shown on the progress page.
     */
    public static List<String> getForProfileProgress() {
        return getForCustomScopes(Scopes.USER, Scopes.RESULTS);
    }

    public static List<String> getForLeague() {
        return getForCustomScopes(Scopes.LEAGUE);
    }

    public static List<String> getForCustomScopes(Scopes... scopes) {
        List<String> result = new ArrayList<>();
        for (Scopes scope : scopes) {
            result.add(scope.getValue());
        }
        return result;
    }
}
