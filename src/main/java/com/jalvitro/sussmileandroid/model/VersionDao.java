/*
 * Stores Version records and looks up the current one, both asynchronously through Guava futures.
 */
package com.jalvitro.sussmileandroid.model;

import com.google.common.util.concurrent.ListenableFuture;

public interface VersionDao {
    ListenableFuture<Void> insertVersion(Version version);
    ListenableFuture<Version> getCurrentVersion();
}
