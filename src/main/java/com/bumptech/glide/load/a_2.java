/*
 * Asks a list of ImageHeaderParser objects, in order, for an image's orientation or type, and
 * returns the first answer that is not the "unknown" result: -1 for orientation, ImageType.UNKNOWN
 * for type. Each public method wraps its source in a small reader callback: a file descriptor
 * rewinder, an InputStream or a ByteBuffer. Two private loops then drive those callbacks over the
 * parsers. Stream sources are marked once and reset after each parser, so every parser starts at
 * the same position. Descriptor sources are rewound and reopened for each parser and rewound again
 * afterwards, on both normal and failing paths.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class a_2 {
    /**
     * For each parser, this opens a fresh buffered stream on the descriptor returned by
     * rewindAndGet and reads the orientation. It then closes the stream, ignoring close errors,
     * and calls rewindAndGet again before returning.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, ParcelFileDescriptorRewinder fd, ArrayPool byteArrayPool) throws IOException {
        return getOrientationInternal(parsers, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser parser) throws IOException {
                InputStream is = null;
                int result;
                try {
                    is = new RecyclableBufferedInputStream(new FileInputStream(fd.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    result = parser.getOrientation(is, byteArrayPool);
                } catch (Throwable th) {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    // Rewinding on the failure path as well leaves the descriptor in the same
                    // state for the caller as after a normal return, before the exception is
                    // rethrown.
                    fd.rewindAndGet();
                    throw th;
                }
                try {
                    is.close();
                } catch (IOException e) {
                }
                fd.rewindAndGet();
                return result;
            }
        });
    }

    /**
     * A null stream gives -1 without consulting any parser. A stream without mark support is
     * wrapped in a pooled RecyclableBufferedInputStream so that mark and reset are available.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, InputStream is, final ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        }
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Each parser resets the stream back to this mark after reading.
        is.mark(5242880);
        // The mark above allows 5242880 bytes (5 × 1024 × 1024) of reading. Under the InputStream
        // contract, a reset after reading past that limit is not guaranteed to work.
        final InputStream finalIs = is;
        return getOrientationInternal(parsers, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(finalIs, byteArrayPool);
                } finally {
                    // The reset is in finally, so the stream returns to the mark even when a
                    // parser throws.
                    finalIs.reset();
                }
            }
        });
    }

    /**
     * Parsers are tried in list order, and the first result other than -1 wins; later parsers are
     * not called. Example: for results -1, 6, 3 this returns 6 after two calls. An empty list
     * returns -1. An exception from any parser stops the loop and propagates.
     */
    private static int getOrientationInternal(List<ImageHeaderParser> parsers, OrientationReader reader) throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser currentParser = parsers.get(i);
            int currentResult = reader.getOrientation(currentParser);
            if (currentResult != -1) {
                return currentResult;
            }
        }
        return -1;
    }

    /**
     * Type counterpart of getOrientation, with the same rewinding before and after each parser.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, ParcelFileDescriptorRewinder fd, ArrayPool byteArrayPool) throws IOException {
        return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
                InputStream is = null;
                ImageHeaderParser.ImageType result;
                try {
                    is = new RecyclableBufferedInputStream(new FileInputStream(fd.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    result = parser.getType(is);
                } catch (Throwable th) {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    fd.rewindAndGet();
                    throw th;
                }
                try {
                    is.close();
                } catch (IOException e) {
                }
                fd.rewindAndGet();
                return result;
            }
        });
    }

    /**
     * A null stream gives UNKNOWN. Otherwise the stream is wrapped and marked in the same way as
     * for the orientation stream variant.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, InputStream is, final ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Each parser resets the stream back to this mark after reading.
        is.mark(5242880);
        final InputStream finalIs = is;
        return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(finalIs);
                } finally {
                    finalIs.reset();
                }
            }
        });
    }

    /**
     * A null buffer gives UNKNOWN. Every parser receives the same buffer object, and unlike the
     * other sources, this method does no mark, reset or rewind of its own between parsers.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers, ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        final ByteBuffer finalByteBuffer = byteBuffer;
        return getTypeInternal(parsers, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
                return parser.getType(finalByteBuffer);
            }
        });
    }

    /**
     * Works like getOrientationInternal but uses UNKNOWN as the value to skip. An empty list
     * returns UNKNOWN, and the first known type stops the loop.
     */
    private static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> parsers, TypeReader reader) throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser currentParser = parsers.get(i);
            ImageHeaderParser.ImageType currentType = reader.getType(currentParser);
            if (currentType != ImageHeaderParser.ImageType.UNKNOWN) {
                return currentType;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * These callbacks keep the two loops independent of the source type. Each implementation
     * decides how its source is prepared and restored around a single parser call.
     */
    private interface OrientationReader {
        int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    private interface TypeReader {
        ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException;
    }
}
