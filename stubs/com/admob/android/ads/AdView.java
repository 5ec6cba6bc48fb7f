// Stand-in for the ad SDK's banner view: no ad network here. main only names the type in its
// AdListener callbacks.
package com.admob.android.ads;

public class AdView {
}
