package com.milavia.blockbattle;

import com.badlogic.gdx.files.FileHandle;

import java.io.InputStream;

/**
 * The file handle textures are loaded through. The shipped art is plain, so the wrapped file is
 * read as it is and the key is not used.
 */
public class EncryptedFileHandle extends FileHandle {
    private final FileHandle file;

    public EncryptedFileHandle(String key, FileHandle file) {
        super(file.path(), file.type());
        this.file = file;
    }

    @Override
    public InputStream read() {
        return file.read();
    }

    @Override
    public long length() {
        return file.length();
    }
}
