package com.google.android.gms.tasks;

/** Stand-in for Play services tasks (not available). */
public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
