/*
 * Stands in for the host's collector, which is not part of this project: it creates the parser
 * named by the first argument, adds a listener that prints each record, and feeds it standard
 * input line by line. Run it with either part's classes on the class path.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;

import org.brinelio.parser.SMDRParser;
import org.brinelio.parser.SMDRParserListener;

public class SmdrCollector {

	public static void main(String[] args) throws Exception {
		// args[0] must name a parser class with a no-argument constructor. With no argument given,
		// this throws.
		SMDRParser parser = (SMDRParser) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		// The listener is built at run time, as its record type differs between the parts.
		parser.addListener((SMDRParserListener) Proxy.newProxyInstance(
				SMDRParserListener.class.getClassLoader(), new Class<?>[] { SMDRParserListener.class },
				(proxy, method, methodArgs) -> {
					// methodArgs[0] is the record, and printing it uses its toString.
					System.out.println(methodArgs[0]);
					return null;
				}));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				parser.handleLine(line);
			}
		} catch (IOException e) {
			// A read failure is passed to the parser before the run ends. End of input ends it
			// without a call.
			parser.handleCollectorFailure(e.getMessage());
		}
	}
}
