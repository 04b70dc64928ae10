/*
 * Stand-in for the Play services Task API (com.google.android.gms.tasks).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
