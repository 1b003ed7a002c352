// Stand-in for the ad SDK's request: there is no ad service here. Written from MainActivity's calls.
package com.google.ads;

public class AdRequest {
    public enum ErrorCode {
        NO_FILL
    }
}
