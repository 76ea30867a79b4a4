/*
 * Robolectric tests of the app's startup wiring. Once the context is stored and handlers are
 * registered, the router answers a call by its numeric id. Copying an asset must reproduce the
 * file's contents exactly.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallRouterTest {

    @Test
    public void aCallReachesTheHandlerOfItsId() throws Throwable {
        Context context = RuntimeEnvironment.getApplication();
        AppContextHolder.getInstance().setContext(context);
        // Handlers are registered after the context is set, and the asserted answers come from
        // that same context.
        Initializer.registerHandlers();

        assertEquals(context.getPackageName(), CallRouter.dispatch(65538, "", null));
        assertEquals(context.getFilesDir().getAbsolutePath(), CallRouter.dispatch(65539, "", null));
        // An id with no registered handler must yield null rather than throw.
        assertNull(CallRouter.dispatch(1, "", null));
    }

    @Test
    public void anAssetFileIsCopiedWithItsContents() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File target = new File(context.getCacheDir(), "emoji.xml");

        // The copy must report success, and the asset must be non-empty so that the comparison
        // below means something.
        assertTrue(Initializer.copyAssets(context, "emoji/emoji.xml", target.getPath()));
        byte[] asset = context.getAssets().open("emoji/emoji.xml").readAllBytes();
        assertTrue(asset.length > 0);
        assertEquals(new String(asset), new String(Files.readAllBytes(target.toPath())));
    }
}
