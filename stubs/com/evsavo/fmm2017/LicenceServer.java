/*
 * Keeps one server per JVM, but every call points the proxy properties at it again, in case other
 * tests changed them.
 */
package com.evsavo.fmm2017;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the licence server (http://license.example/sign.php), which can't be had here.
 * A small HTTP server on 127.0.0.1 that refuses every sign request: status 3, never a signed URL.
 * The code's URL stays as it is; the JVM's proxy settings send its requests here.
 */
public final class LicenceServer {
	private static HttpServer server = null;

	/** Starts the server once, on a free port, and points http.proxyHost and http.proxyPort at it. */
	public static synchronized void startAsProxy() throws IOException {
		if ( server == null ) {
			server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
			server.createContext( "/", exchange -> {
				exchange.getRequestBody().readAllBytes();
				byte[] answer = "3\n".getBytes( StandardCharsets.UTF_8 );
				exchange.sendResponseHeaders( 200, answer.length );
				try ( OutputStream out = exchange.getResponseBody() ) {
					out.write( answer );
				}
			} );
			server.start();
		}
		System.setProperty( "http.proxyHost", "127.0.0.1" );
		System.setProperty( "http.proxyPort", String.valueOf( server.getAddress().getPort() ) );
	}
}
