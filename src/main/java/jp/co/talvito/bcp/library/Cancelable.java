/*
 * Adds cancel to Callable so whoever holds the task can stop the task it submitted.
 */
package jp.co.talvito.bcp.library;

import java.util.concurrent.Callable;

/**
 * A task run on an executor that can also be stopped from outside by cancel.
 */
interface Cancelable<V> extends Callable<V> {

    void cancel();
}
