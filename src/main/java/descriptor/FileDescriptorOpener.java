package descriptor;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.IOException;

/**
 * Hands out a file descriptor rewound to its start, through Glide's rewinder.
 */
public class FileDescriptorOpener {
    private final ParcelFileDescriptorRewinder rewinder;

    public FileDescriptorOpener(ParcelFileDescriptor parcelFileDescriptor) {
        rewinder = new ParcelFileDescriptorRewinder(parcelFileDescriptor);
    }

    public ParcelFileDescriptor rewind() throws IOException {
        return rewinder.rewindAndGet();
    }
}
