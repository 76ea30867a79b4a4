package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallRouterTest {

    @Test
    public void aCallReachesTheHandlerOfItsId() throws Throwable {
        Context context = RuntimeEnvironment.getApplication();
        AppContextHolder.getInstance().setContext(context);
        CallRouter.register(65538, new PackageNameProvider());
        CallRouter.register(65539, new FilesDirProvider());

        assertEquals(context.getPackageName(), CallRouter.dispatch(65538, "", null));
        assertEquals(context.getFilesDir().getAbsolutePath(), CallRouter.dispatch(65539, "", null));
        assertNull(CallRouter.dispatch(1, "", null));
    }
}
