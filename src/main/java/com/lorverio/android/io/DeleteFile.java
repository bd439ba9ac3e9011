package com.lorverio.android.io;

import java.io.File;

/** Deletes a file, off the caller's thread when given to an executor. */
public class DeleteFile implements Runnable {

    private final File file;

    public DeleteFile(File file) {
        this.file = file;
    }

    @Override
    public void run() {
        file.delete();
    }
}
