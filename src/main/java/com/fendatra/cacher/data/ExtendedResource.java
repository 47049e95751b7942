package com.fendatra.cacher.data;

// Resource along with its contents, as kept in the ram cache
public class ExtendedResource extends Resource {

    // contents of the resource
    private String contents;

    /**
     * @param resource the resource
     * @param contents the contents of the resource
     */
    public ExtendedResource(Resource resource, String contents) {
        super(resource.getResource(), resource.getLocation(), resource.getSize(), resource.getLastaccess(), resource.getLife());
        this.contents = contents;
    }

    /**
     * Returns the contents of the resource
     *
     * @return
     */
    public String getContents() {
        return contents;
    }

}
