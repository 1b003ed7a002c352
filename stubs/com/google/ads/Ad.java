// Stand-in for the ad SDK's Ad type: there is no ad service here. Written from MainActivity's calls.
package com.google.ads;

public interface Ad {
}
