// Stand-in for the ad SDK's banner sizes: there is no ad service here. Written from MainActivity's calls.
package com.google.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
