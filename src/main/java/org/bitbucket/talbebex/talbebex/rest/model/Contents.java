/*
 * Maps one Contents element of an XML bucket listing onto string fields through Simple XML
 * annotations. Entries are ordered by their Size text read as a number. KathTvRequest reads only
 * each entry's key.
 */
package org.bitbucket.talbebex.talbebex.rest.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Contents")
public class Contents implements Comparable{

    @Element(name = "ETag")
    private String ETag;

    @Element(name = "Key")
    private String Key;

    @Element(name = "StorageClass")
    private String StorageClass;

    @Element(name = "LastModified")
    private String LastModified;

    @Element(name = "Size")
    private String Size;

    public String getKey() {
        return Key;
    }

    public String getSize() {
        return Size;
    }

    @Override
    public int compareTo(Object content) {
        return compareSize((Contents)content);
    }

    /**
     * Parses both sizes as longs, so "200" sorts before "1000", unlike string order. If the other
     * size is null, 1 is returned and this entry counts as larger. A null or non-numeric size on
     * this side makes parseLong throw NumberFormatException.
     */
    public int compareSize(Contents content){
        if(content.getSize() == null)
            return 1;
        else{
            Long otherSize = Long.parseLong(content.getSize());
            Long currentSize = Long.parseLong(this.getSize());
            return currentSize.compareTo(otherSize);
        }

    }

        @Override
    public String toString()
    {
        return "ClassPojo [ETag = "+ETag+", Key = "+Key+", StorageClass = "+StorageClass+", LastModified = "+LastModified+", Size = "+Size+"]";
    }
}
