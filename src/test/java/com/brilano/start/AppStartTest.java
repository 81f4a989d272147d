package com.brilano.start;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brilano.lh.R;
import com.brilano.lh.newlh.welcome.WelcomeActivity;
import com.brilano.stub.server.StubServerRule;
import com.brilano.testing.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The app's start (README: mvn -B test -Dtest=AppStartTest): the replacement server runs in this
 * process, the app's server setting points at it, and the phone launches WelcomeActivity and lets
 * it run. The screen goes to target/app-start.png and its texts to the output. A fresh phone has
 * granted nothing, so the first page is the permission page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void startReachesItsFirstPage() throws Exception {
        Phone.freshInstall();
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // the logo animation
        Phone.wait(Duration.ofSeconds(3));
        Phone.screenshot(activity, new File("target/app-start.png"));
        System.out.println("App start, texts shown: " + Phone.texts(activity));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Welcome_Permission_Fragment_Tag"));
        assertTrue(activity.findViewById(R.id.welcome_permission_btn_understand).isShown());
    }
}
