package com.brilano.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TmpPipelineTest {
    @Test
    public void roundTrip() {
        String key = "0123456789abcdef";
        String s = AESHelper.decrypt(key, AESHelper.encrypt(key, "{\"a\":1}"));
        assertEquals("{\"a\":1}", s);
        assertEquals("LH", RuntimeEnvironment.getApplication().getString(com.brilano.lh.R.string.app_name));
        new androidx.appcompat.app.AppCompatActivity();
    }
}
