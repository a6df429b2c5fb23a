package com.criteo.publisher.util

import kotlin.jvm.JvmStatic

/** A set of utility method to treat null values. */
object Nullables {

  /** Returns [a] if it is not null, else [b]. */
  @JvmStatic
  fun <T> firstNonNull(a: T?, b: T?): T? {
    // The first value wins even when both are non-null; null only when both are null.
    return if (a != null) a else b
  }
}
