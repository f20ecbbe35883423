// Stand-in for androidx.room:room-guava, which no registry serves at a version that matches
// room-runtime 2.4.2: the two calls the committed DAO implementations make, and no more.
package androidx.room.guava;

import android.os.CancellationSignal;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class GuavaRoom {

    private GuavaRoom() {}

    /** Runs the callable on the database's executor; the transaction executor when asked for one. */
    public static <T> ListenableFuture<T> createListenableFuture(
            RoomDatabase roomDatabase, boolean inTransaction, Callable<T> callable) {
        Executor executor = inTransaction
                ? roomDatabase.getTransactionExecutor() : roomDatabase.getQueryExecutor();
        ListenableFutureTask<T> task = ListenableFutureTask.create(callable);
        executor.execute(task);
        return task;
    }

    /** As above; releases the query when done if asked, and cancels the query with the future. */
    public static <T> ListenableFuture<T> createListenableFuture(
            RoomDatabase roomDatabase, boolean inTransaction, Callable<T> callable,
            RoomSQLiteQuery query, boolean releaseQuery, CancellationSignal cancellationSignal) {
        ListenableFuture<T> future = createListenableFuture(roomDatabase, inTransaction, callable);
        future.addListener(() -> {
            if (future.isCancelled() && cancellationSignal != null) {
                cancellationSignal.cancel();
            }
            if (releaseQuery) {
                query.release();
            }
        }, MoreExecutors.directExecutor());
        return future;
    }
}
