/*
 * Sends one text request to a game server from a background thread and passes the reply to the
 * menu screen. Spaces become underscores before sending, and underscores become spaces in the
 * reply. The body is the string's modified UTF-8 bytes with no length prefix, posted over HTTP,
 * and the whole reply is decoded as UTF-8. Any failure along the way yields the text "error".
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ServerRequestThread extends Thread
{
    private GameCanvas canvas;
    private String requestData;
    public HttpConnection connection;
    public InputStream input;
    public OutputStream output;
    
    // konstruktor
    public ServerRequestThread(GameCanvas canvas, String requestData)
    {
        this.requestData = requestData.replace(' ', '_');
        this.canvas = canvas;
    }

    // konwertowanie tekstu do pakietu
    private static byte[] encodeRequest(String requestData)
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();        
        DataOutputStream dos = new DataOutputStream(bos);
        
        try
        {
            dos.writeUTF(requestData);
            dos.flush();
            bos.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        
        // pierwsze 2 byte to string length
        byte[] ret = bos.toByteArray();
        // writeUTF puts a two-byte length before the bytes, and copying from offset 2 drops it.
        // E.g. "ab" is written as 00 02 61 62 and sent as 61 62.
        byte[] retCopy = new byte[ret.length - 2];
        
        System.arraycopy(ret, 2, retCopy, 0, ret.length - 2);
        
        return retCopy;
    }
    
    private String sendRequest()
    {
        String serverURL = "http://games.example:8080/gamma/req?";
        
        connection = null;
        input = null;
        output = null;                
        
        String answer = null;
        
        try
        {
            // Opened with timeouts requested; Content-Length is then set from the encoded size.
            connection = (HttpConnection) Connector.open(serverURL, Connector.READ_WRITE, true);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Language", "");

            byte[] data = encodeRequest(requestData);
            connection.setRequestProperty("Content-Length", Integer.toString(data.length));

            output = connection.openOutputStream();

            output.write(data);
            output.close();

            input = connection.openInputStream();

            // The status is checked after the input stream opens; a non-200 reply goes to the
            // catch and becomes "error".
            if (connection.getResponseCode() != HttpConnection.HTTP_OK)
                throw new IOException(connection.getResponseMessage());

            DataInputStream dis = new DataInputStream(input);
            ByteArrayOutputStream bf = new ByteArrayOutputStream();

            // Reads byte by byte until end of stream, so the whole reply is buffered before
            // decoding.
            int read;
            while ((read = dis.read()) != -1) bf.write(read);

            answer = new String(bf.toByteArray(), "UTF-8");
        }
        catch (Exception e) { answer = "error";  }
        finally
        {
            try
            {
                if (input != null)      { input.close(); }
                if (connection != null) { connection.close(); }
                if (output != null)     { output.close(); }
            }
            catch (IOException ioe) { }
        }
        
        return answer;
    }
    
    public final void run()
    {
        // Trimming also drops spaces at the ends that came from underscores.
        String jumpResult = sendRequest().replace('_', ' ').trim();
        canvas.menuScreen.setResult(jumpResult);
    }
}
