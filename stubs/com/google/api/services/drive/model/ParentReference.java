// Stand-in for the Drive v2 model ParentReference: the id of a folder holding a file.
package com.google.api.services.drive.model;

public class ParentReference {
    private String id;

    public String getId() {
        return id;
    }

    public ParentReference setId(String id) {
        this.id = id;
        return this;
    }
}
