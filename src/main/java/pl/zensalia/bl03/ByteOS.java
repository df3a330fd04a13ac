/*
 * Wraps the bytes written so far in an input stream over the same buffer, without copying them.
 */
package pl.zensalia.bl03;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

class ByteOS extends ByteArrayOutputStream {
  ByteOS(int size) {
    super(size);
  }

  public InputStream getIS() {
    return new ByteArrayInputStream(buf, 0, count);
  }
}
