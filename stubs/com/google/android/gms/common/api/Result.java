// Stand-in for Play Services: the outcome of one call.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
