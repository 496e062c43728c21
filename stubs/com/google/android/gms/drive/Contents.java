// Stand-in for Play Services Drive: the open contents of one local file.
package com.google.android.gms.drive;

import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Contents {
    final File file;
    private final ParcelFileDescriptor descriptor;

    Contents(File file, int mode) throws FileNotFoundException {
        this.file = file;
        this.descriptor = ParcelFileDescriptor.open(file, mode | ParcelFileDescriptor.MODE_CREATE);
    }

    public ParcelFileDescriptor getParcelFileDescriptor() {
        return descriptor;
    }

    public OutputStream getOutputStream() {
        return new FileOutputStream(descriptor.getFileDescriptor());
    }

    void close() throws IOException {
        descriptor.close();
    }
}
