/*
 * Robolectric test that writes a small JPEG with ImageIO and sets its EXIF orientation to rotate
 * 90 through ExifInterface. It then checks the orientation and image type that a_2 returns for a
 * file descriptor rewinder, an input stream and a byte buffer. Two parser lists are used: the
 * default parser alone, and the ExifInterface parser followed by the default one.
 */
package com.b01t.textreader.settings;

import static org.junit.Assert.assertEquals;

import android.os.ParcelFileDescriptor;

import androidx.exifinterface.media.ExifInterface;

import com.b01t.textreader.TestSupport;
import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.a_2;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser;
import com.bumptech.glide.load.resource.bitmap.ExifInterfaceImageHeaderParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/** a_2 reads a real JPEG's orientation and type through Glide's header parsers. */
@RunWith(RobolectricTestRunner.class)
public class ImageHeaderTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.startApp();
    }

    @Test
    public void readsOrientationAndTypeOfRotatedJpeg() throws Exception {
        // The image is a 16 by 8 RGB picture; the test only needs a valid JPEG that ImageIO,
        // ExifInterface and the parsers can all read.
        File jpeg = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        ExifInterface exif = new ExifInterface(jpeg.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // saveAttributes rewrites the file in place, so every later read sees the orientation tag.
        exif.saveAttributes();
        // A single LruArrayPool is shared by every call that takes a pool.
        ArrayPool pool = new LruArrayPool();
        List<ImageHeaderParser> single = Collections.singletonList(new DefaultImageHeaderParser());
        // the ExifInterface parser knows no type, so the next parser answers
        List<ImageHeaderParser> both = Arrays.asList(new ExifInterfaceImageHeaderParser(), new DefaultImageHeaderParser());

        // EXIF orientation 6 is ORIENTATION_ROTATE_90. Each call opens a fresh descriptor or
        // stream, so no read depends on where an earlier one stopped.
        assertEquals(6, a_2.getOrientation(single, new ParcelFileDescriptorRewinder(ParcelFileDescriptor.open(jpeg, ParcelFileDescriptor.MODE_READ_ONLY)), pool));
        assertEquals(ImageType.JPEG, a_2.getType(single, new ParcelFileDescriptorRewinder(ParcelFileDescriptor.open(jpeg, ParcelFileDescriptor.MODE_READ_ONLY)), pool));
        assertEquals(6, a_2.getOrientation(both, new FileInputStream(jpeg), pool));
        assertEquals(ImageType.JPEG, a_2.getType(both, new FileInputStream(jpeg), pool));
        // The ByteBuffer overload takes no pool.
        assertEquals(ImageType.JPEG, a_2.getType(both, ByteBuffer.wrap(Files.readAllBytes(jpeg.toPath()))));
        // A null stream is expected to give -1, the unknown orientation, rather than throwing.
        assertEquals(-1, a_2.getOrientation(both, (InputStream) null, pool));
    }
}
