/*
 * Tests a.a with a client built on the application context. For a file Uri to a 4x2 PNG written
 * into the cache directory, the returned chain ends in true. For a Uri to a file that does not
 * exist, it ends in false.
 */
package com.google.android.gms.e;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.android.gms.common.api.e;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(com.presspadapp.AppTestRunner.class)
public class PanoramaRequestTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final e client = new e(context, a.b);

    @Test
    public void imageThatOpensGivesSuccess() throws Exception {
        File file = new File(context.getCacheDir(), "pano.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG ignores the quality value. The point is a real, decodable image file at that
            // path.
            Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(((com.google.android.gms.e.e) a.a(client, Uri.fromFile(file)).a()).a().a());
    }

    @Test
    public void uriThatDoesNotOpenGivesFailure() {
        Uri uri = Uri.fromFile(new File(context.getCacheDir(), "missing.png"));
        // No file is ever written under this name, so the Uri cannot be opened.
        assertFalse(((com.google.android.gms.e.e) a.a(client, uri).a()).a().a());
    }
}
