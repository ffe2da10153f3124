/*
 * Stand-in for Facebook Login (com.facebook.CallbackManager of the Facebook SDK), which no package
 * registry reachable here serves. The stand-in LoginManager answers without opening any screen,
 * so no activity result ever carries a Facebook answer: onActivityResult only reports whether the
 * request code is a Facebook one.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return FacebookSdk.isFacebookRequestCode(requestCode);
                }
            };
        }
    }
}
