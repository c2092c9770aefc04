/*
 * Stand-in for the TV host: serves the programme booklet that ParserXML reads, from the file
 * sendungen.xml of its data folder.
 */
package org.bitbucket.talbebex.talbebex.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;

public class TvHostStandIn extends StandInServer {

    public TvHostStandIn(File dataDir) throws IOException {
        super(dataDir);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())
                && "/Widgets/ProgrammBooklet/sendungen.xml".equals(exchange.getRequestURI().getPath())) {
            sendFile(exchange, "sendungen.xml", "text/xml");
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }
}
