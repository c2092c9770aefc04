/*
 * Stand-in for the storage bucket: GET /?prefix=P lists, as an S3-style ListBucketResult, the
 * files under its data folder whose key (path relative to the folder) starts with P. As in S3, a
 * listing that matches nothing has no Contents element.
 */
package org.bitbucket.talbebex.talbebex.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class StorageBucketStandIn extends StandInServer {

    public StorageBucketStandIn(File dataDir) throws IOException {
        super(dataDir);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod()) || !"/".equals(exchange.getRequestURI().getPath())) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        // Only prefix is read: unlike S3, delimiter, marker and max-keys are ignored, so no
        // CommonPrefixes are grouped and no paging is done.
        String prefix = parseForm(exchange.getRequestURI().getRawQuery()).get("prefix");
        if (prefix == null) prefix = "";
        List<String> keys = new ArrayList<>();
        collectKeys(mDataDir, "", keys);
        Collections.sort(keys);

        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListBucketResult>")
                .append("<Name>").append(mDataDir.getName()).append("</Name>")
                .append("<Prefix>").append(escape(prefix)).append("</Prefix>")
                .append("<Marker></Marker><MaxKeys>1000</MaxKeys><IsTruncated>false</IsTruncated>");
        for (String key : keys) {
            if (!key.startsWith(prefix)) continue;
            File file = new File(mDataDir, key);
            // The ETag hashes the key and size, unlike the content MD5 that S3 gives for a plain
            // upload.
            xml.append("<Contents><Key>").append(escape(key)).append("</Key>")
                    .append("<LastModified>").append(iso.format(new Date(file.lastModified()))).append("</LastModified>")
                    .append("<ETag>\"").append(Long.toHexString(key.hashCode() * 31L + file.length())).append("\"</ETag>")
                    .append("<Size>").append(file.length()).append("</Size>")
                    .append("<StorageClass>STANDARD</StorageClass></Contents>");
        }
        send(exchange, 200, "application/xml", xml.append("</ListBucketResult>").toString());
    }

    private static void collectKeys(File dir, String path, List<String> keys) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) collectKeys(file, path + file.getName() + "/", keys);
            else keys.add(path + file.getName());
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
