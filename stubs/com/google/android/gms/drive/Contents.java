// Stand-in for Play Services Drive: the open contents of one local file.
package com.google.android.gms.drive;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class Contents {
    final File file;
    private final List<RandomAccessFile> opened = new ArrayList<RandomAccessFile>();
    private final ParcelFileDescriptor descriptor;

    Contents(File file) throws IOException {
        this.file = file;
        file.createNewFile();
        // On the JVM, closing a stream closes its descriptor, so each caller gets a descriptor of
        // its own, open read-write at the end of the file: what is written is appended.
        this.descriptor = new ParcelFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)) {
            @Override
            public FileDescriptor getFileDescriptor() {
                try {
                    RandomAccessFile access = new RandomAccessFile(Contents.this.file, "rw");
                    access.seek(access.length());
                    opened.add(access);
                    return access.getFD();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    public ParcelFileDescriptor getParcelFileDescriptor() {
        return descriptor;
    }

    public OutputStream getOutputStream() {
        return new FileOutputStream(descriptor.getFileDescriptor());
    }

    void close() throws IOException {
        for (RandomAccessFile access : opened)
            access.close();
        descriptor.close();
    }
}
