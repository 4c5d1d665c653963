package app.storage;

import com.koushikdutta.async.util.StreamUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Files kept in a directory, one per key, named by the key's MD5.
 */
public class DiskCache {
    private final File directory;

    public DiskCache(File directory) {
        this.directory = directory;
        directory.mkdirs();
    }

    /**
     * Copies file into the cache under key, replacing what was there.
     */
    public void put(String key, File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] data = StreamUtility.readToEndAsArray(in);
            FileOutputStream out = new FileOutputStream(get(key));
            try {
                out.write(data);
            }
            finally {
                out.close();
            }
        }
        finally {
            StreamUtility.closeQuietly(in);
        }
    }

    /**
     * The file that holds key's entry.
     */
    public File get(String key) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return new File(directory, new BigInteger(1, md5).toString(16));
        }
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
