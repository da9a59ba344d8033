/*
 * Serves one accepted client connection on its own thread, passing each request to the given
 * HttpService until the connection closes, the thread is interrupted or an error occurs. Then it
 * always shuts the connection down.
 */
package com.qualaria.card.share.httpservice;

import java.io.IOException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;

public class WorkerThread extends Thread {

  private final HttpService httpservice;
  private final HttpServerConnection conn;

  public WorkerThread(final HttpService httpservice, final HttpServerConnection conn) {
      super();
      this.httpservice = httpservice;
      this.conn = conn;
  }

  @Override
  public void run() {

      // One context is shared by every request on this connection, so keep-alive requests see the
      // same attributes.
      final HttpContext context = new BasicHttpContext();

      try {
          // Thread.interrupted() also clears the interrupt flag, and a closed connection ends the
          // loop without an exception.
          while (!Thread.interrupted() && this.conn.isOpen()) {
              this.httpservice.handleRequest(this.conn, context);
          }
      } catch (final ConnectionClosedException ex) {
          System.err.println("Client closed connection");
      } catch (final IOException ex) {
          System.err.println("I/O error: " + ex.getMessage());
      } catch (final HttpException ex) {
          System.err.println("Unrecoverable HTTP protocol violation: " + ex.getMessage());
      } finally {
          try {
              // Shutdown runs on every exit path, and its own IOException is ignored so the thread
              // still ends.
              this.conn.shutdown();
          } catch (final IOException ignore) {}
      }
  }

}
