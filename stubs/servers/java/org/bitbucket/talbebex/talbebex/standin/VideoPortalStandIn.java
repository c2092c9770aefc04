/*
 * Stand-in for the video portal: serves the archive JSON (getdata.json of its data folder) and
 * takes the newsletter and contact forms. A form with a missing or empty field gets status 400;
 * an accepted one is appended to newsletter.txt or contacts.txt, one tab-separated line each.
 */
package org.bitbucket.talbebex.talbebex.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Map;

public class VideoPortalStandIn extends StandInServer {

    static final String[] NEWSLETTER_FIELDS = {"tx_odsajaxmailsubscription_pi1[email]", "no_cache",
            "tx_odsajaxmailsubscription_pi1[submit]", "tx_odsajaxmailsubscription_pi1[ajax]"};
    static final String[] CONTACT_FIELDS = {"tx_powermail_pi1[field][vorname]",
            "tx_powermail_pi1[field][e_mail]", "tx_powermail_pi1[field][nachricht]"};

    public VideoPortalStandIn(File dataDir) throws IOException {
        super(dataDir);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && "/getdata.php".equals(path)) {
            sendFile(exchange, "getdata.json", "application/json");
        } else if ("POST".equals(exchange.getRequestMethod()) && "/".equals(path)) {
            // The contact form names its action in the query; the newsletter form has none.
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            boolean contact = "create".equals(query.get("tx_powermail_pi1[action]"));
            record(exchange, contact ? CONTACT_FIELDS : NEWSLETTER_FIELDS,
                    contact ? "contacts.txt" : "newsletter.txt");
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private void record(HttpExchange exchange, String[] names, String file) throws IOException {
        Map<String, String> form = parseForm(readBody(exchange.getRequestBody()));
        StringBuilder line = new StringBuilder();
        for (String name : names) {
            String value = form.get(name);
            if (value == null || value.trim().isEmpty()) {
                send(exchange, 400, "text/plain", "missing field " + name);
                return;
            }
            line.append(line.length() == 0 ? "" : "\t").append(value.replace('\t', ' ').replace('\n', ' '));
        }
        Files.write(new File(mDataDir, file).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        send(exchange, 200, "text/plain", "ok");
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
