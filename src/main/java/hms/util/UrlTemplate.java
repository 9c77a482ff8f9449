/*
 * Sends an HTTP GET to a fixed URL with a JAX-RS client and returns the body as one trimmed line
 * of text. It returns null on a non-200 status or on any exception, which is logged at SEVERE.
 */
package hms.util;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.Response;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * For http requests that return simple text.
 * 
 */
public class UrlTemplate {
   
   private static final Logger logger =
      Logger.getLogger(UrlTemplate.class.getName());


   private final String url;

   
   public UrlTemplate(String url) {
      this.url = url;
   }


   /**
    *
    * @return trimmed and filtered (no \n or \r characters) text,
    * if successful response from server; otherwise null.
    */
   public String fetchText() {
      // A new client is made for each call and closed in the finally block whatever the outcome.
      final Client client = ClientBuilder.newClient();
      final WebTarget target = client.target(url);

      Response response = null;
      try {
         response = target.request().get();

         if (response.getStatus() == Response.Status.OK.getStatusCode()) {
            try (InputStream in = response.readEntity(InputStream.class) ) {
               // Decoded with the platform default charset.
               String text = new String(in.readAllBytes());
               return normalizeText(text);
            }
         } else {
            response.close();
         }

      }
      catch (Exception ex) {
         logger.log(Level.SEVERE, ex, ex::getMessage);
      }
      finally {
         client.close();
      }
      
      return null;
   }


   private String normalizeText(String text) {
      // Removes every line break, not only those at the ends, so a\nb\r\n becomes ab.
      return text.trim().replace("\n", "").replace("\r", "");
   }
   

}
