// Stand-in for the words server that PostDataAsyncTask sends missing words to: it appends each word
// it gets to words.txt and answers in plain text. Run: java stubs/WordsServer.java [port, 8080]
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

public class WordsServer
{
	public static void main(String[] args) throws Exception
	{
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080), 0);
		server.createContext("/lexis/receive_words.php", exchange ->
		{
			final String query = exchange.getRequestURI().getRawQuery();
			final String word = query != null && query.startsWith("W=") ? URLDecoder.decode(query.substring(2), "UTF-8").trim() : "";
			String reply = "Μη αποδεκτή λέξη";
			if (!word.isEmpty())
			{
				try (FileOutputStream words = new FileOutputStream("words.txt", true))
				{
					words.write((word + "\n").getBytes("UTF-8"));
				}
				reply = "Ευχαριστούμε για τη λέξη " + word + " !";
			}
			final byte[] body = reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}
}
