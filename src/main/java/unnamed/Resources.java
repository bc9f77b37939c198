/*
 * Loads the app's numbered resources from the classpath. Images are cached in a fixed array on
 * first use, while frame lists are read afresh on each call. The string table is parsed once, on
 * the first getString, into a Hashtable that stays for the app's life. getData and getString both
 * go through read, which turns a missing or unreadable resource into a RuntimeException; getImage
 * does the same for a missing image.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The app's numbered resources: images /unnamed/ID.png, frame lists /unnamed/ID.bin (one image id
 * a byte) and the string table /unnamed/strings.txt (an id and its text a line).
 */
public final class Resources {
   /**
    * Indexed directly by image id, so ids must lie in 0..255; any other id throws
    * ArrayIndexOutOfBoundsException.
    */
   private static final Image[] images = new Image[256];
   /**
    * Stays null until the first getString call parses the whole table into it.
    */
   private static Hashtable strings;

   public static final Image getImage(int id) {
      if(images[id] == null) {
         try {
            images[id] = Image.createImage("/unnamed/" + id + ".png");
         } catch (IOException e) {
            throw new RuntimeException("image " + id + " missing");
         }
      }

      return images[id];
   }

   public static final int getImageWidth(int id) {
      return getImage(id).getWidth();
   }

   public static final int getImageHeight(int id) {
      return getImage(id).getHeight();
   }

   public static final byte[] getData(int id) {
      return read("/unnamed/" + id + ".bin");
   }

   public static final String getString(int id) {
      if(strings == null) {
         strings = new Hashtable();
         // new String(byte[]) decodes with the platform's default encoding.
         String table = new String(read("/unnamed/strings.txt"));
         int start = 0;
         while(start < table.length()) {
            int end = table.indexOf('\n', start);
            if(end < 0) {
               end = table.length();
            }

            // Drops a trailing '\r' so CRLF and LF files parse alike, e.g. "7 Start\r" gives "7
            // Start"; the end > start test keeps an empty line from reading before start.
            String line = table.substring(start, end > start && table.charAt(end - 1) == '\r' ? end - 1 : end);
            int space = line.indexOf(' ');
            // A line with no space, or one that starts with a space, is skipped; a non-numeric id
            // makes parseInt throw; a repeated id keeps its last text.
            if(space > 0) {
               strings.put(new Integer(Integer.parseInt(line.substring(0, space))), line.substring(space + 1));
            }

            start = end + 1;
         }
      }

      String text = (String)strings.get(new Integer(id));
      // Ids not in the table give an empty string instead of null.
      return text == null ? "" : text;
   }

   public static final InputStream open(String name) {
      // getResourceAsStream gives null for a name it cannot find, which read checks.
      return Resources.class.getResourceAsStream(name);
   }

   private static byte[] read(String name) {
      InputStream in = open(name);
      if(in == null) {
         throw new RuntimeException(name + " missing");
      }

      try {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] buffer = new byte[256];
         int n;
         // Copies 256 bytes at a time until read returns -1 at the end of the stream.
         while((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
         }

         in.close();
         return out.toByteArray();
      } catch (IOException e) {
         throw new RuntimeException(name + " unreadable");
      }
   }
}
