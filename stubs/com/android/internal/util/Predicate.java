/*
 * Stand-in for the platform's hidden com.android.internal.util.Predicate, which Android has since removed:
 * ACRA 4.9 reads its process name and log files through it (org.acra.util.IOUtils).
 */
package com.android.internal.util;

public interface Predicate<T> {

    boolean apply(T t);
}
