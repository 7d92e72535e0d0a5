/*
 * Checks start-up order: the application's onCreate must publish itself as the global context and
 * hand that context to the Kakao SDK, and the launcher activity, once set up, becomes
 * UnityPlayer.currentActivity. The second test swaps in a plain Application so
 * PororoTvApplication.onCreate never runs. It then clears the stored instance and expects
 * getGlobalApplicationContext to throw IllegalStateException instead of returning null.
 */
package kr.co.norlanex.pororotv;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;


import com.kakao.auth.KakaoSDK;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void applicationInitialisesKakaoThenLauncherBecomesUnitysActivity() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, PororoTvApplication.getGlobalApplicationContext());
        assertSame(app, KakaoSDK.getApplicationContext());

        UnityPlayerActivity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        assertSame(activity, UnityPlayer.currentActivity);
    }

    @Test
    @Config(application = Application.class)
    public void globalContextBeforeOnCreateThrows() throws Exception {
        // Statics outlive a test here, so forget the instance an earlier test's application set.
        Field instance = PororoTvApplication.class.getDeclaredField("instance");
        // The field is looked up by the name instance, so renaming it breaks this test.
        instance.setAccessible(true);
        instance.set(null, null);

        assertThrows(IllegalStateException.class, PororoTvApplication::getGlobalApplicationContext);
    }
}
