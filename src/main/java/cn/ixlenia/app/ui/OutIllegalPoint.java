/*
 * Bare activity: onCreate only calls the superclass and sets no content view.
 */
package cn.ixlenia.app.ui;

import android.app.Activity;
import android.os.Bundle;

public class OutIllegalPoint extends Activity {

    private static final String TAG = "OutIllegalPoint";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
