/*
 * Root of an XML bucket listing as parsed by the Simple XML converter. It holds header fields and
 * the list of Contents entries, which KathTvRequest scans for video keys.
 */
package org.bitbucket.talbebex.talbebex.rest.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ListBucketResult")
public class ListBucketResult {

    @Element(name = "Name")
    private String Name;

    @Element(name = "MaxKeys")
    private String MaxKeys;

    @Element(name = "IsTruncated")
    private String IsTruncated;


    /**
     * inline = true means the Contents elements sit directly under the root, with no wrapper
     * element around them.
     */
    @ElementList(inline = true, entry = "Contents")
    private List<Contents> Contents;

    /**
     * Not required, so a listing without this element still parses. Elements without required =
     * false must be present.
     */
    @Element(name = "xmlns", required = false)
    private String xmlns;

    @Element(name = "Prefix")
    private String Prefix;

    @Element(name = "Marker", required = false)
    private String Marker;


    public List<org.bitbucket.talbebex.talbebex.rest.model.Contents> getContents() {
        return Contents;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [Name = "+Name+", MaxKeys = "+MaxKeys+", IsTruncated = "+IsTruncated+", Contents = "+Contents+", xmlns = "+xmlns+", Prefix = "+Prefix+", Marker = "+Marker+"]";
    }
}
