package com.alibaba.master.mediavault.encrypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.alibaba.master.mediavault.VaultTestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VaultEncryptorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final VaultEncryptor encryptor = VaultEncryptor.getInstance();

    @Before
    public void setUp() throws Exception {
        VaultTestSupport.setUp();
    }

    private File file(String name, byte[] data) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void smallFileGoesBackToItsPathWithItsMediaStoreValues() throws Exception {
        byte[] data = "a photo shorter than the 1 KB the checksum covers".getBytes("UTF-8");
        File source = file("small.jpg", data);
        File vault = new File(folder.getRoot(), "vault/hidden");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "small.jpg");

        assertEquals(ResultCode.OK, encryptor.encryptFile(source.getPath(), vault.getPath(), true, values).getResultCode());
        assertFalse(source.exists());
        assertTrue(encryptor.isEncrypted(vault.getPath()));
        assertEquals("small.jpg", encryptor.getHeader(vault.getPath()).getExtras().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));

        EncryptResult result = encryptor.decryptFile(vault.getPath(), "", true);
        assertEquals(ResultCode.OK, result.getResultCode());
        assertEquals(source.getPath(), result.getDestPath());
        assertArrayEquals(data, Files.readAllBytes(source.toPath()));
        assertFalse(vault.exists());
    }

    @Test
    public void damagedVaultFileIsReported() throws Exception {
        File vault = new File(folder.getRoot(), "hidden");
        encryptor.encryptFile(file("photo.jpg", new byte[4096]).getPath(), vault.getPath(), false, new ContentValues());
        try (RandomAccessFile raf = new RandomAccessFile(vault, "rw")) {
            raf.seek(vault.length() - 4096);
            raf.write(0x55);
        }
        assertEquals(ResultCode.ERR_MD5_INCONSISTENT,
                encryptor.decryptFile(vault.getPath(), new File(folder.getRoot(), "out").getPath(), false).getResultCode());
    }

    @Test
    public void damagedVaultFileIsKeptWhenItsRestoreFails() throws Exception {
        File source = file("photo.jpg", new byte[4096]);
        File vault = new File(folder.getRoot(), "hidden");
        encryptor.encryptFile(source.getPath(), vault.getPath(), true, new ContentValues());
        try (RandomAccessFile raf = new RandomAccessFile(vault, "rw")) {
            raf.seek(vault.length() - 4096);
            raf.write(0x55);
        }
        assertEquals(ResultCode.ERR_MD5_INCONSISTENT, encryptor.decryptFile(vault.getPath(), "", true).getResultCode());
        assertTrue(vault.exists());
    }

    @Test
    public void emptyFileIsHiddenAndRestored() throws Exception {
        File source = file("empty.jpg", new byte[0]);
        File vault = new File(folder.getRoot(), "vault/empty");
        assertEquals(ResultCode.OK, encryptor.encryptFile(source.getPath(), vault.getPath(), true, new ContentValues()).getResultCode());
        assertFalse(source.exists());

        assertEquals(ResultCode.OK, encryptor.decryptFile(vault.getPath(), "", true).getResultCode());
        assertEquals(0, source.length());
        assertTrue(source.exists());
    }

    @Test
    public void plainFileIsCopied() throws Exception {
        byte[] data = {1, 2, 3};
        File dest = new File(folder.getRoot(), "copy");
        EncryptResult result = encryptor.decryptFile(file("plain", data).getPath(), dest.getPath(), true);
        assertEquals(ResultCode.OK, result.getResultCode());
        assertArrayEquals(data, Files.readAllBytes(dest.toPath()));
    }
}
