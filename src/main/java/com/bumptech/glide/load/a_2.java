package com.bumptech.glide.load;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import descriptor.FileDescriptorOpener;

import pool.ByteArrayPool;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Asks each header parser, in list order, for an orientation or an image type and returns the
 * first known answer. The result is -1 or UNKNOWN when no parser knows or the list is empty.
 */
public final class a_2 {
    public static int a(List<ImageHeaderParser> parsers, FileDescriptorOpener fd, ByteArrayPool byteArrayPool) throws IOException {
        return c(parsers, new f_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                InputStream is2 = null;
                int result;
                try {
                    // The descriptor is rewound before a fresh stream is opened, so each parser
                    // reads from the start no matter how far earlier parsers read.
                    is2 = new RecyclableBufferedInputStream(new FileInputStream(fd.rewind().getFileDescriptor()), byteArrayPool);
                    result = parser.getOrientation(is2, byteArrayPool);
                } catch (Throwable th) {
                    if (is2 != null) {
                        try {
                            is2.close();
                        } catch (IOException e) {
                        }
                    }
                    // The descriptor is rewound on both the success and the failure path, so the
                    // caller gets it back at the start. Errors from close are ignored.
                    fd.rewind();
                    throw th;
                }
                try {
                    is2.close();
                } catch (IOException e) {
                }
                fd.rewind();
                return result;
            }
        });
    }

    public static int b(List<ImageHeaderParser> parsers, InputStream is, final ByteArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        }
        // Parsers rely on reset(), so a stream without mark support is first wrapped in a pooled
        // buffered stream.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Each parser resets the stream back to this mark after reading.
        is.mark(5242880);
        final InputStream finalIs = is;
        return c(parsers, new f_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(finalIs, byteArrayPool);
                } finally {
                    // This runs in finally so the next parser starts at the mark even if this one
                    // throws.
                    finalIs.reset();
                }
            }
        });
    }

    private static int c(List<ImageHeaderParser> parsers, f_2 parser) throws IOException {
        int size = parsers.size();
        for (int i2 = 0; i2 < size; i2++) {
            ImageHeaderParser currentParser = parsers.get(i2);
            int currentResult = parser.a(currentParser);
            // -1 means this parser could not tell. Any other value, including 0, ends the search.
            if (currentResult != -1) {
                return currentResult;
            }
        }
        return -1;
    }

    /**
     * Type counterpart of a, with the same rewinding before and after each parser.
     */
    public static ImageHeaderParser.ImageType d(List<ImageHeaderParser> parsers, FileDescriptorOpener fd, ByteArrayPool byteArrayPool) throws IOException {
        return g(parsers, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                InputStream is2 = null;
                ImageHeaderParser.ImageType result;
                try {
                    is2 = new RecyclableBufferedInputStream(new FileInputStream(fd.rewind().getFileDescriptor()), byteArrayPool);
                    result = parser.getType(is2);
                } catch (Throwable th) {
                    if (is2 != null) {
                        try {
                            is2.close();
                        } catch (IOException e) {
                        }
                    }
                    fd.rewind();
                    throw th;
                }
                try {
                    is2.close();
                } catch (IOException e) {
                }
                fd.rewind();
                return result;
            }
        });
    }

    public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> parsers, InputStream is, final ByteArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Each parser resets the stream back to this mark after reading.
        is.mark(5242880);
        final InputStream finalIs = is;
        return g(parsers, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(finalIs);
                } finally {
                    finalIs.reset();
                }
            }
        });
    }

    /**
     * Unlike the stream variants, nothing repositions the buffer between parsers.
     */
    public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> parsers, ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        final ByteBuffer finalByteBuffer = byteBuffer;
        return g(parsers, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                return parser.getType(finalByteBuffer);
            }
        });
    }

    private static ImageHeaderParser.ImageType g(List<ImageHeaderParser> parsers, g_2 parser) throws IOException {
        int size = parsers.size();
        for (int i2 = 0; i2 < size; i2++) {
            ImageHeaderParser currentParser = parsers.get(i2);
            ImageHeaderParser.ImageType currentType = parser.a(currentParser);
            // UNKNOWN means this parser could not tell, and the next parser is tried.
            if (currentType != ImageHeaderParser.ImageType.UNKNOWN) {
                return currentType;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    private interface f_2 {
        int a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    private interface g_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;
    }
}
