package com.application.xeropan.chat.net;

import org.androidannotations.annotations.EBean;

/**
 * One instance per application, injected into the chatbot screen for the CereVoice speech
 * service. The screen speaks through tts.* instead, so nothing is called on it.
 */
@EBean(scope = EBean.Scope.Singleton)
public class CereTTSWebServerService {
}
