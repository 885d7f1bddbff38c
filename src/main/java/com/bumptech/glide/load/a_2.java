/*
 * Asks each ImageHeaderParser in list order for an image's orientation or type, reading from a
 * file descriptor, an InputStream or a ByteBuffer, and returns the first answer that is not the
 * "unknown" value. Each source method wraps its source in a callback, g_2 for orientation or h_2
 * for type, and passes it to d or h, which hold the loop over parsers. The descriptor and stream
 * methods restore the read position after every parser so the next one starts at the header again.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

/** Utilities for {@link com.bumptech.glide.load.ImageHeaderParser}. */
public abstract class a_2 {

  /**
   * Each parser gets its own buffered stream over the descriptor after a rewind. The finally block
   * closes that stream, ignoring close errors, and rewinds again, so the next parser and later
   * readers of the descriptor start from the beginning.
   */
  public static int a(final List<ImageHeaderParser> parsers,
      final ParcelFileDescriptorRewinder rewinder,
      final ArrayPool byteArrayPool)
      throws IOException {
    return d(
        parsers,
        new g_2() {
          @Override
          public int a(ImageHeaderParser parser) throws IOException {
            InputStream is = null;
            try {
              is =
                  new RecyclableBufferedInputStream(
                      new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()),
                      byteArrayPool);
              return parser.getOrientation(is, byteArrayPool);
            } finally {
              if (is != null) {
                try {
                  is.close();
                } catch (IOException e) {
                  // Ignored.
                }
              }
              rewinder.rewindAndGet();
            }
          }
        });
  }

  /**
   * A null stream gives -1 without calling any parser.
   */
  public static int b(final List<ImageHeaderParser> parsers,
      InputStream is,
      final ArrayPool byteArrayPool)
      throws IOException {
    if (is == null) {
      return -1;
    }

    // Streams that cannot mark are wrapped so mark and reset work; the mark limit is 5 * 1024 *
    // 1024 = 5,242,880 bytes, the most a parser can read and still be reset.
    if (!is.markSupported()) {
      is = new RecyclableBufferedInputStream(is, byteArrayPool);
    }
    // mark enough so every parser can read the header and reset
    is.mark(5 * 1024 * 1024);
    // A final copy is needed because the anonymous callback can only capture effectively final
    // variables, and is may have been reassigned above.
    final InputStream markedStream = is;
    return d(
        parsers,
        new g_2() {
          @Override
          public int a(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getOrientation(markedStream, byteArrayPool);
            } finally {
              // Reset runs in finally, so even a parser that throws leaves the stream at the
              // marked header.
              markedStream.reset();
            }
          }
        });
  }

  /**
   * A null buffer gives -1; otherwise the same buffer object goes to every parser.
   */
  public static int c(
      final List<ImageHeaderParser> parsers,
      final ByteBuffer buffer,
      final ArrayPool byteArrayPool)
      throws IOException {
    if (buffer == null) {
      return -1;
    }
    return d(
        parsers,
        new g_2() {
          @Override
          public int a(ImageHeaderParser parser) throws IOException {
            return parser.getOrientation(buffer, byteArrayPool);
          }
        });
  }

  /**
   * Returns the first result other than -1; an empty list gives -1, and an exception from any
   * parser stops the loop. Example: if p1 returns -1 and p2 returns 6, the result is 6 and p3 is
   * never called.
   */
  public static int d(List<ImageHeaderParser> parsers, g_2 cb)
      throws IOException {
    final int size = parsers.size();
    for (int i = 0; i < size; i++) {
      final ImageHeaderParser parser = parsers.get(i);
      final int result = cb.a(parser);
      if (result != -1) {
        return result;
      }
    }
    return -1;
  }

  /**
   * Same descriptor handling as a, but asks for the type; getType takes no pool here.
   */
  public static ImageType e(
      final List<ImageHeaderParser> parsers,
      final ParcelFileDescriptorRewinder rewinder,
      final ArrayPool byteArrayPool)
      throws IOException {
    return h(
        parsers,
        new h_2() {
          @Override
          public ImageType a(ImageHeaderParser parser) throws IOException {
            InputStream is = null;
            try {
              is =
                  new RecyclableBufferedInputStream(
                      new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()),
                      byteArrayPool);
              return parser.getType(is);
            } finally {
              if (is != null) {
                try {
                  is.close();
                } catch (IOException e) {
                  // Ignored.
                }
              }
              rewinder.rewindAndGet();
            }
          }
        });
  }

  /**
   * A null stream gives UNKNOWN; otherwise marking and resetting work as in b.
   */
  public static ImageHeaderParser.ImageType f(
      List<ImageHeaderParser> parsers,
      InputStream is,
      final ArrayPool byteArrayPool)
      throws IOException {
    if (is == null) {
      return ImageType.UNKNOWN;
    }

    if (!is.markSupported()) {
      is = new RecyclableBufferedInputStream(is, byteArrayPool);
    }
    // mark enough so every parser can read the header and reset
    is.mark(5 * 1024 * 1024);
    final InputStream markedStream = is;
    return h(
        parsers,
        new h_2() {
          @Override
          public ImageType a(ImageHeaderParser parser) throws IOException {
            try {
              return parser.getType(markedStream);
            } finally {
              markedStream.reset();
            }
          }
        });
  }

  /**
   * A null buffer gives UNKNOWN.
   */
  public static ImageHeaderParser.ImageType g(
      List<ImageHeaderParser> parsers, final ByteBuffer buffer)
      throws IOException {
    if (buffer == null) {
      return ImageType.UNKNOWN;
    }
    return h(
        parsers,
        new h_2() {
          @Override
          public ImageType a(ImageHeaderParser parser) throws IOException {
            return parser.getType(buffer);
          }
        });
  }

  /**
   * Returns the first type other than UNKNOWN; an empty list, or a list where every parser answers
   * UNKNOWN, gives UNKNOWN.
   */
  public static ImageHeaderParser.ImageType h(
      List<ImageHeaderParser> parsers, h_2 cb)
      throws IOException {
    final int size = parsers.size();
    for (int i = 0; i < size; i++) {
      final ImageHeaderParser parser = parsers.get(i);
      final ImageType result = cb.a(parser);
      if (result != ImageType.UNKNOWN) {
        return result;
      }
    }
    return ImageType.UNKNOWN;
  }

  /** Callback used to attempt various operations with a parser. */
  public interface g_2 {
    /**
     * Returns -1 when the parser cannot tell, which makes d try the next parser.
     */
    int a(ImageHeaderParser parser) throws IOException;
  }

  /** Callback used to attempt various operations with a parser. */
  public interface h_2 {
    /**
     * Returns UNKNOWN when the parser cannot tell, which makes h try the next parser.
     */
    ImageType a(ImageHeaderParser parser) throws IOException;
  }
}
