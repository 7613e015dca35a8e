// Stand-in for the ads library's AdError type, which is not served here; the plug-in names the type only.
package com.dortaren.android.goo.ads;

public class AdError {
}
