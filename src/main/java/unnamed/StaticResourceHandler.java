package unnamed;

import org.eclipse.jetty.server.handler.ResourceHandler;

/**
 * Serves the app folder to the IDE.
 */
final class StaticResourceHandler extends ResourceHandler
{
	/**
	 * The server argument is not kept; the handler keeps ResourceHandler's default settings.
	 */
	StaticResourceHandler(JettyServer server)
	{
	}
}
