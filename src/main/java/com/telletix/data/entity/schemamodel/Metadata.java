/*
 * Holds one metadata entry as a fixed key, value and inherited flag, plus a type descriptor that
 * can be set later.
 */
package com.telletix.data.entity.schemamodel;

public class Metadata implements IMetadata
{

    private final String key;
    private final String value;
    private final boolean isInherited;
    /**
     * Left null by the constructor; MetadataCollection.inheritFrom skips parent entries whose type
     * is still null.
     */
    private IMetadataInfo type;

    public Metadata(String key, String value, boolean isInherited) {
        super();
        this.key = key;
        this.value = value;
        this.isInherited = isInherited;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean isInherited() {
        return isInherited;
    }

    @Override
    public IMetadataInfo getType() {
        return type;
    }

    @Override
    public void setType(IMetadataInfo type) {
        this.type = type;
    }
}
