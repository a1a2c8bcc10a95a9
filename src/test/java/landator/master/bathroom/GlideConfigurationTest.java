/*
 * Checks that exactly one Glide module, GlideConfiguration, is declared in the merged manifest,
 * and that building Glide's singleton applies that module's decode format.
 */
package landator.master.bathroom;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {

    @Test
    public void glideAppliesTheModuleItFindsInTheManifest() throws Exception {
        // ManifestParser reads the module entries declared as meta-data of the application.
        List<GlideModule> modules = new ManifestParser(RuntimeEnvironment.getApplication()).parse();
        assertEquals(1, modules.size());
        assertEquals(GlideConfiguration.class, modules.get(0).getClass());

        // The format sits in a private field of Glide, so reflection reads it. Glide.get builds
        // the singleton, running the module, on its first call.
        Field decodeFormat = Glide.class.getDeclaredField("decodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.get(Glide.get(RuntimeEnvironment.getApplication())));
    }
}
