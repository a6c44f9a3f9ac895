package unnamed;

import org.eclipse.jetty.server.handler.ResourceHandler;

/**
 * Serves the files of the script's web server folder.
 */
final class ScriptResourceHandler extends ResourceHandler
{
	/**
	 * The server argument is not kept; the handler keeps ResourceHandler's default settings.
	 */
	ScriptResourceHandler(WebServer server)
	{
	}
}
