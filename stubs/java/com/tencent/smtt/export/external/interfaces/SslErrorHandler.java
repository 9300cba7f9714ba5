/*
 * Stand-in for the Tencent X5 (TBS) SDK class of the same name (com.tencent.tbs:tbssdk), whose jar downloads its
 * browser engine from Tencent servers when initialised. This stand-in runs on the system android.webkit core.
 * Only the members the project calls.
 */
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void proceed();

    void cancel();
}
