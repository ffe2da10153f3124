package com.application.xeropan.utils;

import org.androidannotations.annotations.EBean;

/**
 * Singleton bean the login screens are given (BaseLoginFragment.googleContactsManager). They call
 * nothing on it: the sign-in itself goes through the Google sign-in client.
 */
@EBean(scope = EBean.Scope.Singleton)
public class GoogleContactsManager {
}
