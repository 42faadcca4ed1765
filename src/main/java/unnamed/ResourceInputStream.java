/*
 * Reads a classpath resource completely into a byte array when constructed, then serves it as an
 * InputStream from memory. The field position marks the last byte returned, so every read starts
 * at position + 1 and leaves position on the last byte it handed out. Reads work only while open
 * is true. The constructor sets open only after a complete copy, and close clears it, so any read
 * after close throws.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceInputStream extends InputStream {

    public byte[] data = new byte[0];
    /**
     * Starts at -1, meaning no byte has been read yet; position + 1 is the index of the next byte
     * to read.
     */
    private int position = -1;
    private String resourceName = null;
    public boolean open = false;

    public ResourceInputStream(String name) {

        resourceName = name;
        
        InputStream myStream;

        // When the resource is not found, open stays false and data stays empty, so every read
        // throws IOException.
        if ((myStream = getClass().getResourceAsStream(name)) != null) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            int byteRead = 0;
            try {
                while ((byteRead = myStream.read()) != -1) {
                    buf.write(byteRead);
                }
                buf.flush();
                data = buf.toByteArray();
                // close myStream
                myStream.close();
                // close buf
                buf.close();
                // Set only after the whole resource has been copied; an IOException during the
                // copy leaves open false.
                open = true;
            } catch (IOException ex1) {
                ex1.printStackTrace();
            }
        }
    }

    public final int read() throws IOException {
        if (!open) {
            throw new IOException("InputStream closed");
        }
        if (data == null) {
            throw new IOException("Unable read file " + this.resourceName);
        }
        if ((position + 1) < data.length) {
            position += 1;
            // Masking turns the signed byte into 0 to 255, so a stored -1 byte comes back as 255
            // and cannot be mistaken for end of stream.
            return data[position] & 0xFF;
        } else {
            return -1;
        }
    }

    public final int read(byte[] b) throws IOException {
        if (!open) {
            throw new IOException("InputStream closed");
        }
        if (data == null) {
            throw new IOException("Unable read file " + this.resourceName);
        }
        if (b == null) {
            throw new NullPointerException("Input buffer \"b\" is null.");
        }
        if (b.length == 0) {
            return (0);
        }
        // Example: data length 10, position 3, b length 4. position moves to 4, length is 6, bytes
        // 4 to 7 are copied, position ends at 7 and 4 is returned; the next read starts at byte 8.
        if ((position + 1) < data.length) {
            position += 1;
            int length = data.length - position;
            int ret = 0;
            if (b.length >= length) {
                System.arraycopy(data, position, b, 0, length);
                // Backs up by one so position names the last copied byte, matching read().
                position = position + length - 1;
                ret = length;
            } else if (b.length < length) {
                System.arraycopy(data, position, b, 0, b.length);
                position = position + b.length - 1;
                ret = b.length;
            }
            return (ret);
        } else {
            return -1;
        }
    }

    public final int read(byte[] b, int off, int len) throws IOException {
        if (!open) {
            throw new IOException("InputStream closed");
        }
        if (data == null) {
            throw new IOException("Unable read file " + this.resourceName);
        }
        if (b == null) {
            throw new NullPointerException("Input buffer \"b\" is null.");
        }
        if (off < 0 || len < 0 || (off + len) > b.length) {
            throw new IndexOutOfBoundsException("Input parameters error. Corret input: off>=0, len>=0, or (off+len)<=b.length");
        }
        if (len == 0) {
            return (0);
        }
        if ((position + 1) < data.length) {
            position += 1;
            int length = data.length - position;
            int ret = 0;
            // Copies whichever is smaller, the request or what is left; with 2 bytes left and len
            // 5, only 2 are copied into b from off and 2 is returned.
            if (len >= length) {
                System.arraycopy(data, position, b, off, length);
                position = position + length - 1;
                ret = length;
            } else if (len < length) {
                System.arraycopy(data, position, b, off, len);
                position = position + len - 1;
                ret = len;
            }
            return (ret);
        } else {
            return -1;
        }
    }

    public final long skip(long n) throws IOException {
        return -1; // not implemented
    }

    public final int available() throws IOException {
        if (!open) {
            throw new IOException("InputStream closed");
        }
        if (data == null) {
            throw new IOException("Unable read file " + this.resourceName);
        }
        // Returns 0 once every byte has been read.
        if ((position + 1) < data.length) {
            return data.length - (position + 1);
        } else {
            return 0;
        }
    }

    /**
     * Only the first call has effect; afterwards open is false, so reads and available throw
     * "InputStream closed".
     */
    public final void close() {
        if (open) {
            open = false;
            data = null;
            position = -1;
            resourceName = null;
        }
    }
}
