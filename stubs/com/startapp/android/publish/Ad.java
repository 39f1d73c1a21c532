// Stand-in for the StartApp SDK: an ad, of which none is ever received here.
package com.startapp.android.publish;

public class Ad {
}
