/*
 * Stand-in for Firebase Storage's StorageReference: a file under the local bucket folder. A missing
 * file fails to load and leaves the ImageView empty, as a failed Firebase load does.
 */
package com.google.firebase.storage;

import java.io.File;

public class StorageReference extends File {

    StorageReference(String path) {
        super(path);
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(this, path).getPath());
    }
}
