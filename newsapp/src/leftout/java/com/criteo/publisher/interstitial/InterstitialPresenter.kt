/*
 * Turns each result code into a log entry and a call on the registered interstitial ad listener.
 * notifyResult logs first, then passes a callback object to runOnUiThreadExecutor. When that
 * callback runs, it reads the listener from the reference and, if one is still present,
 * dispatchToListener maps the code to listener methods. If no listener is present, the callback
 * does nothing.
 */
package com.criteo.publisher.interstitial

import com.criteo.publisher.CriteoErrorCode
import com.criteo.publisher.CriteoInterstitial
import com.criteo.publisher.CriteoInterstitialAdListener
import com.criteo.publisher.e0.c
import com.criteo.publisher.j0.b
import com.criteo.publisher.logging.g
import com.criteo.publisher.logging.h
import com.criteo.publisher.p
import com.criteo.publisher.x
import java.lang.ref.Reference
import java.lang.ref.WeakReference

/** Notify interstitial results to registered ad listener in a proper thread. */
internal open class InterstitialPresenter(
    private val interstitial: CriteoInterstitial,
    private val listenerRef: Reference<CriteoInterstitialAdListener?>,
    private val runOnUiThreadExecutor: c
) {

  private val logger: g = h.b(javaClass)

  /**
   * Wraps the listener in a WeakReference, so this presenter does not keep it alive, and a null
   * listener means nothing is ever dispatched.
   */
  constructor(
      interstitial: CriteoInterstitial,
      listener: CriteoInterstitialAdListener?,
      runOnUiThreadExecutor: c
  ) : this(
      interstitial,
      WeakReference(listener),
      runOnUiThreadExecutor
  )

  open fun notifyResult(code: p) {
    logResult(logger, code)

    runOnUiThreadExecutor.a(object : x {
      override fun a() {
        listenerRef.get()?.run { dispatchToListener(this, code) } ?: return
      }
    })
  }

  private fun dispatchToListener(listener: CriteoInterstitialAdListener, code: p) {
    when (code) {
      p.VALID -> listener.onAdReceived(interstitial)
      p.INVALID -> listener.onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_NO_FILL)
      p.INVALID_CREATIVE -> listener.onAdFailedToReceive(CriteoErrorCode.ERROR_CODE_NETWORK_ERROR)
      p.OPEN -> listener.onAdOpened()
      p.CLOSE -> listener.onAdClosed()
      // A click fires two callbacks, onAdClicked and then onAdLeftApplication.
      p.CLICK -> {
        listener.onAdClicked()
        listener.onAdLeftApplication()
      }
      else -> {
      }
    }
  }

  private fun logResult(log: g, code: p) = when (code) {
    p.VALID -> log.a(b.b(interstitial))
    // Both failure codes log the same entry, and codes other than VALID log nothing.
    p.INVALID, p.INVALID_CREATIVE -> log.a(b.a(interstitial))
    else -> {}
  }
}
