// Stand-in for the push SDK's "subscribed" listener; the real SDK is not served on Maven Central.
package com.cleverpush.listener;

public interface SubscribedListener {
    void subscribed(String subscriptionId);
}
