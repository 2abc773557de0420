package com.parse;

import java.net.URL;

/**
 * Test helper: clears the static state of the Parse SDK, so that the Application of the next test
 * can initialize it again.
 */
public class ParseTestHelper {

	public static void reset() {
		Parse.destroy();
		ParseRequest.setDefaultInitialRetryDelay(ParseRequest.DEFAULT_INITIAL_RETRY_DELAY);
	}

	/** Points the SDK at a port of this machine where no server listens, retrying at once. */
	public static void serverUnreachable() throws Exception {
		ParseRESTCommand.server = new URL("http://localhost:9/parse/");
		ParseRequest.setDefaultInitialRetryDelay(1);
	}
}
