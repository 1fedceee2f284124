// Stand-in for the StartApp SDK's banner (the SDK is not served here): a plain grey bar that marks
// where the banner sits.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.widget.TextView;

public class Banner extends TextView {

    public Banner(Context context) {
        super(context);
        // Fixed text is shown and no ad is loaded.
        setText("Ad");
        setPadding(40, 10, 40, 10);
        setBackgroundColor(0xFFBDBDBD);
    }
}
