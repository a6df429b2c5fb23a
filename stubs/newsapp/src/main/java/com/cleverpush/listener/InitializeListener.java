// Stand-in for the push SDK's initialization listener; the real SDK is not served on Maven Central.
package com.cleverpush.listener;

public interface InitializeListener {
    void onInitialized();

    default void onInitializationSuccess() {
    }

    default void onInitializationFailure(Throwable throwable) {
    }
}
