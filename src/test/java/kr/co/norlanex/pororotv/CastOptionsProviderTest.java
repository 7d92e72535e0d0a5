/*
 * Loads the Cast options provider the way the Cast framework does, by the class name in the
 * manifest meta-data. It checks that the provider builds options with receiver id YOUR_CAST_APP_ID
 * and offers no additional session providers. Renaming the class or the meta-data key without
 * changing the other makes the lookup or Class.forName fail.
 */
package kr.co.norlanex.pororotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.pm.PackageManager;


import com.google.android.gms.cast.framework.OptionsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CastOptionsProviderTest {
    @Test
    public void providerNamedInManifestGivesTheReceiverId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String name = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");

        OptionsProvider provider = (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
        assertEquals("YOUR_CAST_APP_ID", provider.getCastOptions(context).getReceiverApplicationId());
        assertNull(provider.getAdditionalSessionProviders(context));
    }
}
